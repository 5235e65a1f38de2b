/*
 * Runs a scene in which the player must hit a randomly appearing zanza three times with the racket
 * selected in the Sacca to open a door and reach scene 9. A Timer task brings zanza back every 4 s
 * at a random spot and makes it touchable for about 1.5 s. A touch counts only while Sacca slot 0
 * reports state 2. The shared contatore tallies hits, and the third hit stops the timer and starts
 * the door tweens, whose callback runs apriPorta. Tweens advance on the inherited manager inside
 * render.
 */
package the.floor.escape.scene;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.equations.Linear;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import java.util.Random;

import the.floor.escape.common.Common;
import the.floor.escape.common.ParticleEffectActor;
import the.floor.escape.common.SaccaSingleton;
import the.floor.escape.common.SuoniSingleton;

public class Scene8a extends GameScreen {

	SpriteBatch batch;
	OrthographicCamera camera;
	Texture portaTexture;
	Texture backgroundTexture;
	Texture frecciaTexture;
	Texture racchettaTexture;
	Texture zanzaTexture;
	Image background;
	TextureRegion[] portaTextureRegions;	
	Image freccia;
	int NUM_SCENA=8;
	String PRE="data/scene"+NUM_SCENA+"a/";
	Image[] porta=new Image[2];	
	Timer timer;
	public ParticleEffect particleEffect;
	Image racchetta;
    Image zanza;
	/**
	 * Number of counted hits. It is reset in init, and the door opens once it exceeds 2, which
	 * means on the third hit.
	 */
	int contatore=0;
	
	public Scene8a(){
		init();
	}

	@Override
	public void init() {
		super.init();
		// Releases any timer left from an earlier run and zeroes the hits, so re-entering the
		// scene starts fresh.
		Common.dispose(timer);
		contatore=0;
	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		if(manager!=null){
			manager.update(delta);
		}
		camera.update();		
		batch.setProjectionMatrix(camera.combined);		
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
		
		batch.begin();
		stage.draw();
		batch.end();
		if(Gdx.input.isKeyPressed(Keys.BACK)){
				// The timer is released before leaving, so its task stops scheduling zanza
				// appearances.
				Common.dispose(timer);
				ScreenManager.getInstance().nextLevel(this, -1);
		}

	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void show() {
		camera=new OrthographicCamera();
		camera.setToOrtho(false,480,800);
		stage=new Stage(new StretchViewport(480, 800));
		Gdx.input.setInputProcessor(stage);
		batch=new SpriteBatch();
		SaccaSingleton.getInstance().initSacca(stage, this, NUM_SCENA);		
		backgroundTexture=new Texture(Gdx.files.internal(PRE+"bg.jpg"));
		background=new Image(backgroundTexture);
		background.setPosition(0, 800-background.getHeight());
		stage.addActor(background);
		portaTexture=new Texture(Gdx.files.internal(PRE+"porta.jpg"));
		portaTextureRegions=TextureRegion.split(portaTexture,portaTexture.getWidth()/2,portaTexture.getHeight())[0];
		for(int i=0;i<porta.length;i++){
			porta[i]=new Image(new TextureRegionDrawable(portaTextureRegions[i]));
			if(i==0){
				porta[i].setPosition(119, 327);
				porta[i].setOrigin(0, 0);
			}else{
				// Places the right half flush against the left half, pivoting on its outer edge.
				porta[i].setPosition(porta[i-1].getX()+porta[i-1].getWidth(), porta[i-1].getY());
				porta[i].setOrigin(porta[1].getWidth(), 0);
			}
		stage.addActor(porta[i]);
		}
		racchettaTexture=new Texture(Gdx.files.internal(PRE+"racchetta.png"));
		racchetta=new Image(racchettaTexture);
		racchetta.setPosition(78, 202);
		Common.centraOrigine(racchetta);
		stage.addActor(racchetta);
		racchetta.addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y) {
				SuoniSingleton.getInstance().playClickmetallico2();
				// Slot 0's state picks the action: 0 inserts the racket, 1 selects it, and 2
				// deselects it.
				if(SaccaSingleton.getInstance().getSelezionato(0)==0){
					SaccaSingleton.getInstance().inserisciOggetto(0,racchetta);
				}else if(SaccaSingleton.getInstance().getSelezionato(0)==1) {
					SaccaSingleton.getInstance().selezionaOggetto(0);
				}else if(SaccaSingleton.getInstance().getSelezionato(0)==2) {
					SaccaSingleton.getInstance().deselezionaOggetto(0);
				}				
			}
		});
		zanzaTexture=new Texture(Gdx.files.internal(PRE+"zanza.png"));
		zanza=new Image(zanzaTexture);
		zanza.setPosition(100, 100);
		Common.centraOrigine(zanza);
		stage.addActor(zanza);
		zanza.addListener(new ClickListener(){		
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// Only a touch made while slot 0 is in state 2 counts. Disabling zanza right after
				// the hit makes each appearance count at most once.
				if(SaccaSingleton.getInstance().getSelezionato(0)==2){
					particleEffect.setPosition(event.getStageX(), event.getStageY());
					particleEffect.start();
					zanza.setTouchable(Touchable.disabled);
					SuoniSingleton.getInstance().playSchiaccia2();
					contatore++;
					// The third hit takes contatore to 3. The timer is then stopped and cleared,
					// so no further appearances can start.
					if(contatore>2) {
						timer.stop();
						timer.clear();
						SuoniSingleton.getInstance().playAperturaporta();
						Timeline.createSequence().beginParallel()
						.push(Tween.to(porta[0], 3, 1.2f).target(0f, 1f).ease(Linear.INOUT))
						.push(Tween.to(porta[1], 3, 1.2f).target(0f, 1f).ease(Linear.INOUT))
						.end().setCallback(new TweenCallback() {
							
							@Override
							public void onEvent(int type, BaseTween<?> source) {
								apriPorta();
							}
						}).start(manager);												
					}					
				}
				// Calling the superclass keeps ClickListener's own press tracking working.
				return super.touchDown(event, x, y, pointer, button);
			}			
		});
		timer=new Timer();
		timer.scheduleTask(new Timer.Task(){
			@Override
			public void run() {
				SuoniSingleton.getInstance().playZanza();
				zanza.setTouchable(Touchable.enabled);
				// x falls in 0..399 and y in 200..599. For example, nextInt returning 120 and 250
				// puts zanza at (120, 450).
				float posX=new Random().nextInt(400);
				float posY=new Random().nextInt(400)+200;
				// The three set tweens apply instantly. Then comes type 3 toward 0.6 for 1 s and
				// type 5 toward 0 for 0.5 s, so the callback disables touch after about 1.5 s,
				// until the next tick enables it again.
				Timeline.createSequence()
				.beginSequence()
				.push(Tween.set(zanza, 1)
						.target(posX,posY)
						.ease(Linear.INOUT))		
				.push(Tween.set(zanza, 5)
						.target(1)
						.ease(Linear.INOUT))
				.push(Tween.set(zanza, 3)
						.target(1,1)
						.ease(Linear.INOUT))
				.push(Tween.to(zanza, 3,1f)
						.target(0.6f,0.6f)
						.ease(Linear.INOUT))
				.push(Tween.to(zanza, 5, 0.5f)
						.target(0)
						.ease(Linear.INOUT))
				.end().setCallback(new TweenCallback() {
					
					@Override
					public void onEvent(int type, BaseTween<?> source) {
						zanza.setTouchable(Touchable.disabled);
					}
				})
				.start(manager);
			}			
		},0,4,99999);
		
		frecciaTexture=new Texture(Gdx.files.internal("data/freccia.png"));
		freccia=new Image(frecciaTexture);
		freccia.setPosition(201, 417);
		Common.centraOrigine(freccia);
		Common.apriPortaInizale(stage, manager, NUM_SCENA,portaTextureRegions);
		// Loaded after the zanza listener was attached, but before any touch can reach that
		// listener. The effect's images are read from data/particle.
		particleEffect = new ParticleEffect();
		particleEffect.load(Gdx.files.internal("data/particle/colpo.p"), Gdx.files.internal("data/particle"));
		ParticleEffectActor particleEffectActor= new ParticleEffectActor();
		particleEffectActor.setEffect(particleEffect);
		stage.addActor(particleEffectActor);
		// Touch is disabled so the effect actor does not block taps meant for zanza.
		particleEffectActor.setTouchable(Touchable.disabled);
		
	}
	private void apriPorta() {		
		// Adds the arrow at alpha 0, fades it in over 2 s with type 5, installs the exit click and
		// starts an endless 0.7 s pulse.
		stage.addActor(freccia);
		freccia.setColor(1,1,1,0);
		Timeline.createSequence().beginSequence().push(Tween
				.to(freccia, 5, 2.0f).target(1f).ease(Linear.INOUT))
				.end().setCallback(new TweenCallback(){
					@Override
					public void onEvent(int type, BaseTween<?> source) {
					}	
		}).start(manager);
		freccia.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Common.chiudiPortaInizale(stage, manager, NUM_SCENA,portaTextureRegions);
				// The listener removes itself before nextLevel, so a repeated click cannot trigger
				// the change twice.
				freccia.removeListener(this);
				SuoniSingleton.getInstance().playPassi();
				// Moves on to scene 9.
				ScreenManager.getInstance().nextLevel(Scene8a.this,NUM_SCENA+1);
			}
		});
		float saveY=freccia.getY();
		Timeline.createSequence()
		.beginSequence()
		.push(Tween.to(freccia, 3,0.7f)
				.target(0.9f,0.9f)
				.ease(Linear.INOUT))
				.push(Tween.to(freccia, 3,0.7f)
						.target(1f,1f)
						.ease(Linear.INOUT))
		.end().repeat(-1, 0)
		.start(manager);
	}

	@Override
	public void hide() {		
	}

	@Override
	public void pause() {	
	}

	@Override
	public void resume() {	
	}

	@Override
	public void dispose() {
		// Releases the particle effect and timer along with the textures, stage and batch.
		super.dispose();
		Common.dispose(portaTexture);
		Common.dispose(backgroundTexture);
		Common.dispose(frecciaTexture);
		Common.dispose(stage);
		Common.dispose(racchettaTexture);
		Common.dispose(zanzaTexture);
		Common.dispose(particleEffect);
		Common.dispose(timer);
		Common.dispose(batch);
	}



}
