/*
 * Runs a two-button order puzzle behind a split door. show builds the stage and gives each button
 * a click listener. Each click compares the pressed button with the next entry of soluzione and
 * moves the counter sequenza forward or resets it. Matching all entries removes the buttons and
 * starts the door tween, whose callback calls apriPorta to reveal an arrow leading to scene
 * NUM_SCENA + 1. render drives the shared tween manager and the stage each frame, and dispose
 * frees what show created.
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
import com.badlogic.gdx.utils.viewport.StretchViewport;

import the.floor.escape.common.Common;
import the.floor.escape.common.SaccaSingleton;
import the.floor.escape.common.SuoniSingleton;

public class Scene55a extends GameScreen {

	int NUM_SCENA = 55;
	/**
	 * Asset folder built from NUM_SCENA; with 55 it is data/scene55a/.
	 */
	String PRE = "data/scene" + NUM_SCENA + "a/";
	
	OrthographicCamera camera;
	SpriteBatch batch;

	Image background;
	Texture backgroundTexture;

	Image freccia;
	Texture frecciaTexture;

	Texture portaTexture;
	TextureRegion[] portaTextureRegions;

	Texture[] pulsanteTexture = new Texture[2];
	/**
	 * Button i is placed at (xPulsante[i], yPulsante[i]), so these arrays run in step with
	 * pulsante and nomiImmagini.
	 */
	float[] xPulsante = { 34, 373 };
	float[] yPulsante = { 485, 485 };

	/**
	 * Expected presses, each entry a button index (0 or 1); all 24 must be matched in a row to
	 * open the door.
	 */
	int[] soluzione = { 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	Image[] pulsante = new Image[2];
	Image[] porta = new Image[2];
	String[] nomiImmagini = { "pulsante1.png", "pulsante2.png" };

	/**
	 * Count of leading soluzione entries matched so far; it reaches soluzione.length only when the
	 * puzzle is solved.
	 */
	int sequenza = 0;

	public Scene55a() {
		init();
	}

	@Override
	public void init() {
		super.init();
		// Restarting the scene drops any partial progress through the sequence.
		sequenza = 0;
	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		// Tweens only advance here, so the button, door and arrow animations all depend on this
		// update.
		if (manager != null)
			manager.update(delta);
		camera.update();
		batch.setProjectionMatrix(camera.combined);
		// The step is capped at 1/30 s so a long frame does not jump stage actions forward.
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
		batch.begin();
		stage.draw();
		batch.end();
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

		backgroundTexture = new Texture(Gdx.files.internal(PRE + "bg.jpg"));
		background = new Image(backgroundTexture);
		// Aligns the background's top edge with the top of the 800-unit-tall world.
		background.setPosition(0, 800 - background.getHeight());
		stage.addActor(background);

		portaTexture = new Texture(Gdx.files.internal(PRE + "porta.jpg"));
		// Splits the door image into two equal halves side by side; row 0 holds the left half at
		// index 0 and the right half at index 1.
		portaTextureRegions = TextureRegion.split(portaTexture, portaTexture.getWidth() / 2, portaTexture.getHeight())[0];

		for (int i = 0; i < porta.length; i++) {
			porta[i] = new Image(new TextureRegionDrawable(portaTextureRegions[i]));
			if (i == 0) {
				porta[i].setPosition(119, 327);
				// The left leaf's origin is its left, outer edge, so the door tween's transform is
				// anchored there.
				porta[i].setOrigin(0, 0);
			} else {
				// The right leaf starts where the left one ends, at the same height.
				porta[i].setPosition(porta[i - 1].getX() + porta[i - 1].getWidth(), porta[i - 1].getY());
				// Here i is 1, so the origin is the right leaf's own width, its outer right edge.
				porta[i].setOrigin(porta[1].getWidth(), 0);
			}
			stage.addActor(porta[i]);
		}

		for (int i = 0; i < pulsante.length; i++) {
			// A final copy of the loop index, so each listener knows which button it belongs to.
			final int indice = i;
			pulsanteTexture[i] = new Texture(Gdx.files.internal(PRE + nomiImmagini[i]));
			pulsante[i] = new Image(pulsanteTexture[i]);
			pulsante[i].setPosition(xPulsante[i], yPulsante[i]);
			Common.centraOrigine(pulsante[i]);
			stage.addActor(pulsante[i]);
			pulsante[i].addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					SuoniSingleton.getInstance().playClick2();
					// Press feedback: tween type 3 to (0.9, 0.9) and back to (1, 1), 0.2 s each.
					Timeline.createSequence().beginSequence().push(Tween.to(pulsante[indice], 3, 0.2f).target(0.9f, 0.9f).ease(Linear.INOUT)).push(Tween.to(pulsante[indice], 3, 0.2f).target(1, 1).ease(Linear.INOUT)).end()
							.start(manager);
					if (sequenza < soluzione.length) {
						// On a mismatch the count restarts at 1 if the pressed button equals the
						// first expected entry, else at 0. Example: after six presses of 1,
						// sequenza is 6 and soluzione[6] is 0; pressing 1 again gives sequenza 1,
						// since soluzione[0] is 1.
						if (soluzione[sequenza] == indice)
							sequenza++;
						else if (soluzione[0] == indice)
							sequenza = 1;
						else
							sequenza = 0;
						if (sequenza == soluzione.length) {
							// Removing the buttons stops further presses during and after the door
							// animation.
							for (int j = 0; j < pulsante.length; j++)
								pulsante[j].remove();
							SuoniSingleton.getInstance().playAperturaporta();
							// Both leaves tween in parallel toward (0, 1) over 1.2 s; apriPorta
							// runs only when the whole timeline ends.
							Timeline.createSequence().beginParallel().push(Tween.to(porta[0], 3, 1.2f).target(0, 1).ease(Linear.INOUT)).push(Tween.to(porta[1], 3, 1.2f).target(0, 1).ease(Linear.INOUT)).end()
									.setCallback(new TweenCallback() {
										@Override
										public void onEvent(int type, BaseTween<?> source) {
											apriPorta();
										}
									}).start(manager);
						}
					}
				}
			});
		}

		// The arrow is built here but added to the stage only in apriPorta, so it stays hidden
		// until the door opens.
		frecciaTexture = new Texture(Gdx.files.internal("data/freccia.png"));
		freccia = new Image(frecciaTexture);
		freccia.setPosition(201, 417);
		Common.centraOrigine(freccia);

		Common.apriPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);

	}

	private void apriPorta() {

		stage.addActor(freccia);
		// Alpha starts at 0 so the two-second tween of type 5 toward 1 fades the arrow in.
		freccia.setColor(1, 1, 1, 0);
		Timeline.createSequence().beginSequence().push(Tween.to(freccia, 5, 2.0f).target(1).ease(Linear.INOUT)).end().setCallback(new TweenCallback() {
			@Override
			public void onEvent(int type, BaseTween<?> source) {
			}
		}).start(manager);

		freccia.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Common.chiudiPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);
				// The listener removes itself so a second click cannot request the next level
				// again.
				freccia.removeListener(this);
				SuoniSingleton.getInstance().playPassi();
				ScreenManager.getInstance().nextLevel(Scene55a.this, NUM_SCENA + 1);
			}
		});

		float originaleY = freccia.getY();
		// Pulses the arrow between (0.9, 0.9) and (1, 1), 0.7 s each way; repeat(-1, 0) loops it
		// with no end and no delay.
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
		// Frees the textures, stage and batch, all of which are assigned only in show.
		super.dispose();
		Common.dispose(portaTexture);
		Common.dispose(backgroundTexture);
		Common.dispose(frecciaTexture);
		Common.dispose(stage);
		for (int i = 0; i < pulsanteTexture.length; i++)
			Common.dispose(pulsanteTexture[i]);
			Common.dispose(batch);

	}

}
