/*
 * Runs a tilt-and-dial puzzle on a 480×800 stage. The accelerometer rolls a wheel sprite left and
 * right, and its x position picks which of five hint frames is shown, while ten tappable rings
 * each cycle through eight frames. show builds every actor and must run before render, which reads
 * camera, ball and indizio each frame. When all ten ring states equal soluzione, checkFinito
 * tweens the puzzle actors away one by one and swings the two door halves. apriPorta then shows a
 * pulsing arrow whose tap calls nextLevel with NUM_SCENA + 1, and every timeline runs on the
 * inherited manager that render advances.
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

public class Scene61a extends GameScreen {
	int NUM_SCENA = 61;
	SpriteBatch batch;
	/**
	 * NUM_SCENA is declared above and initialised first, so this resolves to "data/scene61a/"
	 * before any texture is loaded.
	 */
	String PRE = "data/scene" + NUM_SCENA + "a/";
	OrthographicCamera camera;
	Texture portaTexture;
	TextureRegion portaTextureRegions[];
	Texture backgroundTexture;
	Image background;
	Texture frecciaTexture;
	Image freccia;
	Image porta[] = new Image[2];
	Image indizio;
	Texture indizioTexture;
	TextureRegion indizioTextureRegions[];
	Image corona[] = new Image[10];
	Texture coronaTexture;
	TextureRegion coronaTextureRegions[];
	/**
	 * Indices 0-4 form the top row at y 563 and indices 5-9 the bottom row at y 351, sharing the
	 * same five x values.
	 */
	float xPos[] = new float[] { 16, 94, 197, 299, 378, 16, 94, 197, 299, 378 };
	float yPos[] = new float[] { 563, 563, 563, 563, 563, 351, 351, 351, 351, 351 };
	/**
	 * Running angle of the wheel, built up from horizontal movement in render and reset by init.
	 */
	float rotazione = 0;
	Texture barraTexture;
	Image barra;
	/**
	 * Starts at 193, the wheel's starting x in show, so the first frame's delta comes only from
	 * tilt.
	 */
	float lastX = 193;
	Texture ruotaTexture;
	Image ball;
	/**
	 * Current frame index (0-7) of each ring, compared element by element with soluzione.
	 */
	int situazione[] = new int[10];
	int soluzione[] = new int[] { 5, 3, 7, 4, 1, 1, 6, 5, 3, 2 };
	/**
	 * Descending x thresholds that split the wheel's travel into five hint zones.
	 */
	float posizioni[] = new float[] { 334, 241, 141, 47 };

	public Scene61a() {
		init();
	}

	@Override
	public void init() {
		super.init();
		// Resetting here as well as in the field initialisers keeps the wheel's angle and last x
		// consistent whenever init is called again.
		rotazione = 0;
		lastX = 193;
	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		if (manager != null)
			manager.update(delta);

		camera.update();

		batch.setProjectionMatrix(camera.combined);
		// Caps the actor step at 1/30 s, so a long frame cannot make actions jump ahead.
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
		batch.begin();
		stage.draw();
		batch.end();

		// Tilt moves the wheel opposite to the accelerometer x reading, scaled by a quarter, e.g.
		// x 193 with a reading of 8 gives 191; the result is then clamped to [-40, 413].
		float nuovoX = ball.getX() - Common.getAccelerometerX() / 4;
		if (nuovoX > 413) {
			nuovoX = 413;
		}
		if (nuovoX < -40) {
			nuovoX = -40;
		}

		float deltaX = nuovoX - lastX;

		// Subtracting the movement makes the wheel turn against its direction of travel; moving
		// from 193 to 191 adds 2 to rotazione, drawn as 4 degrees.
		rotazione -= deltaX;

		ball.setRotation(rotazione * 2);

		lastX = nuovoX;
		ball.setPosition(nuovoX, ball.getY());

		// Thresholds are tested from largest to smallest, so x 200 fails 334 and 241 but passes
		// 141 and shows frame 3; at or below 47 it falls to frame 5.
		if (nuovoX > posizioni[0]) {
			indizio.setDrawable(new TextureRegionDrawable(indizioTextureRegions[1]));
		} else if (nuovoX > posizioni[1]) {
			indizio.setDrawable(new TextureRegionDrawable(indizioTextureRegions[2]));
		} else if (nuovoX > posizioni[2]) {
			indizio.setDrawable(new TextureRegionDrawable(indizioTextureRegions[3]));
		} else if (nuovoX > posizioni[3]) {
			indizio.setDrawable(new TextureRegionDrawable(indizioTextureRegions[4]));
		} else {
			indizio.setDrawable(new TextureRegionDrawable(indizioTextureRegions[5]));
		}

		// The back key calls nextLevel with -1 instead of a scene number.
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
		// Aligns the background's top edge with the top of the 800-unit-high view, whatever its
		// height.
		background.setPosition(0, 800 - background.getHeight());
		stage.addActor(background);

		portaTexture = new Texture(Gdx.files.internal(PRE + "porta.jpg"));
		// Row 0 of the split gives two equal halves, left then right, one for each door image.
		portaTextureRegions = TextureRegion.split(portaTexture, portaTexture.getWidth() / 2, portaTexture.getHeight())[0];

		for (int i = 0; i < porta.length; i++) {
			porta[i] = new Image(new TextureRegionDrawable(portaTextureRegions[i]));
			if (i == 0) {
				porta[i].setPosition(119, 327);
				// The left half pivots on its bottom-left corner and the right half on its
				// bottom-right corner, so transforms turn each half about its outer edge.
				porta[i].setOrigin(0, 0);
			} else {
				// The right half is placed flush against the left half's right edge, at the same
				// height.
				porta[i].setPosition(porta[i - 1].getX() + porta[i - 1].getWidth(), porta[i - 1].getY());
				porta[i].setOrigin(porta[1].getWidth(), 0);
			}
			stage.addActor(porta[i]);
		}
		barraTexture = new Texture(Gdx.files.internal(PRE + "barra.png"));
		barra = new Image(barraTexture);
		barra.setPosition(6, 485);
		Common.centraOrigine(barra);
		stage.addActor(barra);
		ruotaTexture = new Texture(Gdx.files.internal(PRE + "ruota.png"));
		ball = new Image(ruotaTexture);
		ball.setPosition(193, 443);
		Common.centraOrigine(ball);
		stage.addActor(ball);
		indizioTexture = new Texture(Gdx.files.internal(PRE + "indizio.png"));
		// Six frames: frame 0 is shown until the first render, which then always picks one of
		// frames 1-5.
		indizioTextureRegions = TextureRegion.split(indizioTexture, indizioTexture.getWidth() / 6, indizioTexture.getHeight())[0];
		indizio = new Image(new TextureRegionDrawable(indizioTextureRegions[0]));
		indizio.setPosition(74, 179);
		Common.centraOrigine(indizio);
		stage.addActor(indizio);

		coronaTexture = new Texture(Gdx.files.internal(PRE + "corona.png"));
		// Eight frames, matching the modulo 8 used when a ring is tapped.
		coronaTextureRegions = TextureRegion.split(coronaTexture, coronaTexture.getWidth() / 8, coronaTexture.getHeight())[0];

		for (int i = 0; i < corona.length; i++) {
			// Copied into a final local so each listener keeps its own ring index.
			final int indice = i;
			situazione[i] = 0;
			corona[i] = new Image(new TextureRegionDrawable(coronaTextureRegions[0]));
			// The bottom-row rings are drawn upside down.
			if (i > 4) {
				corona[i].setRotation(180);
			}
			corona[i].setPosition(xPos[i], yPos[i]);
			Common.centraOrigine(corona[i]);

			stage.addActor(corona[i]);

			corona[i].addListener(new ClickListener() {

				@Override
				public void clicked(InputEvent event, float x, float y) {
					SuoniSingleton.getInstance().playClick2();

					// Each tap advances the ring one frame and wraps 7 back to 0, so a ring can
					// need up to seven taps to reach its target.
					situazione[indice] = (situazione[indice] + 1) % 8;

					corona[indice].setDrawable(new TextureRegionDrawable(coronaTextureRegions[situazione[indice]]));
					// Checked after every tap, so the puzzle finishes on the tap that sets the
					// last matching ring.
					checkFinito();
				}
			});
		}
		// The arrow is created here but only added to the stage by apriPorta once the doors have
		// moved.
		frecciaTexture = new Texture(Gdx.files.internal("data/freccia.png"));
		freccia = new Image(frecciaTexture);
		freccia.setPosition(201, 417);
		Common.centraOrigine(freccia);

		// Called after every actor is added and with the door regions split above.
		Common.apriPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);
	}

	private void checkFinito() {
		boolean finito = true;
		for (int i = 0; i < situazione.length; i++) {
			if (situazione[i] != soluzione[i]) {
				finito = false;
			}
		}
		if (finito) {
			// Disabling the rings stops further taps from changing states while the finishing
			// animation runs.
			for (int i = 0; i < corona.length; i++) {
				corona[i].setTouchable(Touchable.disabled);
			}
			SuoniSingleton.getInstance().playCampanelle();

			// Thirteen 0.3 s tweens in sequence (ten rings, then wheel, bar and hint) last 3.9 s
			// before the door callback runs.
			Timeline t = Timeline.createSequence();
			t.beginSequence();
			for (int i = 0; i < corona.length; i++)
				t.push(Tween.to(corona[i], 5, 0.3f).target(0).ease(Linear.INOUT));
			t.push(Tween.to(ball, 5, 0.3f).target(0).ease(Linear.INOUT)).push(Tween.to(barra, 5, 0.3f).target(0).ease(Linear.INOUT)).push(Tween.to(indizio, 5, 0.3f).target(0).ease(Linear.INOUT));
			t.end().setCallback(new TweenCallback() {

				@Override
				public void onEvent(int type, BaseTween<?> source) {

					SuoniSingleton.getInstance().playAperturaporta();

					Timeline t = Timeline.createSequence();

					// Both door halves move together for 1.2 s, and only after that does apriPorta
					// run.
					t.beginParallel().push(Tween.to(porta[0], 3, 1.2f).target(0, 1).ease(Linear.INOUT)).push(Tween.to(porta[1], 3, 1.2f).target(0, 1).ease(Linear.INOUT)).end().setCallback(new TweenCallback() {

						@Override
						public void onEvent(int type, BaseTween<?> source) {
							apriPorta();
						}
					});
					t.start(manager);
				}
			});
			t.start(manager);
		}
	}

	private void apriPorta() {

		stage.addActor(freccia);

		// The arrow's alpha is set to 0 first, so the tween that follows brings it in from
		// invisible over 2 s.
		freccia.setColor(1, 1, 1, 0);

		Timeline t = Timeline.createSequence();

		t.beginSequence().push(Tween.to(freccia, 5, 2).target(1).ease(Linear.INOUT)).end().setCallback(new TweenCallback() {

			@Override
			public void onEvent(int type, BaseTween<?> source) {
			}
		});

		t.start(manager);

		freccia.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				Common.chiudiPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);
				// Removing the listener on the first tap keeps a second tap from calling nextLevel
				// again.
				freccia.removeListener(this);
				SuoniSingleton.getInstance().playPassi();
				ScreenManager.getInstance().nextLevel(Scene61a.this, NUM_SCENA + 1);
			}
		});

		freccia.getY();

		// A 1.4 s pulse down to 0.9 and back to 1, set by repeat(-1, 0) to loop with no end and no
		// delay.
		Timeline.createSequence().beginSequence().push(Tween.to(freccia, 3, 0.7f).target(0.9f, 0.9f).ease(Linear.INOUT)).push(Tween.to(freccia, 3, 0.7f).target(1, 1).ease(Linear.INOUT)).end().repeat(-1, 0).start(manager);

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
		// Releases every texture, the stage and the batch that show created.
		super.dispose();
		Common.dispose(portaTexture);
		Common.dispose(backgroundTexture);
		Common.dispose(frecciaTexture);
		Common.dispose(stage);
		Common.dispose(barraTexture);
		Common.dispose(ruotaTexture);
		Common.dispose(coronaTexture);
		Common.dispose(indizioTexture);
		Common.dispose(batch);

	}

}
