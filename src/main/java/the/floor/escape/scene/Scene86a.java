/*
 * Runs an escape-room clock puzzle on a 480x800 stretched stage, with tweens driven by the
 * inherited manager and a libGDX Timer for the confirm-button image. Each of two buttons advances
 * one hand by a twelfth of a turn. The confirm button checks the hand positions against the next
 * pair in a four-step sequence. A wrong pair restarts the sequence, and finishing all four opens
 * the door, after which apriPorta() shows an arrow leading to scene NUM_SCENA + 1.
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
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import the.floor.escape.common.Common;
import the.floor.escape.common.SaccaSingleton;
import the.floor.escape.common.SuoniSingleton;

public class Scene86a extends GameScreen {
	SpriteBatch batch;
	OrthographicCamera camera;

	int NUM_SCENA = 86;
	String PRE = "data/scene" + NUM_SCENA + "a/";

	// grafica
	Texture portaTexture;
	TextureRegion[] portaTextureRegions;
	Image[] porta = new Image[2];

	Image background;
	Texture backgroundTexture;

	Image freccia;
	Texture frecciaTexture;

	Image conferma;
	Texture confermaTexture;
	TextureRegion[] confermaTextureRegions;

	Texture[] lancetteTexture = new Texture[2];
	Texture[] bottoniTexture = new Texture[2];
	Image[] lancette = new Image[2];
	Image[] bottoni = new Image[2];
	/**
	 * Counts the presses on each hand and is never reduced, so checks compare it modulo 12. Five
	 * presses give a rotation of -5 * 360 / 12 = -150 degrees.
	 */
	int[] situazione = new int[2];

	int[] posizioneBottoniX = { 12, 367 };
	int[] posizioneBottoniY = { 216, 216 };

	Timer timer;
	boolean portaAperta = false;
	/**
	 * Hand positions that must be confirmed in order. From a fresh start, pressing hand 0 eleven
	 * times and hand 1 four times matches the first pair. One more press on hand 0 (12 % 12 = 0)
	 * and eight more on hand 1 then match {0, 0}.
	 */
	int[][] soluzione = { { 11, 4 }, { 0, 0 }, { 2, 10 }, { 6, 8 } };
	/**
	 * Index of the next pair in soluzione to confirm. It equals soluzione.length once the puzzle
	 * is solved.
	 */
	int contatore = 0;

	public Scene86a() {
		init();
	}

	@Override
	public void init() {
		// Releases any timer left from an earlier visit and resets the progress flags before the
		// base init runs.
		Common.dispose(timer);
		portaAperta = false;
		contatore = 0;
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
		// Caps the actor step at 1/30 s, while the tween manager still receives the full delta.
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
		batch.begin();
		stage.draw();
		batch.end();

		if (Gdx.input.isKeyPressed(Keys.BACK)) {
			// The timer is passed to Common.dispose before leaving, so its pending task is handed
			// over along with the scene.
			Common.dispose(timer);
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
		// sacca
		SaccaSingleton.getInstance().initSacca(stage, this, NUM_SCENA);
		// background
		backgroundTexture = new Texture(Gdx.files.internal(PRE + "bg.jpg"));
		background = new Image(backgroundTexture);
		background.setPosition(0, 800 - background.getHeight());
		stage.addActor(background);
		// portaTexture
		portaTexture = new Texture(Gdx.files.internal(PRE + "porta.jpg"));
		// Splits the door image into left and right halves, one for each leaf.
		portaTextureRegions = TextureRegion.split(portaTexture, portaTexture.getWidth() / 2, portaTexture.getHeight())[0];
		for (int i = 0; i < porta.length; i++) {
			porta[i] = new Image(new TextureRegionDrawable(portaTextureRegions[i]));
			if (i == 0) {
				porta[i].setPosition(114, 316);
				porta[i].setOrigin(0, 0);
			} else {
				porta[i].setPosition(porta[i - 1].getX() + porta[i - 1].getWidth(), porta[i - 1].getY());
				// The right leaf's origin sits at its bottom-right corner and the left leaf's at
				// its bottom-left, so transforms about the origin keep the outer edges in place.
				porta[i].setOrigin(porta[1].getWidth(), 0);
			}
			stage.addActor(porta[i]);
		}
		// lancette
		for (int i = 0; i < lancette.length; i++) {
			lancetteTexture[i] = new Texture(Gdx.files.internal(PRE + "lancetta" + (i + 1) + ".png"));
			lancette[i] = new Image(lancetteTexture[i]);
			lancette[i].setPosition(228, 472);
			// Integer arithmetic gives exact multiples of 30 degrees. The value is negative, so
			// more presses turn the hand clockwise.
			float rotazione = -situazione[i] * 360 / 12;
			lancette[i].setRotation(rotazione);
		}
		// lancette[1] is added first, so lancette[0] is drawn on top of it.
		stage.addActor(lancette[1]);
		stage.addActor(lancette[0]);
		lancette[0].setOrigin(11, 13);
		lancette[1].setOrigin(10, 16);
		// bottoni
		for (int i = 0; i < bottoni.length; i++) {
			bottoniTexture[i] = new Texture(Gdx.files.internal(PRE + "bottone" + (i + 1) + ".png"));
			final int indice = i;
			bottoni[i] = new Image(bottoniTexture[i]);
			bottoni[i].setPosition(posizioneBottoniX[i], posizioneBottoniY[i]);
			stage.addActor(bottoni[i]);
			Common.centraOrigine(bottoni[i]);
			bottoni[i].addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					if (portaAperta == false) {
						Timeline.createSequence().beginSequence()
								.push(Tween.to(bottoni[indice], 3, 0.2f).target(0.9f, 0.9f).ease(Linear.INOUT))
								.push(Tween.to(bottoni[indice], 3, 0.2f).target(1f, 1f).ease(Linear.INOUT)).end().start(manager);
						SuoniSingleton.getInstance().playRuota2();
						// Clicks act only while portaAperta is false. The press count keeps
						// growing, and the tween target keeps moving by -30 degrees, so the hand
						// never jumps back at 12.
						situazione[indice]++;
						float rotazione = -situazione[indice] * 360 / 12;
						Tween.to(lancette[indice], 4, 0.5f).target(rotazione).ease(Linear.INOUT).start(manager);
					}
				}
			});
		}
		// conferma
		confermaTexture = new Texture(Gdx.files.internal(PRE + "conferma.png"));
		// Region 0 is the idle image and region 1 is shown for a moment after a correct confirm.
		confermaTextureRegions = TextureRegion.split(confermaTexture, confermaTexture.getWidth() / 2, confermaTexture.getHeight())[0];
		conferma = new Image(new TextureRegionDrawable(confermaTextureRegions[0]));
		conferma.setPosition(389, 437);
		stage.addActor(conferma);
		Common.centraOrigine(conferma);
		conferma.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Timeline.createSequence().beginSequence()
						.push(Tween.to(conferma, 3, 0.2f).target(0.9f, 0.9f).ease(Linear.INOUT))
						.push(Tween.to(conferma, 3, 0.2f).target(1f, 1f).ease(Linear.INOUT)).end().start(manager);
				checkFinito();
			}
		});
		// freccia
		frecciaTexture = new Texture(Gdx.files.internal("data/frecciaN.png"));
		freccia = new Image(frecciaTexture);
		freccia.setPosition(143, 339);
		Common.centraOrigine(freccia);
		Common.apriPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);
	}

	private void checkFinito() {
		// Once contatore reaches soluzione.length, later confirms do nothing, so the door sequence
		// cannot start twice.
		if (soluzione.length != contatore) {
			boolean corretto = true;
			for (int i = 0; i < situazione.length; i++) {
				// The check compares each hand modulo 12 against the current pair and stops at the
				// first mismatch.
				if (situazione[i] % 12 != soluzione[contatore][i]) {
					corretto = false;
					break;
				}
			}
			if (corretto == true) {
				// Any earlier timer is released before a new one is made, so a fast second correct
				// confirm does not leave two restore tasks.
				Common.dispose(timer);
				SuoniSingleton.getInstance().playCampanelle();
				contatore++;
				conferma.setDrawable(new TextureRegionDrawable(confermaTextureRegions[1]));
				timer = new Timer();
				timer.scheduleTask(new Timer.Task() {
					@Override
					public void run() {
						conferma.setDrawable(new TextureRegionDrawable(confermaTextureRegions[0]));
					}
				}, 2, 0.5f, 1);
			} else {
				SuoniSingleton.getInstance().playBeep();
				// A mismatch restarts the whole sequence, so the four pairs must be confirmed one
				// after another with no wrong confirm in between.
				contatore = 0;
				System.out.println("ERRATO");
			}

			// This is checked right after a correct confirm raises the counter. For example, the
			// fourth correct pair makes contatore 4 and starts the ending.
			if (soluzione.length == contatore) {
				SuoniSingleton.getInstance().playCampanelle();
				Timeline t = Timeline.createSequence().beginParallel();
				for (int i = 0; i < bottoni.length; i++) {
					t.push(Tween.to(bottoni[i], 3, 2).target(15, 15).ease(Linear.INOUT));
					t.push(Tween.to(bottoni[i], 5, 2).target(0).ease(Linear.INOUT));
					t.push(Tween.to(lancette[i], 3, 2).target(15, 15).ease(Linear.INOUT));
					t.push(Tween.to(lancette[i], 5, 2).target(0).ease(Linear.INOUT));
					// Only the buttons are made untouchable. The hands have no listeners.
					bottoni[i].setTouchable(Touchable.disabled);
				}
				// The 2 s parallel tweens on the buttons and hands run first, then the 1.2 s
				// door-leaf tweens, then apriPorta(). Each step is chained through a completion
				// callback.
				t.end().setCallback(new TweenCallback() {
					@Override
					public void onEvent(int type, BaseTween<?> source) {
						SuoniSingleton.getInstance().playAperturaporta();
						Timeline.createSequence().beginParallel()
								.push(Tween.to(porta[0], 3, 1.2f).target(0, 1).ease(Linear.INOUT))
								.push(Tween.to(porta[1], 3, 1.2f).target(0, 1).ease(Linear.INOUT)).end().setCallback(new TweenCallback() {
									@Override
									public void onEvent(int type, BaseTween<?> source) {
										apriPorta();
									}
								}).start(manager);
					}
				}).start(manager);
			}
		}

	}

	private void apriPorta() {
		stage.addActor(freccia);
		// The arrow is added with alpha 0 and then tweened over 2 s from that start.
		freccia.setColor(1, 1, 1, 0);
		Timeline.createSequence()
				.beginSequence()
				.push(Tween.to(freccia, 5, 2).target(1).ease(Linear.INOUT))
				.end()
				.setCallback(new TweenCallback() {
					@Override
					public void onEvent(int type, BaseTween<?> source) {

					}
				}).start(manager);
		freccia.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Common.chiudiPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);
				// The listener removes itself on the first tap, so further taps cannot call
				// nextLevel again.
				freccia.removeListener(this);
				SuoniSingleton.getInstance().playPassi();
				ScreenManager.getInstance().nextLevel(Scene86a.this, NUM_SCENA + 1);
			}
		});
		freccia.getY();
		// A 0.7 s tween pair on the arrow repeats forever with no gap.
		Timeline.createSequence()
				.beginSequence()
				.push(Tween.to(freccia, 3, 0.7f).target(0.9f, 0.9f).ease(Linear.INOUT))
				.push(Tween.to(freccia, 3, 0.7f).target(1, 1).ease(Linear.INOUT)).end()
				.repeat(Tween.INFINITY, 0).start(manager);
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

		Common.dispose(portaTexture);
		Common.dispose(backgroundTexture);
		Common.dispose(frecciaTexture);
		Common.dispose(stage);
		// The timer is released along with the textures, stage and batch, covering a restore task
		// that is still scheduled when the scene is disposed.
		Common.dispose(timer);
		Common.dispose(batch);
		Common.dispose(confermaTexture);
		for (int i = 0; i < lancetteTexture.length; i++)
			Common.dispose(lancetteTexture[i]);
		for (int i = 0; i < bottoniTexture.length; i++)
			Common.dispose(bottoniTexture[i]);
	}
}
