/*
 * Builds a puzzle screen in which twelve bottles must all be broken before a two-part door opens.
 * show creates the camera, stage, door halves, hammer, bottles and particle effect and wires their
 * listeners; render then advances the shared tween manager and the stage every frame. Touching a
 * bottle while slot 0 of the bag reports selection 2 plays a glass sound, bursts particles at the
 * bottle's centre, flags it in situazione and removes it. checkFinito opens the door once every
 * flag is set, and apriPorta then reveals a pulsing arrow whose click closes the door and moves to
 * the next level.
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
import com.badlogic.gdx.utils.viewport.StretchViewport;

import the.floor.escape.common.Common;
import the.floor.escape.common.ParticleEffectActor;
import the.floor.escape.common.SaccaSingleton;
import the.floor.escape.common.SuoniSingleton;

public class Scene6a extends GameScreen {

	Image background;
	Texture backgroundTexture;
	SpriteBatch batch;
	Texture portaTexture;
	Texture frecciaTexture;
	TextureRegion[] portaTextureRegions;
	Texture martelloTexture;
	Image martello;
	public ParticleEffect particleEffect;

	/**
	 * NUM_SCENA sets both the asset folder (PRE becomes "data/scene6a/") and the level reached on
	 * exit, NUM_SCENA + 1 = 7.
	 */
	int NUM_SCENA = 6;
	String PRE = "data/scene" + NUM_SCENA + "a/";

	Texture[] bottleTexture = new Texture[3];
	String bottleTextureNames[] = { "bottle.png", "bottle1.png", "bottle2.png" };
	/**
	 * Frame counts per bottle sheet. 5 + 4 + 3 = 12 matches bottle.length and the coordinate
	 * arrays, because show maps each bottle index onto one of these frames.
	 */
	int numElementiTexture[] = { 5, 4, 3 };
	TextureRegion bottleTextureRegions[][] = new TextureRegion[3][];

	Image[] bottle = new Image[12];
	/**
	 * Stage coordinates per bottle, indexed like bottle: index 0 sits at (104, 181) and index 11
	 * at (435, 485).
	 */
	float[] xBottle = { 104, 166, 228, 290, 352, 36, 71, 405, 441, 385, 410, 435 };
	float[] yBottle = { 181, 181, 181, 181, 181, 578, 578, 578, 578, 485, 485, 485 };

	Image[] porta = new Image[2];
	Image freccia;
	/**
	 * One flag per bottle, set true when that bottle is broken; checkFinito needs all twelve.
	 */
	boolean[] situazione = new boolean[12];
	OrthographicCamera camera;

	public Scene6a() {
		init();
	}

	/**
	 * Inizializza
	 */
	public void init() {
		super.init();
	}

	/**
	 * Rendering
	 */
	public void render(float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 1); // Set the clear color to black
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);// Clear the screen
		if (manager != null) // If we have a tween manager
			manager.update(delta);
		camera.update(); // Update the camera's matrices

		// Have the batch use the dev camera
		batch.setProjectionMatrix(camera.combined);
		// The stage step is capped at 1/30 s, so one long frame cannot advance actor actions by a
		// large jump.
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f)); // Update the stage
		batch.begin(); // Start rendering using this SpriteBatch
		stage.draw(); // Draw the stage to the screen
		batch.end(); // Stop rendering

		// While the back key is held, the screen manager is asked for level -1 on every frame.
		if (Gdx.input.isKeyPressed(Keys.BACK))
			ScreenManager.getInstance().nextLevel(this, -1);

	}

	/**
	 * Resize
	 */
	public void resize(int width, int height) {

	}

	/**
	 * Crea la scena
	 */
	public void show() {
		int widthDev = 480;
		int heightDev = 800;
		camera = new OrthographicCamera(); // Create the camera
		camera.setToOrtho(false, widthDev, heightDev); // Initialize it to the developer screen

		// StretchViewport scales the fixed 480x800 layout to any screen, so every position below
		// is in these developer units.
		stage = new Stage(new StretchViewport(widthDev, heightDev)); // Create the stage
		Gdx.input.setInputProcessor(stage); // The stage is our input processor

		batch = new SpriteBatch(); // Create a new instance of SpriteBatch

		SaccaSingleton.getInstance().initSacca(stage, this, NUM_SCENA);

		backgroundTexture = new Texture(Gdx.files.internal(PRE + "bg.jpg")); // Grab it from a file
		background = new Image(backgroundTexture); // Create a new image with it
		// Aligns the background's top edge with the top of the 800-unit world, whatever the
		// image's height.
		background.setPosition(0, heightDev - background.getHeight());
		stage.addActor(background); // Add it to the top left corner of the stage

		portaTexture = new Texture(Gdx.files.internal(PRE + "porta.jpg"));
		// Splits the door sheet into two side-by-side halves; row 0 of the split holds both.
		portaTextureRegions = TextureRegion.split(portaTexture, portaTexture.getWidth() / 2, portaTexture.getHeight())[0];
		for (int i = 0; i < porta.length; i++) {
			porta[i] = new Image(new TextureRegionDrawable(portaTextureRegions[i]));
			if (i == 0) {
				porta[i].setPosition(119, 327);
				porta[i].setOrigin(0, 0);
			} else {
				// The right half starts where the left one ends, at the same y. Its origin is its
				// right edge while the left half's is its left edge, so transforms on the halves
				// are anchored at the outer edges.
				porta[i].setPosition(porta[i - 1].getX() + porta[i - 1].getWidth(), porta[i - 1].getY());
				porta[i].setOrigin(porta[1].getWidth(), 0);
			}
			stage.addActor(porta[i]);
		}

		martelloTexture = new Texture(Gdx.files.internal(PRE + "martello.png"));
		martello = new Image(martelloTexture);
		martello.setPosition(25, 477);
		Common.centraOrigine(martello);
		stage.addActor(martello);

		for (int i = 0; i < bottleTexture.length; i++) {
			bottleTexture[i] = new Texture(Gdx.files.internal(PRE + bottleTextureNames[i]));
			bottleTextureRegions[i] = TextureRegion.split(bottleTexture[i], bottleTexture[i].getWidth() / numElementiTexture[i], bottleTexture[i].getHeight())[0];
		}
		// Each bottle index picks a sheet and a frame: indices 0–4 use sheet 0 frames 0–4, 5–8 use
		// sheet 1 frames 0–3, and 9–11 use sheet 2 frames 0–2. For example, i = 7 gives
		// bottleTextureRegions[1][2].
		for (int i = 0; i < bottle.length; i++) {
			// Copied to a final local so each listener keeps its own bottle index.
			final int indice = i;
			situazione[i] = false;
			int in1 = 0;
			int in2 = 0;
			if (i < 5) {
				in1 = 0;
				in2 = i;
			} else if (i < 9) {
				in1 = 1;
				in2 = i - 5;
			} else {
				in1 = 2;
				in2 = i - 9;
			}
			TextureRegion tr = bottleTextureRegions[in1][in2];
			bottle[i] = new Image(new TextureRegionDrawable(tr));
			bottle[i].setPosition(xBottle[i], yBottle[i]);
			Common.centraOrigine(bottle[i]);
			stage.addActor(bottle[i]);
			bottle[i].addListener(new ClickListener() {
				@Override
				public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
					// A touch breaks the bottle only when slot 0 reports selection 2; any other
					// touch is just passed on. particleEffect is assigned at the end of show,
					// before any touch can arrive.
					if (SaccaSingleton.getInstance().getSelezionato(0) == 2) {
						SuoniSingleton.getInstance().playVetro();
						particleEffect.setPosition(bottle[indice].getX() + bottle[indice].getWidth() / 2, bottle[indice].getY() + bottle[indice].getHeight() / 2);
						particleEffect.start();
						situazione[indice] = true;
						// Removing the actor stops the same bottle from being touched again.
						bottle[indice].remove();
						checkFinito();
					}
					return super.touchDown(event, x, y, pointer, button);
				}
			});
		}

		martello.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				SuoniSingleton.getInstance().playClickmetallico2();
				if (SaccaSingleton.getInstance().getSelezionato(0) == 0) {
					SaccaSingleton.getInstance().inserisciOggetto(0, martello);
				} else if (SaccaSingleton.getInstance().getSelezionato(0) == 1) {
					SaccaSingleton.getInstance().selezionaOggetto(0);
				} else if (SaccaSingleton.getInstance().getSelezionato(0) == 2) {
					SaccaSingleton.getInstance().deselezionaOggetto(0);
				}
			}
		});

		// The arrow is created here but added to the stage only by apriPorta.
		frecciaTexture = new Texture(Gdx.files.internal("data/freccia.png")); // Grab it from a file
		freccia = new Image(frecciaTexture); // Create a new image with it
		freccia.setPosition(201, 417);
		Common.centraOrigine(freccia);

		Common.apriPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);

		particleEffect = new ParticleEffect();
		particleEffect.load(Gdx.files.internal("data/particle/colpo.p"), Gdx.files.internal("data/particle"));

		// The effect is drawn through an actor on the stage. Making that actor untouchable keeps
		// it from catching touches meant for the bottles beneath.
		ParticleEffectActor particleEffectActor = new ParticleEffectActor();
		particleEffectActor.setEffect(particleEffect);
		stage.addActor(particleEffectActor);
		particleEffectActor.setTouchable(Touchable.disabled);
	}

	/**
	 * finito stays true only if no flag is false. When every bottle is broken, both door halves
	 * tween in parallel for 1.2 s, and apriPorta runs from the timeline callback when that
	 * finishes.
	 */
	private void checkFinito() {
		boolean finito = true;
		for (int i = 0; i < situazione.length; i++) {
			if (situazione[i] == false)
				finito = false;
		}
		if (finito) {
			SuoniSingleton.getInstance().playAperturaporta();
			Timeline.createSequence().beginParallel().push(Tween.to(porta[0], 3, 1.2f).target(0, 1).ease(Linear.INOUT)).push(Tween.to(porta[1], 3, 1.2f).target(0, 1).ease(Linear.INOUT)).end().setCallback(new TweenCallback() {

				@Override
				public void onEvent(int type, BaseTween<?> source) {
					apriPorta();
				}

			}).start(manager);
		}
	}

	/**
	 * Adds the arrow fully transparent, fades it toward 1 with a 2-second tween, then starts an
	 * endless pulse between 0.9 and 1 in 0.7 s steps.
	 */
	private void apriPorta() {
		stage.addActor(freccia);
		freccia.setColor(1, 1, 1, 0);
		Timeline.createSequence().beginSequence().push(Tween.to(freccia, 5, 2f).target(1).ease(Linear.INOUT)).end().setCallback(new TweenCallback() {

			@Override
			public void onEvent(int type, BaseTween<?> source) {
			}

		}).start(manager);
		// The listener removes itself on the first click, so a second click during the transition
		// cannot call nextLevel again.
		freccia.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Common.chiudiPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);
				freccia.removeListener(this);
				SuoniSingleton.getInstance().playPassi();
				ScreenManager.getInstance().nextLevel(Scene6a.this, NUM_SCENA + 1);
			}
		});
		freccia.getY();
		float fsc1 = 0.9f;
		float fsc2 = 1f;
		// repeat(-1, 0) loops the two-step pulse indefinitely with no delay.
		Timeline.createSequence().beginSequence().push(Tween.to(freccia, 3, 0.7f).target(fsc1, fsc1).ease(Linear.INOUT)).push(Tween.to(freccia, 3, 0.7f).target(fsc2, fsc2).ease(Linear.INOUT)).end().repeat(-1, 0f).start(manager);
	}

	public void hide() {

	}

	public void pause() {

	}

	public void resume() {

	}

	@Override
	public void dispose() {
		super.dispose();
		Common.dispose(portaTexture);
		Common.dispose(backgroundTexture);
		Common.dispose(frecciaTexture);
		Common.dispose(stage);
		Common.dispose(martelloTexture);
		for (int i = 0; i < bottleTexture.length; i++) {
			Common.dispose(bottleTexture[i]);
		}
		Common.dispose(particleEffect);
		Common.dispose(batch);
	}
}
