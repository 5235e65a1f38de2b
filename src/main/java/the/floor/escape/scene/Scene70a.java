/*
 * Builds a puzzle screen in which five draggable images must be dropped into a mouth in one fixed
 * order to open a two-part door. show sets up the camera, stage, door halves, mouth and letters.
 * Each letter's listener drags it with the first pointer. On release, the letter is either
 * swallowed, with its index recorded in stato at position contatore, or sent back home with an
 * error sound. After five swallows, checkFinito compares stato with soluzione. A match opens the
 * door, and apriPorta shows a pulsing arrow to the next level; a mismatch restores every letter
 * and clears the recorded order.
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
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import the.floor.escape.common.Common;
import the.floor.escape.common.SaccaSingleton;
import the.floor.escape.common.SuoniSingleton;

public class Scene70a extends GameScreen {

	Image background;
	Texture backgroundTexture;
	SpriteBatch batch;
	Texture portaTexture;
	Texture frecciaTexture;
	Texture letteraTexture;
	TextureRegion[] portaTextureRegions;
	TextureRegion[] letteraTextureRegions;
	Texture boccaTexture;
	Image bocca;

	/**
	 * NUM_SCENA sets PRE to "data/scene70a/" and makes the exit level 71.
	 */
	int NUM_SCENA = 70;
	String PRE = "data/scene" + NUM_SCENA + "a/";

	Image[] porta = new Image[2];
	Image freccia;
	OrthographicCamera camera;

	Image[] lettera = new Image[5];
	/**
	 * For each drop position, holds the index of the letter swallowed there, or -1 while that
	 * position is empty.
	 */
	int[] stato = new int[lettera.length];
	/**
	 * Required drop order: letter 4 first, then 3, 2, 0 and finally 1.
	 */
	int[] soluzione = { 4, 3, 2, 0, 1 };

	/**
	 * Drop target: a letter's lower-left corner is tested against the centre (189, 447) with
	 * tolerance 70 through Common.inRange.
	 */
	int deltaIngresso = 70;
	int centroX = 189;
	int centroY = 447;
	/**
	 * Home position of each letter by index. Letters start here and are tweened back here after a
	 * miss or a wrong sequence.
	 */
	float[] xLettera = { 28, 84, 146, 162, 220, 264, 312, 367 };
	float[] yLettera = { 243, 219, 201, 259, 223, 190, 240, 200 };

	/**
	 * Number of letters swallowed so far, which is also the next index written in stato.
	 */
	int contatore = 0;

	public Scene70a() {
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
		// The stage step is capped at 1/30 s, so one long frame cannot make actions jump.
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

		// StretchViewport scales the fixed 480x800 layout to any screen, so every coordinate below
		// is in developer units.
		stage = new Stage(new StretchViewport(widthDev, heightDev)); // Create the stage
		Gdx.input.setInputProcessor(stage); // The stage is our input processor

		batch = new SpriteBatch(); // Create a new instance of SpriteBatch

		SaccaSingleton.getInstance().initSacca(stage, this, NUM_SCENA);

		backgroundTexture = new Texture(Gdx.files.internal(PRE + "bg.jpg")); // Grab it from a file
		background = new Image(backgroundTexture); // Create a new image with it
		background.setPosition(0, heightDev - background.getHeight());
		stage.addActor(background); // Add it to the top left corner of the stage

		portaTexture = new Texture(Gdx.files.internal(PRE + "porta.jpg"));
		// Splits the door sheet into two equal halves; row 0 of the split holds both.
		portaTextureRegions = TextureRegion.split(portaTexture, portaTexture.getWidth() / 2, portaTexture.getHeight())[0];
		for (int i = 0; i < porta.length; i++) {
			porta[i] = new Image(new TextureRegionDrawable(portaTextureRegions[i]));
			if (i == 0) {
				porta[i].setPosition(114, 316);
				porta[i].setOrigin(0, 0);
			} else {
				// The right half sits flush against the left one. Its origin is its right edge and
				// the left half's is its left edge, so transforms on the halves are anchored at
				// the outer edges.
				porta[i].setPosition(porta[i - 1].getX() + porta[i - 1].getWidth(), porta[i - 1].getY());
				porta[i].setOrigin(porta[1].getWidth(), 0);
			}
			stage.addActor(porta[i]);
		}

		boccaTexture = new Texture(Gdx.files.internal(PRE + "bocca.png"));
		bocca = new Image(boccaTexture);
		bocca.setPosition(112, 356);
		Common.centraOrigine(bocca);
		stage.addActor(bocca);

		letteraTexture = new Texture(Gdx.files.internal(PRE + "pesci.png"));
		// Splits the sheet into five equal-width frames, one per letter in index order.
		letteraTextureRegions = TextureRegion.split(letteraTexture, letteraTexture.getWidth() / 5, letteraTexture.getHeight())[0];
		for (int i = 0; i < lettera.length; i++) {
			// Every drop position starts empty.
			stato[i] = -1;
			final int indice = i;
			// The listener is attached in an instance initializer, so getWidth and setPosition
			// inside it refer to this letter image.
			lettera[i] = new Image(new TextureRegionDrawable(letteraTextureRegions[i])) {
				{
					addListener(new InputListener() {
						@Override
						public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
							return pointer == 0; // only start dragging with the first pointer
						}

						@Override
						public void touchDragged(InputEvent event, float x, float y, int pointer) {
							if (pointer == 0) {
								// Keeps the letter centred under the finger. For example, a touch
								// at stage (200, 460) on a 40x40 image puts the image's corner at
								// (180, 440).
								float nuovaX = event.getStageX() - getWidth() / 2;
								float nuovaY = event.getStageY() - getHeight() / 2;
								setPosition(nuovaX, nuovaY);
							}
						}

						@Override
						public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
							if (pointer == 0) {
								// The drop position uses the same centring as the drag, so the
								// range test checks where the letter was shown.
								float posX = event.getStageX() - getWidth() / 2;
								float posY = event.getStageY() - getHeight() / 2;
								if (checkRange(posX, posY)) {
									SuoniSingleton.getInstance().playIngoia();
									// The mouth's 0.2 s two-step tween runs twice as a swallow,
									// because repeat(1) adds one extra run.
									Timeline.createSequence().beginSequence().push(Tween.to(bocca, 3, 0.2f).target(0.95f, 0.95f).ease(Linear.INOUT)).push(Tween.to(bocca, 3, 0.2f).target(1, 1).ease(Linear.INOUT)).end().repeat(1, 0f).start(manager);
									// The letter is hidden rather than removed, so a failed
									// sequence can bring it back.
									lettera[indice].setVisible(false);
									stato[contatore] = indice;
									contatore++;
									// The order is checked only once all five letters are in;
									// until then any letter may be dropped.
									if (contatore == soluzione.length)
										checkFinito();
								} else {
									SuoniSingleton.getInstance().playErrore();
									Timeline.createSequence().beginSequence().push(Tween.to(lettera[indice], 1, 1f).target(xLettera[indice], yLettera[indice]).ease(Linear.INOUT)).end().start(manager);
									// A missed drop writes -1 at the next free slot, contatore.
									// The order entries already recorded in stato
									// remain as they are.
									stato[contatore] = -1;
								}
							}
						}

					});
				}
			};
			// Each letter loops a two-step pulse whose step length grows with its index: 0.7 s for
			// letter 0 up to 1.5 s for letter 4. As a result, the letters never move in step.
			Timeline.createSequence().beginSequence().push(Tween.to(lettera[i], 3, 0.7f + (float) (i * 0.2)).target(0.8f, 1).ease(Linear.INOUT)).push(Tween.to(lettera[i], 3, 0.7f + (float) (i * 0.2)).target(1, 1).ease(Linear.INOUT)).end().repeat(-1, 0f).start(manager);

			lettera[i].setPosition(xLettera[i], yLettera[i]);
			Common.centraOrigine(lettera[i]);
			stage.addActor(lettera[i]);
		}

		// The arrow is created here but added to the stage only by apriPorta.
		frecciaTexture = new Texture(Gdx.files.internal("data/frecciaN.png")); // Grab it from a file
		freccia = new Image(frecciaTexture); // Create a new image with it
		freccia.setPosition(143, 339);
		Common.centraOrigine(freccia);

		Common.apriPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);
	}

	/**
	 * Returns true only when both coordinates pass Common.inRange against the mouth centre using
	 * deltaIngresso.
	 */
	private boolean checkRange(float posX, float posY) {
		if (Common.inRange(centroX, posX, deltaIngresso) && Common.inRange(centroY, posY, deltaIngresso)) {
			return true;
		} else
			return false;
	}

	/**
	 * Compares every drop position with soluzione, and a single mismatch fails the check. On
	 * success, the mouth is hidden and both door halves tween in parallel for 1.2 s before
	 * apriPorta runs.
	 */
	private void checkFinito() {
		boolean finito = true;
		for (int i = 0; i < stato.length; i++) {
			if (stato[i] != soluzione[i])
				finito = false;
		}
		if (finito) {
			bocca.setVisible(false);
			SuoniSingleton.getInstance().playAperturaporta();
			Timeline.createSequence().beginParallel().push(Tween.to(porta[0], 3, 1.2f).target(0, 1).ease(Linear.INOUT)).push(Tween.to(porta[1], 3, 1.2f).target(0, 1).ease(Linear.INOUT)).end().setCallback(new TweenCallback() {

				@Override
				public void onEvent(int type, BaseTween<?> source) {
					apriPorta();
				}

			}).start(manager);
		} else {
			// On failure, every letter, swallowed or not, is shown again and tweened home. stato
			// and contatore are both reset, so the next five drops start a fresh sequence.
			SuoniSingleton.getInstance().playErrore();
			for (int i = 0; i < lettera.length; i++) {
				lettera[i].setVisible(true);
				Timeline.createSequence().beginSequence().push(Tween.to(lettera[i], 1, 1f).target(xLettera[i], yLettera[i]).ease(Linear.INOUT)).end().start(manager);
				stato[i] = -1;
			}
			contatore = 0;
		}
	}

	/**
	 * Adds the arrow fully transparent, fades it toward 1 over 2 s, wires its exit click and
	 * starts an endless pulse between 0.9 and 1.
	 */
	private void apriPorta() {
		stage.addActor(freccia);
		freccia.setColor(1, 1, 1, 0);
		Timeline.createSequence().beginSequence().push(Tween.to(freccia, 5, 2f).target(1).ease(Linear.INOUT)).end().setCallback(new TweenCallback() {

			@Override
			public void onEvent(int type, BaseTween<?> source) {
			}

		}).start(manager);
		freccia.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Common.chiudiPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);
				// Removing the listener on the first click prevents a second nextLevel call during
				// the transition.
				freccia.removeListener(this);
				SuoniSingleton.getInstance().playPassi();
				ScreenManager.getInstance().nextLevel(Scene70a.this, NUM_SCENA + 1);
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
		Common.dispose(letteraTexture);
		Common.dispose(boccaTexture);
		Common.dispose(batch);
	}

}
