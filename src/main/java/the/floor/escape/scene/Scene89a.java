/*
 * Builds a switch puzzle screen: six two-state switches whose on/off pattern, once it matches a
 * fixed solution, unlocks a two-part door and then shows an arrow leading to the next scene. show
 * creates every actor on a 480x800 stage. The switch listeners write the shared stato array, and
 * checkFinito reads it after each toggle. On success, chained tween callbacks run the steps in
 * order: the panel hides, the switches tween away, the door halves tween open, and apriPorta adds
 * the arrow. All tweens run on the inherited manager, which render advances each frame before
 * drawing the stage.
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
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import the.floor.escape.common.Common;
import the.floor.escape.common.SaccaSingleton;
import the.floor.escape.common.SuoniSingleton;

public class Scene89a extends GameScreen {

	SpriteBatch batch;
	OrthographicCamera camera;
	Texture portaTexture;
	Texture backgroundTexture;
	Texture frecciaTexture;
	Texture interruttoreTexture;
	Texture pulsanteTexture;
	Texture xrayTexture;
	Image background;
	Texture portaSupTexture;
	TextureRegion[] interruttoreTextureRegions;	
	TextureRegion[] portaTextureRegions;
	Image portaSup;
	Image pulsante;
	Image freccia;
	Image xray;
	int NUM_SCENA=89;
	String PRE="data/scene"+NUM_SCENA+"a/";
	Image[] porta=new Image[2];
	Image[] interruttori=new Image[6];
	/**
	 * Switch positions in stage units, index-aligned with yInterruttori: two columns at x 150 and
	 * 274 and three rows, so indices 0 and 1 form the top row at y 569 and indices 4 and 5 the
	 * bottom row at y 342.
	 */
	float[] xInterruttori={150,274,150,274,150,274};
	float[] yInterruttori={569,569,453,453,342,342};
	/**
	 * On/off state of each switch, index-aligned with interruttori. Only the switch click
	 * listeners change it, and checkFinito compares it with soluzione.
	 */
	boolean[] stato=new boolean[6];
	/**
	 * The puzzle counts as solved only when switches 1, 4 and 5 are on and switches 0, 2 and 3 are
	 * off.
	 */
	boolean[] soluzione={false,true,false,false,true,true};
	
	public Scene89a(){
		init();
	}

	@Override
	public void init() {
		super.init();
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
		// The step is capped at 1/30 s, so after a 0.2 s stall the actors advance by only about
		// 0.033 s.
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
		
		batch.begin();
		stage.draw();
		batch.end();
		// Checked every frame while the key is held. nextLevel receives -1 instead of a scene
		// number.
		if(Gdx.input.isKeyPressed(Keys.BACK)){
				ScreenManager.getInstance().nextLevel(this, -1);
		}

	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void show() {
		camera=new OrthographicCamera();
		// A fixed 480x800 space, matching the StretchViewport size below, so the hard-coded
		// positions land in the same place on any screen.
		camera.setToOrtho(false,480,800);
		stage=new Stage(new StretchViewport(480, 800));
		Gdx.input.setInputProcessor(stage);
		batch=new SpriteBatch();
		SaccaSingleton.getInstance().initSacca(stage, this, NUM_SCENA);		
		backgroundTexture=new Texture(Gdx.files.internal(PRE+"bg.jpg"));
		background=new Image(backgroundTexture);
		// Stage y grows upward, so this puts the background's top edge at y=800.
		background.setPosition(0, 800-background.getHeight());
		stage.addActor(background);
		portaTexture=new Texture(Gdx.files.internal(PRE+"porta.jpg"));
		// Splits the door image into two equal-width halves; row 0 holds the left half, then the
		// right half.
		portaTextureRegions=TextureRegion.split(portaTexture,portaTexture.getWidth()/2,portaTexture.getHeight())[0];
		for(int i=0;i<porta.length;i++){
			porta[i]=new Image(new TextureRegionDrawable(portaTextureRegions[i]));
			if(i==0){
				porta[i].setPosition(112, 317);
				porta[i].setOrigin(0, 0);
			}else{
				// The right half sits flush against the left one. Its origin is on its own right
				// edge, so transforms pivot on the outer edge, while the left half pivots on its
				// left edge.
				porta[i].setPosition(porta[i-1].getX()+porta[i-1].getWidth(), porta[i-1].getY());
				porta[i].setOrigin(porta[1].getWidth(), 0);
			}
		stage.addActor(porta[i]);
		}
		interruttoreTexture=new Texture(Gdx.files.internal(PRE+"offOn.png"));
		interruttoreTextureRegions=TextureRegion.split(interruttoreTexture,interruttoreTexture.getWidth()/2,interruttoreTexture.getHeight())[0];	
		for(int i=0;i<interruttori.length;i++){
			// A per-iteration copy of the index, because the listener runs later and cannot
			// capture the loop variable i.
			final int indice=i;
			stato[i]=false;
			// Region 0 is shown while a switch is off and region 1 while it is on, so every switch
			// starts off.
			interruttori[i]=new Image(new TextureRegionDrawable(interruttoreTextureRegions[0]));
			interruttori[i].setPosition(xInterruttori[i], yInterruttori[i]);
			interruttori[i].addListener(new ClickListener(){
				public void clicked(InputEvent event, float x, float y) {
					SuoniSingleton.getInstance().playInterruttore();
					if(stato[indice]) {
						stato[indice]=false;
						interruttori[indice].setDrawable(new TextureRegionDrawable(interruttoreTextureRegions[0]));
					}else {
						stato[indice]=true;
						interruttori[indice].setDrawable(new TextureRegionDrawable(interruttoreTextureRegions[1]));
					}					
					// The whole pattern is re-checked after every toggle.
					checkFinito();
				}
			});
			stage.addActor(interruttori[i]);
		}
		pulsanteTexture=new Texture(Gdx.files.internal(PRE+"pulsante.png"));
		pulsante=new Image(pulsanteTexture);
		pulsante.setPosition(180, 675);
		Common.centraOrigine(pulsante);
		stage.addActor(pulsante);
		pulsante.addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y) {
				// The overlay stays hidden through the press animation: 0.2 s to 0.8, 0.2 s back
				// to 1, then a 0.5 s pause, so the callback shows it again about 0.9 s after the
				// click.
				xray.setVisible(false);
				SuoniSingleton.getInstance().playClick1();
				Timeline.createSequence().beginSequence().push(Tween
				.to(pulsante, 3, 0.2f).target(0.8f, 0.8f).ease(Linear.INOUT))
				.push(Tween
				.to(pulsante, 3, 0.2f).target(1f, 1f).ease(Linear.INOUT)).end().pushPause(0.5f).setCallback(new TweenCallback(){
					@Override
					public void onEvent(int type, BaseTween<?> source) {
						xray.setVisible(true);						
					}	
				}).start(manager);
			}
		});
		xrayTexture=new Texture(Gdx.files.internal(PRE+"xray.png"));
		xray=new Image(xrayTexture);
		xray.setPosition(6, 360);
		Common.centraOrigine(xray);
		stage.addActor(xray);
		// Lets touches pass through to the actors underneath.
		xray.setTouchable(Touchable.disabled);
		portaSupTexture=new Texture(Gdx.files.internal(PRE+"porta1.jpg"));			
		portaSup=new Image(){
			boolean fineDrag=false;
			// The overridden draw paints only this region at the actor's position, so scale,
			// rotation, colour and parentAlpha have no effect on the panel.
			TextureRegion region=new TextureRegion(portaSupTexture);
			{
				setWidth(region.getRegionWidth());
				setHeight(region.getRegionHeight());
				addListener(new InputListener() {
					@Override
					public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
						// Only the first pointer can start a drag. Returning true is what lets
						// this listener receive the later drag events.
						return pointer == 0 && !fineDrag;
					}

					@Override
					public void touchDragged(InputEvent event, float x, float y, int pointer) {							
						if(pointer==0 && !fineDrag){ 
							// Centres the panel under the finger, but only when the new left edge
							// lies strictly between 0 and 242; otherwise the panel stays put. For
							// example, a finger at x 200 with a width of 200 gives x1=100, which
							// is accepted.
							float x1=event.getStageX()-getWidth()/2;
							if(x1>0&&x1<242)
								setPosition( event.getStageX()-getWidth()/2,	getY());							
						}
					}
					@Override
					public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
						if(pointer==0 && fineDrag){															
						}
					}														
				});
			}
			@Override
			public void draw(Batch batch, float parentAlpha) {
				batch.draw(region,getX(),getY());
			}
		};
		portaSup.setZIndex(255);		
		// Same x as the left door half and one unit lower, so the panel covers the door.
		portaSup.setPosition(112, 316);
		Common.centraOrigine(portaSup);
		stage.addActor(portaSup);

		frecciaTexture=new Texture(Gdx.files.internal("data/frecciaN.png"));
		freccia=new Image(frecciaTexture);
		freccia.setPosition(143, 339);
		Common.centraOrigine(freccia);
		// The arrow is not added to the stage here; apriPorta adds it after the door has opened.
		Common.apriPortaInizale(stage, manager, NUM_SCENA,portaTextureRegions);
	}
	private void checkFinito() {
		// A single mismatch against soluzione leaves finito false, and the method then does
		// nothing.
		boolean finito=true;
		for(int i=0;i<stato.length;i++) {
			if(stato[i]!=soluzione[i]) {
				finito=false;
			}
		}
		if(finito) {
			portaSup.setVisible(false);
			SuoniSingleton.getInstance().playCampanelle();
			// The switches tween with type 5 to 0 one after another, 0.5 s each, so six of them
			// take 3 s before the callback fires.
			Timeline t=Timeline.createSequence().beginSequence();
			for(int i=0;i<interruttori.length;i++) {
				t.push(Tween.to(interruttori[i], 5, 0.5f).target(0f).ease(Linear.INOUT));
				// Touch is disabled at once, before any tween runs, so the pattern cannot change
				// and checkFinito cannot succeed a second time.
				interruttori[i].setTouchable(Touchable.disabled);
			}
			t.end().setCallback(new TweenCallback() {				
				@Override
				public void onEvent(int type, BaseTween<?> source) {
					SuoniSingleton.getInstance().playAperturaporta();
					// Both door halves tween in parallel for 1.2 s, and apriPorta runs only after
					// both have finished.
					Timeline.createSequence().beginParallel()
							.push(Tween.to(porta[0], 3, 1.2f).target(0f, 1f).ease(Linear.INOUT))
							.push(Tween.to(porta[1], 3, 1.2f).target(0f, 1f).ease(Linear.INOUT))
							.end().setCallback(new TweenCallback() {
								@Override
								public void onEvent(int type, BaseTween<?> source) {
									apriPorta();
								}
							})
							.start(manager);
				}
			}).start(manager);
		}
		
	}
	private void apriPorta() {		
		// The arrow starts at alpha 0 and tweens with type 5 to 1 over 2 s. It also gets the exit
		// click and an endless 0.7 s pulse, since repeat(-1, 0) loops forever.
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
				// The listener removes itself before nextLevel, so a second click cannot trigger
				// another scene change.
				freccia.removeListener(this);
				SuoniSingleton.getInstance().playPassi();
				// Moves on to scene 90.
				ScreenManager.getInstance().nextLevel(Scene89a.this,NUM_SCENA+1);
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
		super.dispose();
		// Releases the textures, stage and batch created in show.
		Common.dispose(portaTexture);
		Common.dispose(backgroundTexture);
		Common.dispose(frecciaTexture);
		Common.dispose(stage);
		Common.dispose(interruttoreTexture);
		Common.dispose(pulsanteTexture);
		Common.dispose(xrayTexture);
		Common.dispose(portaSupTexture);
		Common.dispose(batch);
	}



}
