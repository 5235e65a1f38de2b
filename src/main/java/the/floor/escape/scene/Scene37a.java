/*
 * Runs a memory puzzle on a 3×3 grid of tiles. mostraSequenza reorders the tile order in soluzione
 * through Common.shuffleArray, and a libGDX Timer then reveals the nine tiles one by one, each
 * with the digit for its step, before flipping them back and unlocking them. Each tile's click
 * listener compares the tapped tile with soluzione[sequenza]: a wrong tap replays a fresh reveal,
 * and nine right taps run the door tweens, whose callback apriPorta shows the arrow to the next
 * scene. contatoreVisualizzazioni is shared by the timer task and the listeners, and taps count
 * only once it reaches 9. show() builds every actor and must run before render().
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
import com.badlogic.gdx.utils.Timer.Task;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import the.floor.escape.common.Common;
import the.floor.escape.common.SaccaSingleton;
import the.floor.escape.common.SuoniSingleton;

public class Scene37a extends GameScreen {

	int NUM_SCENA = 37;

	String PRE = "data/scene" + NUM_SCENA + "a/";

	Texture backgroundTexture;

	Image background;

	SpriteBatch batch;

	OrthographicCamera camera;

	/**
	 * The two halves of porta.jpg, placed side by side to form the door.
	 */
	Image porta[] = new Image[2];

	Texture portaTexture;

	TextureRegion[] portaTextureRegions;

	Image flip[] = new Image[9];

	Texture flipTexture;

	TextureRegion[] flipTextureRegions;

	Image numeri[] = new Image[9];
	Texture numeriTexture;
	TextureRegion[] numeriTextureRegions;

	/**
	 * The order of tile indices the player must tap. It starts as the identity order and is
	 * reordered on every call to mostraSequenza.
	 */
	int soluzione[] = new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8 };

	Timer timer;

	/**
	 * Tile corners are indexed row by row: index i is in column i % 3 (x 119, 201, 282) and row i
	 * / 3 (y 545, 437, 331), so index 4 sits at (201, 437).
	 */
	float xFlip[] = new float[] { 119, 201, 282, 119, 201, 282, 119, 201, 282 };
	float yFlip[] = new float[] { 545, 545, 545, 437, 437, 437, 331, 331, 331 };

	/**
	 * The offset from a tile's corner to its digit, so the digit on tile 4 is placed at (214,
	 * 464).
	 */
	float deltaNumX = 13;
	float deltaNumY = 27;

	Image freccia;
	Texture frecciaTexture;

	/**
	 * The number of reveal steps done so far, from 0 to 9. Click listeners ignore taps until it
	 * equals 9.
	 */
	int contatoreVisualizzazioni = 0;

	/**
	 * The number of tiles tapped correctly in the current attempt, used as the index into
	 * soluzione.
	 */
	int sequenza = 0;

	float durataVisualizzazione = 0.5f;

	public Scene37a() {
		init();
	}

	@Override
	public void init() {
		super.init();
		contatoreVisualizzazioni = 0;
		sequenza = 0;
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
		// Caps the actor step at 1/30 s so that a long frame does not make running actions jump.
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
		batch.begin();
		stage.draw();
		batch.end();
		// The back key disposes the reveal timer and leaves with level -1.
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
		// Scene coordinates are a virtual 480×800 area stretched to the screen, matching the
		// camera above.
		stage = new Stage(new StretchViewport(480, 800));
		Gdx.input.setInputProcessor(stage);
		batch = new SpriteBatch();

		SaccaSingleton.getInstance().initSacca(stage, this, NUM_SCENA);

		backgroundTexture = new Texture(Gdx.files.internal(PRE + "bg.jpg"));
		background = new Image(backgroundTexture);
		background.setPosition(0, 800 - background.getHeight());
		stage.addActor(background);

		portaTexture = new Texture(Gdx.files.internal(PRE + "porta.jpg"));
		// split(...)[0] takes the single row of a two-column grid, so region 0 is the left half
		// and region 1 is the right half.
		portaTextureRegions = TextureRegion.split(portaTexture, portaTexture.getWidth() / 2, portaTexture.getHeight())[0];
		for (int i = 0; i < porta.length; i++) {
			porta[i] = new Image(new TextureRegionDrawable(portaTextureRegions[i]));
			if (i == 0) {
				porta[i].setPosition(119, 327);
				porta[i].setOrigin(0, 0);
			} else {
				// The right half sits flush against the left one. Its origin is at its right edge,
				// while the left half's origin is at its left edge, so the door tweens in the
				// solve step work from the outer edges of the pair.
				porta[i].setPosition(porta[i - 1].getX() + porta[i - 1].getWidth(), porta[i - 1].getY());
				porta[i].setOrigin(porta[1].getWidth(), 0);
			}
			stage.addActor(porta[i]);
		}

		flipTexture = new Texture(Gdx.files.internal(PRE + "flip.png"));
		flipTextureRegions = TextureRegion.split(flipTexture, flipTexture.getWidth() / 2, flipTexture.getHeight())[0];
		for (int i = 0; i < flip.length; i++) {
			// The listener captures this copy because the loop variable i is not effectively
			// final.
			final int indice = i;
			flip[i] = new Image(new TextureRegionDrawable(flipTextureRegions[0]));
			flip[i].setPosition(xFlip[i], yFlip[i]);
			Common.centraOrigine(flip[i]);
			stage.addActor(flip[i]);
			flip[i].addListener(new ClickListener() {

				@Override
				public void clicked(InputEvent event, float x, float y) {

					// Taps made while the reveal is still running (counter below 9) are ignored.
					if (contatoreVisualizzazioni != 9) {
						return;
					}

					// Locking the tapped tile stops it from being counted twice in the same
					// attempt.
					flip[indice].setTouchable(Touchable.disabled);

					numeri[indice].setVisible(true);

					flip[indice].setDrawable(new TextureRegionDrawable(flipTextureRegions[1]));

					// On a wrong tap, every tile stays locked until the final timer run of the new
					// reveal unlocks them. The tapped digit is tweened to 1.5 and back to 1 over 1
					// s, and only then does the callback start the new reveal.
					if (soluzione[sequenza] != indice) {
						for (int i = 0; i < flip.length; i++) {
							flip[i].setTouchable(Touchable.disabled);
						}
						SuoniSingleton.getInstance().playErrore();

						Timeline.createSequence()//
								.beginSequence()//
								.push(Tween.to(numeri[indice], 3, 0.5f).target(1.5f, 1.5f).ease(Linear.INOUT))//
								.push(Tween.to(numeri[indice], 3, 0.5f).target(1f, 1f).ease(Linear.INOUT))//
								.end()//
								.setCallback(new TweenCallback() {
									@Override
									public void onEvent(int type, BaseTween<?> source) {
										mostraSequenza();
									}
								})//
								.start(manager);

						// The next attempt starts again from the first step of the newly reordered
						// soluzione.
						sequenza = 0;

					} else {
						SuoniSingleton.getInstance().playClick1();
						// For example, if soluzione begins {4, 0, …}, the first tap must hit tile
						// 4, and then sequenza 1 expects tile 0.
						sequenza++;
					}

					// Once all nine are matched, the grid is hidden and locked, and the two door
					// tweens run in parallel for 1.2 s before apriPorta is called.
					if (sequenza == 9) {
						for (int i = 0; i < flip.length; i++) {
							flip[i].setVisible(false);
							flip[i].setTouchable(Touchable.disabled);
							numeri[i].setVisible(false);
						}
						SuoniSingleton.getInstance().playAperturaporta();
						Timeline.createSequence()//
								.beginParallel()//
								.push(Tween.to(porta[0], 3, 1.2f).target(0, 1).ease(Linear.INOUT))//
								.push(Tween.to(porta[1], 3, 1.2f).target(0, 1).ease(Linear.INOUT))//
								.end()//
								.setCallback(new TweenCallback() {
									@Override
									public void onEvent(int type, BaseTween<?> source) {
										apriPorta();
									}
								})//
								.start(manager);
					}
				}
			});
		}

		numeriTexture = new Texture(Gdx.files.internal(PRE + "number.png"));
		// The digit strip is split into nine equal columns, and region k is the image shown for
		// reveal step k.
		numeriTextureRegions = TextureRegion.split(numeriTexture, numeriTexture.getWidth() / 9, numeriTexture.getHeight())[0];
		for (int i = 0; i < numeri.length; i++) {
			numeri[i] = new Image(new TextureRegionDrawable(numeriTextureRegions[i]));
			numeri[i].setPosition(xFlip[i] + deltaNumX, yFlip[i] + deltaNumY);
			Common.centraOrigine(numeri[i]);
			stage.addActor(numeri[i]);
			numeri[i].setTouchable(Touchable.disabled);
			numeri[i].setVisible(false);
		}

		// This call must come after the numeri loop, because mostraSequenza hides every number
		// straight away.
		mostraSequenza();

		frecciaTexture = new Texture(Gdx.files.internal("data/freccia.png"));
		freccia = new Image(frecciaTexture);
		freccia.setPosition(201, 417);
		Common.centraOrigine(freccia);

		Common.apriPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);
	}

	/**
	 * Resets every tile to region 0, reorders soluzione and schedules a task with delay 0,
	 * interval durataVisualizzazione and repeat count 9, which libGDX runs 10 times. Runs 1–9 each
	 * uncover one tile, and the 10th run (counter 9, at 4.5 s) restores the faces and enables
	 * taps.
	 */
	private void mostraSequenza() {

		contatoreVisualizzazioni = 0;

		for (int i = 0; i < flip.length; i++) {
			flip[i].setDrawable(new TextureRegionDrawable(flipTextureRegions[0]));
			numeri[i].setVisible(false);
		}

		Common.shuffleArray(soluzione);

		timer = new Timer();
		timer.scheduleTask(new Task() {

			@Override
			public void run() {
				if (contatoreVisualizzazioni == 9) {
					for (int i = 0; i < flip.length; i++) {
						flip[i].setDrawable(new TextureRegionDrawable(flipTextureRegions[0]));
						numeri[i].setVisible(false);
						flip[i].setTouchable(Touchable.enabled);
					}
					return;
				}

				SuoniSingleton.getInstance().playClick2();

				// Step k uncovers tile soluzione[k] with digit image k. For example, with
				// soluzione[0] = 6 the bottom-left tile shows the first digit.
				int indice = soluzione[contatoreVisualizzazioni];
				numeri[indice].setDrawable(new TextureRegionDrawable(numeriTextureRegions[contatoreVisualizzazioni]));
				numeri[indice].setVisible(true);

				flip[indice].setDrawable(new TextureRegionDrawable(flipTextureRegions[1]));

				contatoreVisualizzazioni++;

			}
		}, 0, durataVisualizzazione, 9);

	}

	/**
	 * Adds the arrow at alpha 0 and runs a 2 s tween of type 5 to 1. It then hooks the tap that
	 * moves to the next scene and starts an endless pulse.
	 */
	private void apriPorta() {
		stage.addActor(freccia);
		freccia.setColor(1, 1, 1, 0);

		Timeline.createSequence()//
				.beginSequence()
				.push(Tween.to(freccia, 5, 2f)//
						.target(1)//
						.ease(Linear.INOUT))//

				.end()//
				.setCallback(new TweenCallback() {
					@Override
					public void onEvent(int type, BaseTween<?> source) {
					}
				}).start(manager);

		freccia.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {

				Common.chiudiPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);

				// Removing the listener makes the first tap the only one that triggers the level
				// change.
				freccia.removeListener(this);

				SuoniSingleton.getInstance().playPassi();
				// NUM_SCENA + 1 moves to scene 38.
				ScreenManager.getInstance().nextLevel(Scene37a.this, NUM_SCENA + 1);
			}
		});

		float y = freccia.getY();
		// The arrow pulses between 0.9 and 1, taking 1.4 s per cycle. repeat(-1, 0) loops the
		// pulse indefinitely with no pause between cycles.
		Timeline.createSequence()//
				.beginSequence()//
				.push(Tween.to(freccia, 3, 0.7f).target(0.9f, 0.9f).ease(Linear.INOUT))//
				.push(Tween.to(freccia, 3, 0.7f).target(1f, 1f).ease(Linear.INOUT))//
				.end()//
				.repeat(-1, 0)//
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
		Common.dispose(portaTexture);
		Common.dispose(backgroundTexture);

		Common.dispose(frecciaTexture);
		Common.dispose(stage);

		Common.dispose(flipTexture);
		Common.dispose(numeriTexture);
		Common.dispose(timer);
		Common.dispose(batch);
	}

}
