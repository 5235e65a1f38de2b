/*
 * Runs a puzzle screen in which three butterfly images each advance along a four-hop path, one hop
 * per touch, and the door opens once all three have finished. show builds the stage, splits the
 * door texture into two halves, starts a looping pulse timeline for each butterfly and hooks each
 * butterfly's touch to anima. anima moves a butterfly one step, tracked by sequenza and gated by
 * inAnimazione. The completion callback of each final hop calls checkFinito, which opens the door
 * and then runs apriPorta, whose arrow click calls nextLevel with NUM_SCENA + 1. Every tween runs
 * on the shared manager, which render updates each frame.
 */
package the.floor.escape.scene;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenPaths;
import aurelienribon.tweenengine.equations.Linear;
import aurelienribon.tweenengine.equations.Quad;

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
import com.badlogic.gdx.utils.viewport.StretchViewport;

import the.floor.escape.common.Common;
import the.floor.escape.common.SaccaSingleton;
import the.floor.escape.common.SuoniSingleton;

public class Scene14a extends GameScreen {

	int NUM_SCENA = 14;
	/**
	 * Asset folder for this screen, built from NUM_SCENA, so it resolves to data/scene14a/.
	 */
	String PRE = "data/scene" + NUM_SCENA + "a/";

	SpriteBatch batch;
	OrthographicCamera camera;
	Image background;
	Texture backgroundTexture;

	Texture portaTexture;
	TextureRegion portaTextureRegions[];
	Image porta[] = new Image[2];

	Image freccia;
	Texture frecciaTexture;

	Texture farfalleTexture[] = new Texture[3];
	Image farfalle[] = new Image[3];

	/**
	 * Stops on the path shared by all butterflies: index 0 is the start, indices 1 to 3 are
	 * reached by normal hops, and index 4 is the final point, which is used without the
	 * per-butterfly offset.
	 */
	int posizioniX[] = { 379, 198, 102, 382, 439 };
	int posizioniY[] = { 385, 324, 445, 712, 746 };

	// punti intermedi dei percorsi
	int interpolazioneX[] = { 261, 145, 2 };
	/**
	 * Waypoint k lies between stop k and stop k+1; only indices 0 to 2 are read, since the fourth
	 * hop has no waypoint.
	 */
	int interpolazioneY[] = { 479, 550, 735 };

	// garbuglio nei movimenti
	float deltaX[] = { 0, -100, -50 };
	/**
	 * Offset added to every stop and waypoint for butterfly i, so the three follow parallel paths
	 * and butterfly 0 takes the bare one. Example: butterfly 1 starts at (379 - 100, 385 + 50) =
	 * (279, 435).
	 */
	float deltaY[] = { 0, 50, -50 };

	/**
	 * sequenza[i] counts the hops done by butterfly i, from 0 to 4. inAnimazione[i] blocks touches
	 * during a normal hop, and fine lets the door open only once.
	 */
	int sequenza[] = new int[3];
	Timeline animazione[] = new Timeline[3];
	boolean inAnimazione[] = new boolean[3];
	boolean fine = false;

	public Scene14a() {
		init();
	}

	public void init() {
		super.init();
		fine = false;

	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		if (manager != null)
			manager.update(delta);

		camera.update();
		batch.setProjectionMatrix(camera.combined);

		// The stage advances by at most 1/30 s per frame, while the tween manager above receives
		// the raw delta.
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));

		batch.begin();
		stage.draw();
		batch.end();

		// Polled every frame, so this fires on each frame the key stays down.
		if (Gdx.input.isKeyPressed(Keys.BACK))
			ScreenManager.getInstance().nextLevel(this, -1);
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

		// sfondo
		backgroundTexture = new Texture(Gdx.files.internal(PRE + "bg.jpg"));
		background = new Image(backgroundTexture);
		background.setPosition(0, 800 - background.getHeight());
		stage.addActor(background);

		// porta apribile
		portaTexture = new Texture(Gdx.files.internal(PRE + "porta.jpg"));
		// Row 0 of a one-row, two-column split, which holds the left and right halves of the door
		// image at equal width.
		portaTextureRegions = TextureRegion.split(portaTexture,
				portaTexture.getWidth() / 2, portaTexture.getHeight())[0];

		for (int i = 0; i < porta.length; i++) {
			porta[i] = new Image(new TextureRegionDrawable(
					portaTextureRegions[i]));
			// The left half pivots on its left edge, and the right half, placed flush against it,
			// pivots on its right edge, so the tweens in checkFinito move each half about its
			// outer edge.
			if (i == 0) {
				porta[i].setPosition(119, 327);
				porta[i].setOrigin(0, 0);
			} else {
				porta[i].setPosition(porta[i - 1].getX()
						+ porta[i - 1].getWidth(), porta[i - 1].getY());

				porta[i].setOrigin(porta[1].getWidth(), 0);
			}
			stage.addActor(porta[i]);
		}

		// farfalle
		for (int i = 0; i < farfalle.length; i++) {
			final int indice = i;
			sequenza[i] = 0;
			inAnimazione[i] = false;

			farfalleTexture[i] = new Texture(Gdx.files.internal(PRE + "b" + i
					+ ".png"));
			farfalle[i] = new Image(farfalleTexture[i]);
			farfalle[i].setPosition(posizioniX[0] + deltaX[i], posizioniY[0]
					+ deltaY[i]);
			Common.centraOrigine(farfalle[i]);
			stage.addActor(farfalle[i]);
			// Endless two-step pulse for each butterfly, kept in animazione so that anima can kill
			// it before the final hop.
			animazione[i] = Timeline
					.createSequence()
					.beginSequence()
					.push(Tween.to(farfalle[i], 3, 0.5f).target(0.5f, 1f)
							.ease(Linear.INOUT))
					.push(Tween.to(farfalle[i], 3, 0.5f).target(1f, 1f)
							.ease(Linear.INOUT)).end().repeat(-1, 0f)
					.start(manager);

			farfalle[i].addListener(new ClickListener() {
				@Override
				public boolean touchDown(InputEvent event, float x, float y,
						int pointer, int button) {
					// indice is a final copy of i, so each listener acts on its own butterfly.
					anima(indice);
					return super.touchDown(event, x, y, pointer, button);
				}
			});
		}

		frecciaTexture = new Texture(Gdx.files.internal("data/freccia.png"));
		freccia = new Image(frecciaTexture);
		freccia.setPosition(201, 417);
		Common.centraOrigine(freccia);

		Common.apriPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);
	}

	/**
	 * Moves butterfly indice one hop, but only if it is idle and has hops left. Hops 0 to 2 run a
	 * 3 s catmull-rom path through one waypoint and hold inAnimazione until their callback clears
	 * it. Example: butterfly 1 at step 0 passes (261 - 100, 479 + 50) = (161, 529) and stops at
	 * (198 - 100, 324 + 50) = (98, 374).
	 */
	private void anima(final int indice) {
		if (!inAnimazione[indice] && sequenza[indice] < 4) {
			SuoniSingleton.getInstance().playSoffio();

			// The fourth hop never sets inAnimazione; raising sequenza to 4 below is what blocks
			// any further touches.
			if (sequenza[indice] == 3) {
				animazione[indice].kill();
				Tween.to(farfalle[indice], 1, 3.0f)
						.target(posizioniX[4], posizioniY[4])
						.ease(Quad.INOUT).path(TweenPaths.catmullRom)
						.setCallback(new TweenCallback() {

							@Override
							public void onEvent(int type, BaseTween<?> source) {
								// Each butterfly's final hop reports here, so the last one to
								// arrive is the call that finds every count at 4.
								checkFinito();
								Timeline.createSequence()
										.beginSequence()
										.push(Tween
												.to(farfalle[indice], 3, 0.5f)
												.target(0.8f, 0.8f)
												.ease(Linear.INOUT))
										.push(Tween
												.to(farfalle[indice], 3, 0.5f)
												.target(2f, 2f)
												.ease(Linear.INOUT))
										.push(Tween.to(farfalle[indice], 5, 1f)
												.target(0).ease(Linear.INOUT))
										.end().start(manager);
							}
						}).start(manager);
				sequenza[indice]++;

			} else {
				inAnimazione[indice] = true;
				Timeline.createSequence()
						.beginSequence()
						.push(Tween
								.to(farfalle[indice], 1, 3.0f)
								.waypoint(
										interpolazioneX[sequenza[indice]]
												+ deltaX[indice],
										interpolazioneY[sequenza[indice]]
												+ deltaY[indice])
								.target(
										posizioniX[sequenza[indice] + 1]
												+ deltaX[indice],
										posizioniY[sequenza[indice] + 1]
												+ deltaY[indice])
								.ease(Quad.INOUT).path(TweenPaths.catmullRom))
						.end().setCallback(new TweenCallback() {

							@Override
							public void onEvent(int type, BaseTween<?> source) {
								inAnimazione[indice] = false;

							}
						}).start(manager);
				sequenza[indice]++;
			}
		}
	}

	/**
	 * Opens the door only when every butterfly's count has reached 4, and the fine flag prevents a
	 * second opening if the check passes again.
	 */
	private void checkFinito() {
		boolean finito = true;
		for (int i = 0; i < sequenza.length; i++)
			if (sequenza[i] < 4)
				finito = false;

		if (finito && !fine) {
			fine = true;
			SuoniSingleton.getInstance().playAperturaporta();
			Timeline.createSequence()
					.beginParallel()
					.push(Tween.to(porta[0], 3, 1.2f).target(0, 1)
							.ease(Linear.INOUT))
					.push(Tween.to(porta[1], 3, 1.2f).target(0, 1)
							.ease(Linear.INOUT))
					.end().setCallback(new TweenCallback() {

						@Override
						public void onEvent(int type, BaseTween<?> source) {
							// The arrow appears only after both door halves finish their 1.2 s
							// tweens.
							apriPorta();

						}
					}).start(manager);
		}

	}

	/**
	 * Adds the arrow with alpha 0, tweens it with type 5 to 1 over 2 s, and starts an endless
	 * pulse. Its first click closes the door, removes its own listener and calls nextLevel with
	 * NUM_SCENA + 1.
	 */
	private void apriPorta() {
		stage.addActor(freccia);
		freccia.setColor(1, 1, 1, 0);
		Timeline.createSequence()
				.beginSequence()
				.push(Tween.to(freccia, 5, 2.0f).target(1f).ease(Linear.INOUT))
				.end().setCallback(new TweenCallback() {
					@Override
					public void onEvent(int type, BaseTween<?> source) {
					}
				}).start(manager);

		freccia.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Common.chiudiPortaInizale(stage, manager, NUM_SCENA,
						portaTextureRegions);
				// With the listener removed, later clicks on the arrow do nothing and cannot call
				// nextLevel again.
				freccia.removeListener(this);
				SuoniSingleton.getInstance().playPassi();
				ScreenManager.getInstance().nextLevel(Scene14a.this,
						NUM_SCENA + 1);
			}
		});

		freccia.getY();
		Timeline.createSequence()
				.beginSequence()
				.push(Tween.to(freccia, 3, 0.7f).target(0.9f, 0.9f)
						.ease(Linear.INOUT))
				.push(Tween.to(freccia, 3, 0.7f).target(1f, 1f)
						.ease(Linear.INOUT)).end().repeat(-1, 0f).start(manager);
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
		// Frees the textures, stage and batch created in show, including all three butterfly
		// textures.
		super.dispose();
		Common.dispose(portaTexture);
		Common.dispose(backgroundTexture);
		Common.dispose(frecciaTexture);
		Common.dispose(stage);
		for (int i = 0; i < farfalleTexture.length; i++) {
			Common.dispose(farfalleTexture[i]);
		}
		Common.dispose(batch);
	}

}
