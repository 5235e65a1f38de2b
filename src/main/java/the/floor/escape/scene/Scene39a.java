/*
 * Runs scene 39, where clicking the padlock with the right item selected sets two wheels spinning.
 * Each frame the accelerometer is read, and the wheels stop only while it reports the BASSO pose.
 * A button opens a two-leaf door, but only while the wheels are stopped. show builds the camera,
 * stage, actors and listeners. render pumps the tween manager and the stage, and applies the tilt
 * rule, which links lucchettoTolto to rotazioneOK. When the door tween ends, apriPorta shows a
 * pulsing arrow whose click leads to scene 40.
 */
package the.floor.escape.scene;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.equations.Linear;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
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

public class Scene39a extends GameScreen {

	SpriteBatch batch;

	Image background;
	Texture backgroundTexture;

	OrthographicCamera camera;

	/**
	 * Scene number: PRE becomes "data/scene39a/" and the arrow click requests scene NUM_SCENA + 1,
	 * that is 40.
	 */
	int NUM_SCENA = 39;
	String PRE = "data/scene" + NUM_SCENA + "a/";

	Texture portaTexture;
	TextureRegion[] portaTextureRegions;

	Image ruota, ruotaBig, ascia, lucchetto, pulsante;
	Texture ruotaTexture, ruotaBigTexture, asciaTexture, lucchettoTexture, pulsanteTexture;

	/**
	 * Result codes of decodificaMovimento; the shown code only compares them with each other.
	 */
	int SINISTRA = 0;
	int CENTRO = 1;
	int DESTRA = 2;
	int BASSO = 4;
	int NIENTE = 5;
	Timeline t1;
	/**
	 * Tolerance passed to every Common.inRange call in decodificaMovimento.
	 */
	float tolleranza = 2f;

	Image[] porta = new Image[2];
	Image freccia;
	Texture frecciaTexture;

	/**
	 * Accumulated angles in degrees for ruotaBig and ruota; render adds 1 and subtracts 3 per
	 * frame while the wheels spin.
	 */
	float rotazione = 0.0f;
	float rotazione2 = 0.0f;
	/**
	 * lucchettoTolto turns true when the padlock is removed and gates both the spin in render and
	 * the button; rotazioneOK says whether the wheels are spinning.
	 */
	boolean rotazioneOK = false;
	boolean lucchettoTolto = false;

	public Scene39a() {
		super();
		init();
	}

	/**
	 * Resets the puzzle state; the constructor calls this, so a new instance starts locked with
	 * wheels at angle 0.
	 */
	public void init() {
		super.init();

		rotazione = 0.0f;
		rotazione2 = 0.0f;
		rotazioneOK = false;
		lucchettoTolto = false;
	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		if (manager != null)
			manager.update(delta);

		camera.update();
		batch.setProjectionMatrix(camera.combined);

		// Actor time is capped at 1/30 s, so a 0.1 s stall advances actions by only about 0.033 s;
		// the tween manager above gets the raw delta.
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
		batch.begin();
		stage.draw();
		batch.end();

		if (Gdx.input.isKeyPressed(Input.Keys.BACK))
			ScreenManager.getInstance().nextLevel(this, -1);

		// Before the padlock is gone neither branch runs and rotazioneOK stays false; afterwards
		// it is recomputed every frame and is false only while the tilt reads BASSO.
		if (decodificaMovimento() == BASSO && lucchettoTolto) {
			rotazioneOK = false;
		} else if (lucchettoTolto) {
			rotazioneOK = true;
		}

		// Steps are per frame, not scaled by delta: after 60 frames ruotaBig is at 60 degrees and
		// ruota at -180.
		if (lucchettoTolto && rotazioneOK) {
			rotazione += 1.0f;
			rotazione2 -= 3.0f;
			ruotaBig.setRotation(rotazione);
			ruota.setRotation(rotazione2);
		}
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
	public void resize(int width, int height) {
	}

	@Override
	public void show() {
		camera = new OrthographicCamera();
		camera.setToOrtho(false, 480, 800);

		stage = new Stage(new StretchViewport(480, 800));
		Gdx.input.setInputProcessor(stage);
		batch = new SpriteBatch();

		// Needs the stage created just above.
		SaccaSingleton.getInstance().initSacca(stage, this, NUM_SCENA);

		// ################# BACKGROUND ###############
		backgroundTexture = new Texture(Gdx.files.internal(PRE + "bg.jpg"));
		background = new Image(backgroundTexture);
		background.setPosition(0, 800 - background.getHeight());
		stage.addActor(background);

		// ################# PORTA #################
		portaTexture = new Texture(Gdx.files.internal(PRE + "porta.jpg"));

		// Cuts the door image's single row into left and right halves; a 240 px wide image gives
		// two 120 px leaves.
		portaTextureRegions = TextureRegion.split(portaTexture, portaTexture.getWidth() / 2,
				portaTexture.getHeight())[0];

		for (int i = 0; i < porta.length; i++) {
			porta[i] = new Image(new TextureRegionDrawable(portaTextureRegions[i]));

			if (i == 0) {
				porta[i].setPosition(119, 327);
				porta[i].setOrigin(0, 0);
			} else {
				// The right leaf sits flush against the left one (x 239 with a 120 px left leaf at
				// 119), and its origin is its bottom-right corner, mirroring the left leaf's
				// bottom-left origin so each leaf pivots on its outer edge.
				porta[i].setPosition(porta[i - 1].getX() + porta[i - 1].getWidth(), porta[i - 1].getY());
				porta[i].setOrigin(porta[1].getWidth(), 0);
			}
			stage.addActor(porta[i]);
		}

		ruotaTexture = new Texture(Gdx.files.internal(PRE + "ruota.png"));
		ruota = new Image(ruotaTexture);
		ruota.setPosition(132, 350);
		Common.centraOrigine(ruota);
		stage.addActor(ruota);

		ruotaBigTexture = new Texture(Gdx.files.internal(PRE + "ruotaBig.png"));
		ruotaBig = new Image(ruotaBigTexture);
		ruotaBig.setPosition(118, 385);
		Common.centraOrigine(ruotaBig);
		stage.addActor(ruotaBig);

		asciaTexture = new Texture(Gdx.files.internal(PRE + "ascia.png"));
		ascia = new Image(asciaTexture);
		ascia.setPosition(13, 213);
		Common.centraOrigine(ascia);
		stage.addActor(ascia);

		lucchettoTexture = new Texture(Gdx.files.internal(PRE + "lucchetto.png"));
		lucchetto = new Image(lucchettoTexture);
		lucchetto.setPosition(121, 391);
		Common.centraOrigine(lucchetto);
		stage.addActor(lucchetto);

		pulsanteTexture = new Texture(Gdx.files.internal(PRE + "pulsante.png"));
		pulsante = new Image(pulsanteTexture);
		pulsante.setPosition(400, 468);
		Common.centraOrigine(pulsante);
		stage.addActor(pulsante);

		// The axe is placed on the stage first, then handed to Common.inserisciInSacca with index
		// 0.
		Common.inserisciInSacca(ascia, 0);

		lucchetto.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Reacts only when getSelezionato(0) returns 2; the padlock is then hidden and
				// made untouchable so it cannot fire again, and lucchettoTolto lets render start
				// the wheels.
				if (SaccaSingleton.getInstance().getSelezionato(0) == 2) {
					SuoniSingleton.getInstance().playEplosione();
					lucchetto.setTouchable(Touchable.disabled);
					lucchetto.setVisible(false);

					lucchettoTolto = true;
				}
			}
		});

		pulsante.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Works only after the padlock is gone and while rotazioneOK is false, i.e. in a
				// frame where the tilt read BASSO; the listener removes itself so the door
				// animation starts once.
				if (lucchettoTolto && !rotazioneOK) {
					pulsante.removeListener(this);
					ruota.setVisible(false);
					ruotaBig.setVisible(false);

					SuoniSingleton.getInstance().playAperturaporta();

					// Both leaves tween together over 1.2 s; apriPorta runs from the callback when
					// the timeline completes.
					Timeline.createSequence().beginParallel()
							.push(Tween.to(porta[0], 3, 1.2f).target(0, 1).ease(Linear.INOUT))
							.push(Tween.to(porta[1], 3, 1.2f).target(0, 1).ease(Linear.INOUT)).end()
							.setCallback(new TweenCallback() {
								@Override
								public void onEvent(int type, BaseTween<?> source) {
									apriPorta();
								}
							}).start(manager);
				}
			}
		});

		// ################# FRECCIA INIZIO ##################
		frecciaTexture = new Texture(Gdx.files.internal("data/freccia.png"));
		freccia = new Image(frecciaTexture);
		freccia.setPosition(201, 417);
		Common.centraOrigine(freccia);

		Common.apriPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);
	}

	/**
	 * Adds the arrow at alpha 0 and tweens type 5 to 1 over 2 s, wires its click, then loops type
	 * 3 to (0.9, 0.9) and back to (1, 1) in 0.7 s steps, one cycle every 1.4 s, forever.
	 */
	private void apriPorta() {
		stage.addActor(freccia);
		freccia.setColor(1, 1, 1, 0);
		Timeline.createSequence().beginSequence().push(Tween.to(freccia, 5, 2f).target(1f).ease(Linear.INOUT)).end()
				.setCallback(new TweenCallback() {
					@Override
					public void onEvent(int type, BaseTween<?> source) {
					}
				}).start(manager);

		freccia.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Common.chiudiPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);
				// Removing the listener keeps a second click from repeating the door close and
				// scene change.
				freccia.removeListener(this);
				SuoniSingleton.getInstance().playPassi();
				ScreenManager.getInstance().nextLevel(Scene39a.this, NUM_SCENA + 1);

			}
		});

		float freccia_y = freccia.getY();
		Timeline.createSequence().beginSequence().push(Tween.to(freccia, 3, 0.7f).target(0.9f, 0.9f).ease(Linear.INOUT))
				.push(Tween.to(freccia, 3, 0.7f).target(1f, 1f).ease(Linear.INOUT)).end().repeat(Tween.INFINITY, 0)
				.start(manager);
	}

	/**
	 * Tests four X/Y targets in order: SINISTRA (-10, 0), CENTRO (0, 10), DESTRA (10, 0), BASSO
	 * (0, -10), each with tolleranza. The first pair where both axes pass wins, and NIENTE is
	 * returned when none does.
	 */
	private int decodificaMovimento() {
		// registro l'accelerometro sull'asse x e y per la decodifica in movimento
		float accelX = Common.getAccelerometerX();
		float accelY = Common.getAccelerometerY();

		return Common.inRange(-10, accelX, tolleranza) && Common.inRange(0, accelY, tolleranza) ? SINISTRA
				: Common.inRange(0, accelX, tolleranza) && Common.inRange(10, accelY, tolleranza) ? CENTRO
						: Common.inRange(10, accelX, tolleranza) && Common.inRange(0, accelY, tolleranza) ? DESTRA
								: Common.inRange(0, accelX, tolleranza) && Common.inRange(-10, accelY, tolleranza)
										? BASSO
										: NIENTE;
	}

	@Override
	public void dispose() {
		// Releases the parent's resources, then each texture, the stage and the batch created in
		// show.
		super.dispose();

		Common.dispose(portaTexture);
		Common.dispose(backgroundTexture);
		Common.dispose(frecciaTexture);
		Common.dispose(stage);
		Common.dispose(asciaTexture);
		Common.dispose(lucchettoTexture);
		Common.dispose(ruotaTexture);
		Common.dispose(ruotaBigTexture);
		Common.dispose(pulsanteTexture);
		Common.dispose(batch);
	}

}
