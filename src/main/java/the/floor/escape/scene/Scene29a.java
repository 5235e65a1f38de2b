/*
 * Runs a puzzle screen where eight images must be clicked in a fixed order to open a door drawn as
 * two images. show builds the stage, the door images, the eight clickable images and a signal
 * image. A libGDX Timer swaps the signal's frame once a second, following listaAnimazioni. render
 * advances the shared tween manager and the stage on every frame. Each click is checked against
 * soluzione through the sequenza counter. A full match removes the signal, stops the timer and
 * tweens both door images, and the tween's callback calls apriPorta, which shows an arrow leading
 * to scene 30.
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
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.Timer.Task;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import the.floor.escape.common.Common;
import the.floor.escape.common.SaccaSingleton;
import the.floor.escape.common.SuoniSingleton;

public class Scene29a extends GameScreen {

	OrthographicCamera camera;
	SpriteBatch batch;
	Image background, freccia;
	Image segnale;
	/**
	 * Two door images placed side by side; index 0 is the left one.
	 */
	Image[] porta = new Image[2];
	/**
	 * Eight clickable images: indices 0 to 3 use the r.png frames and 4 to 7 use the b.png frames.
	 */
	Image[] quadro = new Image[8];

	Texture backgroundTexture, frecciaTexture, semiTexture;
	Texture portaTexture, quadroRTexture, quadroBTexture;
	TextureRegion[] portaTextureRegions, semiTextureRegions;
	TextureRegion[] quadroRTextureRegions, quadroBTextureRegions;

	int NUM_SCENA = 29;
	String PRE = "data/scene" + NUM_SCENA + "a/";
	/**
	 * Positions per quadro index: 0 to 3 form a column at x 11 and 4 to 7 a column at x 390, each
	 * running from y 608 down to 345.
	 */
	float[] xQuadro = { 11, 11, 11, 11, 390, 390, 390, 390 };
	float[] yQuadro = { 608, 520, 433, 345, 608, 520, 433, 345 };

	/**
	 * Number of consecutive correct clicks so far; it reaches soluzione.length (8) when the puzzle
	 * is solved.
	 */
	int sequenza = 0;
	int[] soluzione;
	int[] listaAnimazioni;
	int indiceAnimazione;
	Timer timer;

	public Scene29a() {
		// Required click order by quadro index; the first entry, 5, is the image at (390, 520).
		soluzione = new int[] { 5, 6, 7, 4, 1, 0, 2, 3 };
		// Frame indices into semiTextureRegions, which has six frames, so each entry must be
		// between 0 and 5.
		listaAnimazioni = new int[] { 4, 3, 1, 2, 0, 5, 3, 0, 1, 2 };
		indiceAnimazione = 0;

		init();

		if (timer != null) {
			timer.stop();
			timer.clear();
		}
	}

	@Override
	public void init() {
		super.init();
		Common.dispose(timer);
		// Resets puzzle progress and the signal's frame position, so each init starts the scene
		// from zero.
		sequenza = 0;
		indiceAnimazione = 0;
	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		if (manager != null)
			manager.update(delta);

		camera.update();
		batch.setProjectionMatrix(camera.combined);

		// Caps the stage's step at 1/30 s so a long frame cannot make actors jump; the tween
		// manager above still gets the raw delta.
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));

		batch.begin();
		stage.draw();
		batch.end();

		// Back key stops the signal timer before leaving with level -1, so its task no longer
		// runs.
		if (Gdx.input.isKeyPressed(Keys.BACK)) {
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

		SaccaSingleton.getInstance().initSacca(stage, this, NUM_SCENA);

		// SFONDO
		backgroundTexture = new Texture(Gdx.files.internal(PRE + "bg.jpg"));
		background = new Image(backgroundTexture);
		background.setPosition(0, 800 - background.getHeight());
		stage.addActor(background);

		portaTexture = new Texture(Gdx.files.internal(PRE + "porta.jpg"));
		// Splits the door texture into two equal halves; [0] takes the only row.
		portaTextureRegions = TextureRegion.split(portaTexture,
				portaTexture.getWidth() / 2, portaTexture.getHeight())[0];
		for (int i = 0; i < porta.length; i++) {
			porta[i] = new Image(new TextureRegionDrawable(
					portaTextureRegions[i]));
			if (i == 0) {
				// The left image pivots on its bottom-left corner and the right image on its
				// bottom-right corner, so a type-3 tween pivots each one on its outer edge.
				porta[i].setPosition(119, 327);
				porta[i].setOrigin(0, 0);
			} else {
				porta[i].setPosition(
						porta[i - 1].getX() + porta[i - 1].getWidth(),
						porta[i - 1].getY());
				porta[i].setOrigin(porta[1].getWidth(), 0);
			}
			stage.addActor(porta[i]);
		}

		quadroRTexture = new Texture(Gdx.files.internal(PRE + "r.png"));
		quadroRTextureRegions = TextureRegion.split(quadroRTexture,
				quadroRTexture.getWidth() / 4, quadroRTexture.getHeight())[0];

		quadroBTexture = new Texture(Gdx.files.internal(PRE + "b.png"));
		quadroBTextureRegions = TextureRegion.split(quadroBTexture,
				quadroBTexture.getWidth() / 4, quadroBTexture.getHeight())[0];

		for (int i = 0; i < quadro.length; i++) {
			// Copies the loop index into a final local so each listener keeps its own image index.
			final int indice = i;

			if (i < 4) {
				quadro[i] = new Image(new TextureRegionDrawable(
						quadroRTextureRegions[i]));
			} else {
				quadro[i] = new Image(new TextureRegionDrawable(
						quadroBTextureRegions[i - 4]));
			}
			quadro[i].setPosition(xQuadro[i], yQuadro[i]);
			Common.centraOrigine(quadro[i]);
			stage.addActor(quadro[i]);

			quadro[i].addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					SuoniSingleton.getInstance().playClick2();

					// Click feedback: tweens the two type-3 values to 0.9, 0.9 over 0.2 s, then
					// back to 1, 1.
					Timeline
							.createSequence()
							.beginSequence()
							.push(
									Tween.to(quadro[indice], 3, 0.2f)
											.target(0.9f, 0.9f).ease(
													Linear.INOUT))
							.push(
									Tween.to(quadro[indice], 3, 0.2f)
											.target(1f, 1f)
											.ease(Linear.INOUT)).end().start(
									manager);

					// Once the sequence is complete, further clicks only play the feedback tween.
					if (sequenza < soluzione.length) {
						if (soluzione[sequenza] == indice) {
							sequenza++;
						} else if (soluzione[0] == indice) {
							sequenza = 1;
						} else {
							sequenza = 0;
						}

						// Puzzle solved: removes the signal and stops its timer so the timer no
						// longer redraws it.
						if (sequenza == soluzione.length) {
							segnale.remove();

							if (timer != null) {
								timer.stop();
								timer.clear();
							}

							// OPEN DOOR
							SuoniSingleton.getInstance().playAperturaporta();
							// Both door images tween in parallel to (0, 1) over 1.2 s; apriPorta
							// runs only when both have finished.
							Timeline
									.createSequence()
									.beginParallel()
									.push(
											Tween.to(porta[0], 3, 1.2f)
													.target(0, 1).ease(
															Linear.INOUT))
									.push(
											Tween.to(porta[1], 3, 1.2f).target(
													0, 1).ease(Linear.INOUT))
									.end()
									.setCallback(new TweenCallback() {
										public void onEvent(int type,
												BaseTween<?> source) {
											apriPorta();
										}
									}).start(manager);
						}
					}
				}
			});
		}

		// SEGNALE LUMINOSO
		semiTexture = new Texture(Gdx.files.internal(PRE + "semi.png"));
		// Splits the signal texture into six equal frames in one row.
		semiTextureRegions = TextureRegion.split(semiTexture, semiTexture
				.getWidth() / 6, semiTexture.getHeight())[0];
		segnale = new Image(new TextureRegionDrawable(
				semiTextureRegions[listaAnimazioni[0]]));
		segnale.setPosition(166, 417);
		Common.centraOrigine(segnale);
		stage.addActor(segnale);

		timer = new Timer();
		// Starts at once and fires every second. Each tick shows the next frame in
		// listaAnimazioni. After the tenth frame, one tick hides the image and resets the index,
		// so a cycle lasts 11 seconds.
		timer.scheduleTask(new Task() {

			@Override
			public void run() {
				if (indiceAnimazione == listaAnimazioni.length) {
					indiceAnimazione = 0;
					segnale.setVisible(false);
				} else {
					segnale.setVisible(true);
					segnale.setDrawable(new TextureRegionDrawable(
							semiTextureRegions[listaAnimazioni[indiceAnimazione]]));
					indiceAnimazione++;
				}
			}
		}, 0, 1f, 99999);

		// FRECCIA
		frecciaTexture = new Texture(Gdx.files.internal("data/freccia.png"));
		// The arrow is set up here but is added to the stage only by apriPorta.
		freccia = new Image(frecciaTexture);
		freccia.setPosition(201, 417);
		Common.centraOrigine(freccia);

		Common.apriPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);
	}

	/**
	 * Runs after the door has opened. It adds the arrow to the stage at zero alpha, fades it in
	 * with a type-5 tween to 1 over 2 s, makes it clickable and loops a pulse tween.
	 */
	private void apriPorta() {
		stage.addActor(freccia);
		freccia.setColor(1f, 1f, 1f, 0f);

		Timeline.createSequence().beginSequence().push(
				Tween.to(freccia, 5, 2f).target(1f).ease(Linear.INOUT)).end()
				.setCallback(new TweenCallback() {
					public void onEvent(int type, BaseTween<?> source) {

					}
				}).start(manager);

		// The listener removes itself, so a second click cannot start the level change again. It
		// then goes to scene NUM_SCENA + 1, which is 30.
		freccia.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Common.chiudiPortaInizale(stage, manager, NUM_SCENA,
						portaTextureRegions);
				freccia.removeListener(this);

				SuoniSingleton.getInstance().playPassi();
				ScreenManager.getInstance()
						.nextLevel(Scene29a.this, NUM_SCENA + 1);
			}
		});

		// Repeat count -1 loops the pulse with no end and no delay between cycles.
		Timeline.createSequence().beginSequence().push(
				Tween.to(freccia, 3, 0.7f).target(0.9f, 0.9f).ease(Linear.INOUT))
				.push(
						Tween.to(freccia, 3, 0.7f).target(1f, 1f).ease(
								Linear.INOUT)).end().repeat(-1, 0f)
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

	/**
	 * Frees the textures, stage, timer and batch that show created.
	 */
	@Override
	public void dispose() {
		super.dispose();

		Common.dispose(portaTexture);
		Common.dispose(backgroundTexture);
		Common.dispose(frecciaTexture);
		Common.dispose(stage);
		Common.dispose(quadroRTexture);
		Common.dispose(quadroBTexture);
		Common.dispose(semiTexture);
		Common.dispose(timer);
		Common.dispose(batch);
	}
}
