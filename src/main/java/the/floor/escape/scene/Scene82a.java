/*
 * Runs a five-bin puzzle screen in a 480 by 800 world. Each tap on a bin cycles it through five
 * image frames. When every bin shows the frame equal to its own index, the bins lock, the doors
 * and bins tween together, and an arrow appears that leads to scene 83. show builds all actors and
 * must run before render, which advances the shared tween manager and the stage. Each click
 * listener writes stato and runs the completion check itself, so the check happens after every
 * tap.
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

public class Scene82a extends GameScreen {
	Image background;
	Texture backgroundTexture;
	SpriteBatch batch;
	OrthographicCamera camera;

	Image freccia;
	Texture frecciaTexture;

	Texture portaTexture;
	TextureRegion[] portaTextureRegions;

	Texture bidoniTexture;
	TextureRegion[] bidoniTextureRegions;

	/**
	 * Builds the asset path data/scene82a/ and picks the next level, NUM_SCENA + 1.
	 */
	int NUM_SCENA = 82;
	String PRE = "data/scene" + NUM_SCENA + "a/";

	Image porta[] = new Image[2];
	/**
	 * Bin positions, index-matched with yBidoni, bidoni, stato and soluzione.
	 */
	float[] xBidoni = { 8, 101, 196, 288, 385 };
	float[] yBidoni = { 202, 186, 179, 204, 190 };
	Image[] bidoni = new Image[5];
	/**
	 * Current frame of each bin, always in 0..4 because taps wrap modulo 5.
	 */
	int[] stato = new int[5];
	/**
	 * Bin i is solved when it shows frame i, so from the start bin 0 needs no taps and bin 4 needs
	 * 4.
	 */
	int[] soluzione = { 0, 1, 2, 3, 4 };

	public Scene82a() {
		init();
	}

	@Override
	public void init() {
		super.init();
	}

	@Override
	public void render(float deltaTime) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		// Tween updates are skipped while manager is null.
		if (manager != null) {
			manager.update(deltaTime);
		}

		camera.update();
		batch.setProjectionMatrix(camera.combined);

		// Caps the stage step at 1/30 s, while the tween manager above gets the raw deltaTime.
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
		batch.begin();
		stage.draw();
		batch.end();

		// Holding back passes -1 to nextLevel, and the key is checked on every frame while it is
		// held.
		if (Gdx.input.isKeyPressed(Input.Keys.BACK)) {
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
		// Aligns the background's top edge with the top of the 800-unit world.
		background.setPosition(0, 800 - background.getHeight());
		stage.addActor(background);

		portaTexture = new Texture(Gdx.files.internal(PRE + "porta.jpg"));
		// Cuts the door image into left and right halves; with an odd width, the last pixel column
		// is dropped.
		portaTextureRegions = TextureRegion.split(portaTexture, portaTexture.getWidth() / 2, portaTexture.getHeight())[0];

		for (int i = 0; i < porta.length; i++) {
			porta[i] = new Image(new TextureRegionDrawable(portaTextureRegions[i]));
			if (i == 0) {
				porta[i].setPosition(114, 316);
				porta[i].setOrigin(0, 0);
			} else {
				// The right half starts where the left one ends, with its origin at its outer
				// right edge.
				porta[i].setPosition(porta[i - 1].getX() + porta[i - 1].getWidth(), porta[i - 1].getY());
				porta[i].setOrigin(porta[1].getWidth(), 0);
			}
			stage.addActor(porta[i]);
		}

		bidoniTexture = new Texture(Gdx.files.internal(PRE + "bidoni.png"));
		// Splits the sheet into five equal-width frames; every bin starts on frame 0 whatever its
		// index.
		bidoniTextureRegions = TextureRegion.split(bidoniTexture, bidoniTexture.getWidth() / 5, bidoniTexture.getHeight())[0];
		for (int i = 0; i < bidoni.length; i++) {
			final int indice = i;
			bidoni[i] = new Image(new TextureRegionDrawable(bidoniTextureRegions[0]));
			Common.centraOrigine(bidoni[i]);
			bidoni[i].setPosition(xBidoni[i], yBidoni[i]);
			// Reset here so the puzzle starts unsolved each time show runs.
			stato[i] = 0;
			stage.addActor(bidoni[i]);

			bidoni[i].addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					SuoniSingleton.getInstance().playClick2();
					// Cycles 0, 1, 2, 3, 4, 0: for example, 7 taps from 0 leave 7 % 5 = 2, which
					// solves bin 2.
					stato[indice] = (stato[indice] + 1) % 5;
					// A new drawable is made per tap, wrapping the shared region for the new
					// frame.
					bidoni[indice].setDrawable(new TextureRegionDrawable(bidoniTextureRegions[stato[indice]]));
					boolean finito = true;
					// Scans all five bins without stopping early; any mismatch clears finito.
					for (int j = 0; j < soluzione.length; j++) {
						if (stato[j] != soluzione[j]) {
							finito = false;
						}
					}
					if (finito) {
						SuoniSingleton.getInstance().playAperturaporta();
						// Disables every bin so taps during the animation cannot change stato.
						for (int j = 0; j < bidoni.length; j++) {
							bidoni[j].setTouchable(Touchable.disabled);
						}
						// The door and bin tweens run in parallel, and the 1.2 s door tweens
						// outlast the 0.5 s bin tweens, so apriPorta runs about 1.2 s after the
						// solving tap.
						Timeline.createSequence().beginParallel()
								.push(Tween.to(porta[0], 3, 1.2f).target(0, 1).ease(Linear.INOUT))
								.push(Tween.to(porta[1], 3, 1.2f).target(0, 1).ease(Linear.INOUT))
								.push(Tween.to(bidoni[0], 5, 0.5f).target(0).ease(Linear.INOUT))
								.push(Tween.to(bidoni[1], 5, 0.5f).target(0).ease(Linear.INOUT))
								.push(Tween.to(bidoni[2], 5, 0.5f).target(0).ease(Linear.INOUT))
								.push(Tween.to(bidoni[3], 5, 0.5f).target(0).ease(Linear.INOUT))
								.push(Tween.to(bidoni[4], 5, 0.5f).target(0).ease(Linear.INOUT))
								.end().setCallback(new TweenCallback() {

									@Override
									public void onEvent(int type, BaseTween<?> source) {
										apriPorta();
									}
								}).start(manager);
					}
				}
			});
		}

		frecciaTexture = new Texture(Gdx.files.internal("data/frecciaN.png"));
		freccia = new Image(frecciaTexture);
		freccia.setPosition(143, 339);
		Common.centraOrigine(freccia);

		// Called last, after the doors and bins are on the stage and the arrow is created.
		Common.apriPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);

	}

	/**
	 * Adds the arrow only now, fully transparent, and tweens its type 5 value to 1 over 2 s. It
	 * also runs an endless type 3 pulse between 0.9, 0.9 and 1, 1 with a 1.4 s cycle.
	 */
	private void apriPorta() {
		stage.addActor(freccia);
		freccia.setColor(1, 1, 1, 0);
		Timeline.createSequence().beginSequence().push(Tween.to(freccia, 5, 2f).target(1).ease(Linear.INOUT)).end()
				.setCallback(new TweenCallback() {
					@Override
					public void onEvent(int type, BaseTween<?> source) {
					}
				}).start(manager);
		freccia.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Common.chiudiPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);
				// Removing the listener stops a second tap from calling nextLevel again before the
				// screen changes.
				freccia.removeListener(this);
				SuoniSingleton.getInstance().playPassi();
				ScreenManager.getInstance().nextLevel(Scene82a.this, NUM_SCENA + 1);
			}
		});
		freccia.getY();
		Timeline
				.createSequence()
				.beginSequence()
				.push(Tween.to(freccia, 3, 0.7f).target(0.9f, 0.9f).ease(Linear.INOUT))
				.push(Tween.to(freccia, 3, 0.7f).target(1, 1).ease(Linear.INOUT)).end().repeat(Tween.INFINITY, 0)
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
		Common.dispose(bidoniTexture);
		Common.dispose(batch);
	}

}
