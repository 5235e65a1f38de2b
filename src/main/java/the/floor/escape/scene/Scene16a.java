/*
 * Runs floor 16's sequence puzzle on a 480x800 stage. Tapping the spinning world plays the
 * eight-step order from sequenzaCorretta, one frame in segnale every 2 seconds, driven by a libGDX
 * Timer. The eight buttons must then be tapped in that order; each correct tap advances
 * contatoreSequenza and any wrong tap resets it. The eighth correct tap locks the buttons, stops
 * the playback and scales both door halves shut to zero width. apriPorta then shows a pulsing
 * arrow that moves on to scene 17. All tweens run on manager, which render advances each frame.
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

public class Scene16a extends GameScreen {
	int NUM_SCENA = 16;
	/**
	 * Asset prefix data/scene16a/, derived from NUM_SCENA; only the arrow image is loaded from
	 * outside it.
	 */
	String PRE = "data/scene" + NUM_SCENA + "a/";

	SpriteBatch batch;
	OrthographicCamera camera;

	Texture backgroundTexture, portaTexture, frecciaTexture, mondoTexture,
			mondoBackTexture, oggettiTexture, oggettiBottoneTexture;
	Image freccia, mondo, mondoBack, segnale;
	Image[] porta = new Image[2];
	/**
	 * Button i shows frame i of s1.png, and its index i is the value checked against
	 * sequenzaCorretta.
	 */
	Image background, oggetti[] = new Image[8];
	TextureRegion[] portaTextureRegions, oggettiFrames, oggettiBottoneTextureRegions;

	Timeline animazione;
	Timer timer;

	/**
	 * sequenzaCorretta holds button indices in the required press order and also picks the frames
	 * segnale shows, so hint and answer always match. The position arrays put buttons 0-3 in a
	 * left column at x 23 and buttons 4-7 in a right column at x 394, from top to bottom.
	 */
	int[] sequenzaCorretta = new int[] { 7, 1, 3, 4, 5, 6, 0, 2 }, posizioneInizialeXOggetti = new int[] {23, 23, 23, 23, 394, 394, 394, 394},
			posizioneInizialeYOggetti = new int[] {610, 528, 437, 354, 610, 528, 437, 354} ;
	/**
	 * contatoreSequenza counts correct presses, from 0 to 8; indiceAnimazione is the current
	 * playback step, and -1 means no playback is running.
	 */
	int contatoreSequenza = 0, indiceAnimazione = -1;

	boolean fine = false;

	public Scene16a() {
		init();
	}

	@Override
	public void init() {
		// Called from the constructor and whenever the scene is loaded again, so progress and any
		// leftover playback timer start fresh.
		super.init(); // queste varabili vengono resettate ogni volta che viene
						// caricata la scena
		Common.dispose(timer);
		contatoreSequenza = 0;
		indiceAnimazione = -1;
		fine = false;
		Common.dispose(timer);
	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		if (manager != null)
			manager.update(delta);
		camera.update();
		batch.setProjectionMatrix(camera.combined);
		// Actor actions get at most 1/30 s per frame, but tweens in manager above get the raw
		// delta.
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
		batch.begin();
		stage.draw();

		batch.end();
		if (Gdx.input.isKeyPressed(Keys.BACK)) {
			// The timer is disposed before leaving so its task stops updating segnale on a screen
			// that is no longer shown.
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
		// Camera and viewport share a 480x800 virtual size, and every position in this file uses
		// those units with y pointing up.
		camera.setToOrtho(false, 480, 800);
		stage = new Stage(new StretchViewport(480, 800));

		Gdx.input.setInputProcessor(stage);

		batch = new SpriteBatch();

		SaccaSingleton.getInstance().initSacca(stage, this, NUM_SCENA);


		backgroundTexture = new Texture(Gdx.files.internal(PRE + "bg.jpg"));
		background = new Image(backgroundTexture);
		// Aligns the background's top edge with the top of the screen, whatever its height.
		background.setPosition(0, 800
				- background.getHeight());
		stage.addActor(background);

		portaTexture = new Texture(Gdx.files.internal(PRE + "porta.jpg"));
		// Cuts the door image into two equal side-by-side halves; [0] takes the single row.
		portaTextureRegions = TextureRegion.split(portaTexture,
				portaTexture.getWidth() / 2, portaTexture.getHeight())[0];
		for (int i = 0; i < porta.length; i++) {
			porta[i] = new Image(new TextureRegionDrawable(
					portaTextureRegions[i]));
			if (i == 0) {
				porta[i].setPosition(119, 327);
				// The left half pivots on its left edge.
				porta[i].setOrigin(0, 0);
			} else {
				porta[i].setPosition(porta[i - 1].getX()
						+ porta[i - 1].getWidth(), porta[i - 1].getY());
				// The right half pivots on its right edge, so a tween that takes x scale to 0
				// folds each half toward its outer side.
				porta[i].setOrigin(porta[1].getWidth(), 0); // rotazione della
															// porta
			}

			stage.addActor(porta[i]);
		}
		
		oggettiTexture = new Texture(Gdx.files.internal(PRE + "s.png"));
		// Eight equal-width frames, shown one at a time by segnale during playback.
		oggettiFrames = TextureRegion.split(oggettiTexture, oggettiTexture.getWidth() / 8, oggettiTexture.getHeight())[0];
		
		mondoBackTexture = new Texture(Gdx.files.internal(PRE + "mondo1.png"));
		mondoBack = new Image(mondoBackTexture);
		mondoBack.setPosition(8, 194);
		stage.addActor(mondoBack);

		mondoTexture = new Texture(Gdx.files.internal(PRE + "mondo.png"));
		mondo = new Image(mondoTexture);
		mondo.setPosition(19, 230);
		Common.centraOrigine(mondo);
		stage.addActor(mondo);
		// tipo 4: rotazione continua del mondo
		animazione = Timeline.createSequence().beginSequence()
				.push(Tween.to(mondo, 4, 10).target(360).ease(Linear.INOUT))
				.end()
				.repeat(-1, 0);
		// One full turn every 10 seconds, repeated forever with no pause between turns.
		animazione.start(manager);

		mondo.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				// Taps are ignored while a playback is running or after the puzzle is solved, so
				// only one timer is active at a time.
				if (indiceAnimazione == -1 && !fine) {
					SuoniSingleton.getInstance().playClick1();
					timer = new Timer();
					// Delay 0, interval 2 s, repeat count 8: nine runs in all, eight that show
					// frames 0..7 and a ninth that hides segnale and resets indiceAnimazione to
					// -1.
					timer.scheduleTask(new Timer.Task() {
						@Override
						public void run() {
							// Trace: the first run moves -1 to 0 and shows frame
							// sequenzaCorretta[0] = 7; the eighth run reaches index 7 and shows
							// frame 2; the ninth run finds 7, hides segnale and re-enables the
							// world tap.
							if (indiceAnimazione == 7) {
								indiceAnimazione = -1;
								segnale.setVisible(false);
							} else {
								segnale.setVisible(true);
								indiceAnimazione++;
								segnale.setDrawable(new TextureRegionDrawable(
										oggettiFrames[sequenzaCorretta[indiceAnimazione]]));
							}
						}
					}, 0, 2, 8);
				}
			}
		});

		frecciaTexture = new Texture(Gdx.files.internal("data/freccia.png"));
		freccia = new Image(frecciaTexture);
		freccia.setPosition(201, 417);
		Common.centraOrigine(freccia);

		oggettiBottoneTexture = new Texture(Gdx.files.internal(PRE + "s1.png"));
		oggettiBottoneTextureRegions = TextureRegion.split(oggettiBottoneTexture, oggettiBottoneTexture.getWidth()/8, oggettiBottoneTexture.getHeight())[0];
		for (int i = 0; i < oggetti.length; i++) {
			// A final copy of the loop index for the listener to compare against the sequence.
			final int indice = i;
			oggetti[i] = new Image(new TextureRegionDrawable(oggettiBottoneTextureRegions[i]));
			oggetti[i].setPosition(posizioneInizialeXOggetti[i], posizioneInizialeYOggetti[i]);
			Common.centraOrigine(oggetti[i]);
			oggetti[i].addListener(new ClickListener() {
				public void clicked(InputEvent event, float x, float y) {
					SuoniSingleton.getInstance().playClick2();
					if (!fine) {
						// tipo 3: scala
						Timeline.createSequence().beginSequence()
								.push(Tween.to(oggetti[indice], 3, 0.1f).target(0.9f, 0.9f).ease(Linear.INOUT))
								.push(Tween.to(oggetti[indice], 3, 0.1f).target(1.1f, 1.1f).ease(Linear.INOUT))
								.end().start(manager);
						
						// Only the button expected at position contatoreSequenza counts; e.g. with
						// the counter at 0, only button 7 advances it.
						if (sequenzaCorretta[contatoreSequenza] == indice) {
							contatoreSequenza++;
							
							if (contatoreSequenza == 8) {
								// Every button is made untouchable so the finished puzzle cannot
								// be tapped again.
								for (int i = 0; i < oggetti.length; i++)
									oggetti[i].setTouchable(Touchable.disabled);
								
								fine = true;
								// Stops a playback that may still be running so it cannot show
								// segnale again.
								Common.dispose(timer);
								segnale.setVisible(false);
								SuoniSingleton.getInstance().playAperturaporta();
								// Both halves fold over 1.2 s in parallel; the callback runs once
								// both finish and brings up the exit arrow.
								Timeline.createSequence().beginParallel()
										.push(Tween.to(porta[0], 3, 1.2f).target(0, 1f)
												.ease(Linear.INOUT))
										.push(Tween.to(porta[1], 3, 1.2f).target(0, 1f)
												.ease(Linear.INOUT))
										.end().setCallback(new TweenCallback() {
											@Override
											public void onEvent(int type, BaseTween<?> source) {
												apriPorta();
											}
										}).start(manager);
							}
						} else {
							// A wrong press restarts the count, so the whole order must be entered
							// again from its first item.
							contatoreSequenza = 0;
						}
					}
				}
			});

			stage.addActor(oggetti[i]);
		}
		
		// serve per mostrare ogni volta una delle immagini in quadrato
		segnale = new Image(new TextureRegionDrawable(oggettiFrames[0]));
		segnale.setPosition(186, 456);
		stage.addActor(segnale);
		segnale.setVisible(false);

		
		Common.apriPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);
	}

	/**
	 * Adds the exit arrow once the door is open: it fades in, pulses, and a tap leads to the next
	 * scene.
	 */
	private void apriPorta() {
		stage.addActor(freccia);
		// Starts the arrow fully transparent so the fade tween raises alpha from 0 to 1 over 2 s.
		freccia.setColor(1, 1, 1, 0);
		// tipo 5: trasparenza
		Timeline.createSequence().beginSequence()
				.push(Tween.to(freccia, 5, 2).target(1).ease(Linear.INOUT))
				.end().setCallback(new TweenCallback() {
					@Override
					public void onEvent(int type, BaseTween<?> source) {
					}
				}).start(manager);
		freccia.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				Common.chiudiPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);
				
				// The listener removes itself so a second tap during the transition cannot call
				// nextLevel again.
				freccia.removeListener(this);
				SuoniSingleton.getInstance().playPassi();
				ScreenManager.getInstance().nextLevel(Scene16a.this, NUM_SCENA + 1);
			}
		});

		freccia.getY();
		// Pulses the arrow from scale 1 to 0.9 and back, 0.7 s each way, a 1.4 s cycle repeated
		// forever.
		Timeline.createSequence().beginSequence()
				.push(Tween.to(freccia, 3, 0.7f).target(0.9f, 0.9f)
						.ease(Linear.INOUT))
				.push(Tween.to(freccia, 3, 0.7f).target(1, 1)
						.ease(Linear.INOUT))
				.end().repeat(-1, 0).start(manager);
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
		// Frees every texture, the stage, the timer and the batch this scene created in show.
		super.dispose();
		Common.dispose(portaTexture);
		Common.dispose(backgroundTexture);
		Common.dispose(frecciaTexture);
		Common.dispose(stage);
		Common.dispose(mondoTexture);
		Common.dispose(mondoBackTexture);
		Common.dispose(oggettiTexture);
		Common.dispose(oggettiBottoneTexture);
		Common.dispose(timer);
		Common.dispose(batch);
	}
}
