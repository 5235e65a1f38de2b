/*
 * Runs a level screen in which repeated taps on a button drive a gauge needle. When the tap total
 * outruns its per-frame decay past 180, the two door halves animate open and a pulsing arrow
 * appears that leads to the next scene. show builds the camera, stage and actors, and render
 * advances tweens and the stage each frame and decays the counter. The tap listener and render
 * share contatoreLivello and riempito. apriPorta runs only from the door tween's completion
 * callback, and dispose releases the textures, stage and batch.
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
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import the.floor.escape.common.Common;
import the.floor.escape.common.SaccaSingleton;
import the.floor.escape.common.SuoniSingleton;

public class Scene30a extends GameScreen {
	int NUM_SCENA = 30;

	/**
	 * Asset folder derived from the scene number; with NUM_SCENA 30 it is "data/scene30a/".
	 */
	String PRE = "data/scene" + NUM_SCENA + "a/";

	Texture backgroundTexture;
	Image background;

	SpriteBatch batch;
	OrthographicCamera camera;

	Texture portaTexture;
	TextureRegion[] portaTextureRegions;
	Image[] porta = new Image[2];

	Texture pulsanteTexture;
	Image pulsante;

	Texture livelloTexture;
	Image livello;
	/**
	 * Gauge charge: each tap adds 15 and each rendered frame removes 1, so it never drops below 0.
	 */
	int contatoreLivello = 0;
	/**
	 * Set once the gauge fills; it stops both the taps and the decay, so the door sequence starts
	 * only once.
	 */
	boolean riempito = false;

	Texture frecciaTexture;
	Image freccia;

	public Scene30a() {
		init();
	}

	@Override
	public void init() {
		super.init();
		// Resets the puzzle so the screen starts with an empty gauge; the constructor calls this
		// before show builds any actors.
		contatoreLivello = 0;
		riempito = false;
	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		if (manager != null)
			manager.update(delta);

		camera.update();
		batch.setProjectionMatrix(camera.combined);

		// Caps the step at 1/30 s so one long frame cannot jump actor actions far ahead.
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
		batch.begin();
		stage.draw();
		batch.end();

		if (Gdx.input.isKeyPressed(Input.Keys.BACK)) {
			ScreenManager.getInstance().nextLevel(this, -1);
		}

		// The decay is one unit per frame, not per second, so the tap rate needed depends on frame
		// rate: at 60 frames per second the charge only grows if there are more than four taps per
		// second (4 × 15 = 60).
		if (contatoreLivello > 0 && !riempito) {
			contatoreLivello--;

			// Maps charge 0..180 onto needle angles 90..-90; a charge of 100 gives -10 degrees.
			livello.setRotation(90 - contatoreLivello);
			// A charge of 195 decrements to 194 and passes this test; the needle is pinned at -90
			// because 90 - 194 would overshoot to -104.
			if (contatoreLivello > 180) {
				livello.setRotation(-90);
				
				riempito=true;
				SuoniSingleton.getInstance().playAperturaporta();
				// Both door halves tween in parallel for 1.2 s with tween type 3 toward (0, 1);
				// the arrow appears only when the whole group has finished.
				Timeline.createSequence().beginParallel().push(Tween.to(porta[0], 3, 1.2f).target(0, 1).ease(
						Linear.INOUT)).push(Tween.to(porta[1], 3, 1.2f).target(0, 1).ease(Linear.INOUT)).end().setCallback(
								new TweenCallback() {
									@Override
									public void onEvent(int type, BaseTween<?> source) {
										apriPorta();
									}
								}).start(manager);
			}
		}
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void show() {

		camera = new OrthographicCamera();
		// A 480 by 800 world, matching the stage's StretchViewport below.
		camera.setToOrtho(false, 480, 800);

		stage = new Stage(new StretchViewport(480, 800));
		Gdx.input.setInputProcessor(stage);
		batch = new SpriteBatch();

		SaccaSingleton.getInstance().initSacca(stage, this, NUM_SCENA);

		backgroundTexture = new Texture(Gdx.files.internal(PRE + "bg.jpg"));
		background = new Image(backgroundTexture);
		// Aligns the background's top edge with the top of the 800-unit world; an image 700 tall
		// sits at y = 100.
		background.setPosition(0, 800 - background.getHeight());
		stage.addActor(background);

		portaTexture = new Texture(Gdx.files.internal(PRE + "porta.jpg"));
		// Cuts the door image into one row of two equal halves, left then right.
		portaTextureRegions = TextureRegion.split(portaTexture, portaTexture.getWidth() / 2, portaTexture.getHeight())[0];

		for (int i = 0; i < porta.length; i++) {
			porta[i] = new Image(new TextureRegionDrawable(portaTextureRegions[i]));
			if (i == 0) {
				porta[i].setPosition(119, 327);
				// The left half pivots about its bottom-left corner, its outer edge.
				porta[i].setOrigin(0, 0);
			} else {
				// The right half sits flush against the left one; when i is 1, porta[1] is this
				// same image, so its pivot is its own bottom-right corner, the outer edge.
				porta[i].setPosition(porta[i - 1].getX() + porta[i - 1].getWidth(), porta[i - 1].getY());
				porta[i].setOrigin(porta[1].getWidth(), 0);
			}
			stage.addActor(porta[i]);
		}

		livelloTexture = new Texture(Gdx.files.internal(PRE + "lancetta.png"));
		livello = new Image(livelloTexture);
		livello.setPosition(228, 682);
		// Pivot is centred horizontally and one third of the texture's width up from the bottom;
		// the needle turns around this point.
		livello.setOrigin(livelloTexture.getWidth() / 2, livelloTexture.getWidth() / 3);
		livello.setRotation(90);

		stage.addActor(livello);

		pulsanteTexture = new Texture(Gdx.files.internal(PRE + "pulsante.png"));
		pulsante = new Image(pulsanteTexture);
		pulsante.setPosition(400, 466);
		Common.centraOrigine(pulsante);
		stage.addActor(pulsante);
		pulsante.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Taps after the gauge has filled have no effect.
				if (!riempito)
					contatoreLivello += 15;
			}
		});

		// Built here but added to the stage only by apriPorta, so it cannot be tapped before the
		// door opens.
		frecciaTexture = new Texture(Gdx.files.internal("data" + "/freccia.png"));
		freccia = new Image(frecciaTexture);
		freccia.setPosition(201, 417);
		Common.centraOrigine(freccia);

		// Called last, after every actor exists; it receives the same door regions as the door
		// images.
		Common.apriPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);
	}

	/**
	 * Shows the exit arrow after the doors open: tween type 5 runs from alpha 0 toward 1 over 2 s,
	 * a click listener leads on, and a looping tween keeps the arrow pulsing.
	 */
	private void apriPorta() {
		stage.addActor(freccia);
		freccia.setColor(1, 1, 1, 0);
		Timeline.createSequence().beginSequence().push(Tween.to(freccia, 5, 2f).target(1).ease(Linear.INOUT))
				.end().setCallback(new TweenCallback() {
					@Override
					public void onEvent(int type, BaseTween<?> source) {
					}
				}).start(manager);
		freccia.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Common.chiudiPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);
				// Removing the listener inside its own click makes the scene change fire once.
				freccia.removeListener(this);
				SuoniSingleton.getInstance().playPassi();
				ScreenManager.getInstance().nextLevel(Scene30a.this, NUM_SCENA + 1);
			}
		});
		freccia.getY();
		// Alternates tween type 3 targets between 0.9 and 1 every 0.7 s; repeat(-1, 0) loops with
		// no pause.
		Timeline.createSequence().beginSequence().push(Tween.to(freccia, 3, 0.7f).target(0.9f, 0.9f).ease(
				Linear.INOUT)).push(Tween.to(freccia, 3, 0.7f).target(1, 1).ease(Linear.INOUT)).end().repeat(-1, 0).start(
						manager);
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
		// Releases every texture plus the stage and batch that show created; the base class is
		// disposed first.
		super.dispose();
		Common.dispose(portaTexture);
		Common.dispose(backgroundTexture);
		Common.dispose(frecciaTexture);
		Common.dispose(stage);
		Common.dispose(livelloTexture);
		Common.dispose(pulsanteTexture);
		Common.dispose(batch);
	}
}
