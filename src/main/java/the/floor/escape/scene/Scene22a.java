/*
 * Runs a switch puzzle where eight toggles must be set to a fixed on/off pattern to open a
 * two-leaf door and reveal an arrow to the next scene. show builds the stage, door, switches and
 * arrow. Each switch tap flips its entry in stato, swaps the switch image and calls checkFinito,
 * which compares all of stato with soluzione. On a match the switches become untouchable and fade
 * through a chain of tweens. After that the door animates and apriPorta adds the arrow, whose tap
 * moves to scene NUM_SCENA+1.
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
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import the.floor.escape.common.Common;
import the.floor.escape.common.SaccaSingleton;
import the.floor.escape.common.SuoniSingleton;

public class Scene22a extends GameScreen {

	int NUM_SCENA = 22;
	String PRE = "data/scene" + NUM_SCENA + "a/";
	
	SpriteBatch batch;
	OrthographicCamera camera;
	Image background;
	Texture backgroundTexture;
	Image freccia;
	Texture frecciaTexture;
	Image[]porta = new Image[2];
	Texture portaTexture;
	TextureRegion portaTextureRegions[];

	Image []interruttori = new Image[8];
	/**
	 * The switches form two columns (x 133 and 260) and four rows. Even indices are on the left
	 * and odd ones on the right; for example, switch 5 sits at (260,431).
	 */
	float[]xInterruttori = new float[]{133,260,133,260,133,260,133,260};
	float[]yInterruttori = new float[]{602,602,515,515,431,431,366,366};
	/**
	 * Current on/off state of each switch, index-aligned with interruttori. Region 1 of offOn.png
	 * is shown when the state is true and region 0 when it is false.
	 */
	boolean[]stato = new boolean[8];
	/**
	 * Target pattern: switches 1, 2, 3, 5 and 7 on, and switches 0, 4 and 6 off.
	 */
	boolean[]soluzione = new boolean[]{false, true, true, true, false, true, false, true};
	
	Texture interruttoreTexture;
	TextureRegion[]interruttoreTextureRegions;

	public Scene22a() {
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
		if (manager != null)
			manager.update(delta);
		camera.update();
		batch.setProjectionMatrix(camera.combined);
		// The step is clamped to 1/30 s, so a long frame pause cannot push actor actions far
		// forward in one jump.
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
			batch.begin();
			stage.draw();
			batch.end();
		
		// BACK is polled every frame, so holding it calls nextLevel with -1 on every frame it
		// stays pressed.
		if (Gdx.input.isKeyPressed(Keys.BACK)) {
			ScreenManager.getInstance().nextLevel(this, -1);
		}
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void show() {
		camera = new OrthographicCamera();
		camera.setToOrtho(false, 480, 800);
		stage = new Stage(new StretchViewport(480, 800));
		Gdx.input.setInputProcessor(stage);
		batch = new SpriteBatch();

		
		SaccaSingleton.getInstance().initSacca(stage, this, NUM_SCENA);

		backgroundTexture = new Texture(Gdx.files.internal(PRE + "bg.jpg"));
		background = new Image(backgroundTexture);
		// Aligns the background's top edge with y=800; for example, a 700-tall image lands at
		// y=100.
		background.setPosition(0, 800 - background.getHeight());
		stage.addActor(background);

		portaTexture = new Texture(Gdx.files.internal(PRE + "porta.jpg"));
		// Splits the door image into a left half and a right half, one region for each leaf.
		portaTextureRegions = TextureRegion.split(portaTexture, portaTexture.getWidth()/2, portaTexture.getHeight())[0];
		for (int i = 0; i < porta.length; i++) {
			porta[i] = new Image (new TextureRegionDrawable(portaTextureRegions[i]));
			if (i == 0){
				porta[i].setPosition(119, 327);
				porta[i].setOrigin(0, 0);
			}else{
				// The right leaf sits flush against the left one. Each leaf's origin lies on its
				// outer edge, so transforms pivot there.
				porta[i].setPosition(porta[i-1].getX()+porta[i-1].getWidth(), porta[i-1].getY());
				porta[i].setOrigin(porta[1].getWidth(), 0);
			}
			stage.addActor(porta[i]);
		}
		
		interruttoreTexture = new Texture(Gdx.files.internal(PRE + "offOn.png"));
		// Splits offOn.png into two halves: region 0 for off and region 1 for on.
		interruttoreTextureRegions = TextureRegion.split(interruttoreTexture, interruttoreTexture.getWidth()/2, interruttoreTexture.getHeight())[0];
		
		for (int i = 0; i < interruttori.length; i++) {
			final int indice = i; 
			// Each show starts with every switch off, which matches the region 0 image set just
			// below.
			stato[i] = false;
			interruttori[i] = new Image(new TextureRegionDrawable(interruttoreTextureRegions[0]));
			interruttori[i].setPosition(xInterruttori[i], yInterruttori[i]);
			interruttori[i].addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					SuoniSingleton.getInstance().playInterruttore();
					// State and image change together, so the picture always reflects stato.
					if (stato[indice]){
						stato[indice] = false;
						interruttori[indice].setDrawable(new TextureRegionDrawable(interruttoreTextureRegions[0]));
					}else{
						stato[indice] = true;
						interruttori[indice].setDrawable(new TextureRegionDrawable(interruttoreTextureRegions[1]));
					}
					// The check runs after every tap, so the puzzle completes the moment the last
					// wrong switch is corrected.
					checkFinito();
				}
			});
			stage.addActor(interruttori[i]);
		}

		frecciaTexture = new Texture(Gdx.files.internal("data/freccia.png"));
		freccia = new Image(frecciaTexture);
		freccia.setPosition(201, 417);
		Common.centraOrigine(freccia);
		Common.apriPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);
	}

	/**
	 * Scans all eight entries with no early exit, and finito stays true only if every stato equals
	 * its soluzione entry.
	 */
	private void checkFinito() {
		boolean finito = true;
		for (int i = 0; i < stato.length; i++) {
			if (stato[i] != soluzione[i]) finito = false;
		}
		if (finito){
			SuoniSingleton.getInstance().playCampanelle();
			Timeline t = Timeline.createSequence()
			.beginSequence();
		// Eight type 5 tweens to 0, each 0.5 s and run one after another, take 4 s in total. The
		// switches are made untouchable right away, so taps during that time cannot change stato.
		for (int i = 0; i < interruttori.length; i++) {
			t.push(Tween.to(interruttori[i], 5, 0.5f).target(0).ease(Linear.INOUT));
			interruttori[i].setTouchable(Touchable.disabled); 
		}
		// After the chain ends, both door leaves animate in parallel for 1.2 s, and then apriPorta
		// runs.
		t.end().setCallback(new TweenCallback() {
					@Override
					public void onEvent(int type, BaseTween<?> source) {
						SuoniSingleton.getInstance().playAperturaporta();
						Timeline.createSequence()
							.beginParallel()
								.push(Tween.to(porta[0], 3, 1.2f).target(0,1).ease(Linear.INOUT))
								.push(Tween.to(porta[1], 3, 1.2f).target(0,1).ease(Linear.INOUT))
							.end()
							.setCallback(new TweenCallback() {
								@Override
								public void onEvent(int type, BaseTween<?> source) {
									apriPorta();
								}
							})
							.start(manager);
					}
				})
		.start(manager);

		}
	}

	/**
	 * Adds the arrow at alpha 0 and runs tween type 5 to 1 over 2 s. It then attaches the exit
	 * listener and starts an endless 0.7 s pulse toward (0.9,0.9) and back.
	 */
	private void apriPorta() {
		stage.addActor(freccia);
		freccia.setColor(1, 1, 1, 0);
		Timeline.createSequence()
			.beginSequence()
			.push(Tween.to(freccia, 5, 2.0f).target(1).ease(Linear.INOUT))
			.end()
			.setCallback(new TweenCallback() {
				@Override
				public void onEvent(int type, BaseTween<?> source) {
				}
			})
		.start(manager);
			
		freccia.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Common.chiudiPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);
				// The listener removes itself, so a second tap before the screen changes cannot
				// call nextLevel again.
				freccia.removeListener(this);
				SuoniSingleton.getInstance().playPassi();
				// Moves on to scene NUM_SCENA+1, which is 23.
				ScreenManager.getInstance().nextLevel(Scene22a.this, NUM_SCENA+1);
			}
		});
		
		freccia.getY();
		
		// repeat(-1, 0) loops the pulse without end and with no delay between cycles.
		Timeline.createSequence()
		.beginSequence()
		.push(Tween.to(freccia, 3, 0.7f).target(0.9f, 0.9f).ease(Linear.INOUT))
		.push(Tween.to(freccia, 3, 0.7f).target(1f, 1f).ease(Linear.INOUT))
		.end().repeat(-1, 0).start(manager)
		;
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
		// Releases the textures, stage and batch created in show.
		super.dispose();
		Common.dispose(portaTexture);
		Common.dispose(backgroundTexture);
		Common.dispose(frecciaTexture);
		Common.dispose(stage);
		Common.dispose(interruttoreTexture);
		Common.dispose(batch);
	}

}
