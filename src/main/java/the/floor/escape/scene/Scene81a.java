/*
 * Runs a wheel puzzle screen in a 480 by 800 world. Five clickable wheels each advance one quarter
 * step per tap. Once every wheel's tap count modulo 4 matches soluzione, the wheels are locked and
 * tweened, the two door halves are tweened open, and an arrow appears that leads to scene 82. show
 * builds every actor and must run before render, which advances the shared tween manager and the
 * stage each frame. The click listeners write the tap counts in situazione, and checkFinito reads
 * them.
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

public class Scene81a extends GameScreen {
	Image background;
	Texture backgroundTexture;
	SpriteBatch batch;
	OrthographicCamera camera;

	Image freccia;
	Texture frecciaTexture;

	Texture portaTexture;
	TextureRegion[] portaTextureRegions;

	Texture ruotaTexture;

	/**
	 * Scene number used both for the asset folder path, giving data/scene81a/, and for the next
	 * level, NUM_SCENA + 1.
	 */
	int NUM_SCENA = 81;
	String PRE = "data/scene" + NUM_SCENA + "a/";

	Image porta[] = new Image[2];

	Image ruota[] = new Image[5];
	/**
	 * Wheel positions, index-matched with yRouta, soluzione and situazione; all four arrays must
	 * keep length 5 to match ruota.
	 */
	float[] xRouta = { 200, 9, 390, 9, 390 };
	float[] yRouta = { 675, 595, 595, 495, 495 };
	/**
	 * Required tap count modulo 4 per wheel: the fourth wheel needs 3 taps (or 7), while the
	 * second needs 0 (or 4).
	 */
	int[] soluzione = { 1, 0, 1, 3, 0};
	/**
	 * Raw tap counts per wheel; they only grow and are compared modulo 4.
	 */
	int[] situazione = new int[5];

	public Scene81a() {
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

		// Clamps the stage step to 1/30 s so a long frame does not make actions jump; the tween
		// manager above still gets the unclamped deltaTime.
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
		batch.begin();
		stage.draw();
		batch.end();

		// Holding back passes -1 to nextLevel instead of a scene number, and the key is checked on
		// every frame while it is held.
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
		// StretchViewport maps the fixed 480x800 world onto any screen size, so all hard-coded
		// positions below are in those units.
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
		// Cuts the door image into left and right halves from its single row; with an odd width,
		// the last pixel column is dropped.
		portaTextureRegions = TextureRegion.split(portaTexture, portaTexture.getWidth() / 2, portaTexture.getHeight())[0];

		for (int i = 0; i < porta.length; i++) {
			porta[i] = new Image(new TextureRegionDrawable(portaTextureRegions[i]));
			if (i == 0) {
				porta[i].setPosition(114, 316);
				porta[i].setOrigin(0, 0);
			} else {
				// The right half starts where the left one ends, and its origin sits at its outer
				// right edge, mirroring the left half's origin at its left edge.
				porta[i].setPosition(porta[i - 1].getX() + porta[i - 1].getWidth(), porta[i - 1].getY());
				porta[i].setOrigin(porta[1].getWidth(), 0);
			}
			stage.addActor(porta[i]);
		}

		ruotaTexture = new Texture(Gdx.files.internal(PRE + "orologio.png"));
		for (int i = 0; i < ruota.length; i++) {
			final int indice = i;
			ruota[i] = new Image(ruotaTexture);
			ruota[i].setPosition(xRouta[i], yRouta[i]);
			Common.centraOrigine(ruota[i]);
			stage.addActor(ruota[i]);
			// Reset here so the puzzle starts unsolved each time show runs.
			situazione[i] = 0;

			ruota[i].addListener(new ClickListener() {

				@Override
				public void clicked(InputEvent event, float x, float y) {
					SuoniSingleton.getInstance().playRuota2();
					situazione[indice]++;
					// Each tap adds 90 to the target: after 3 taps it is 270, and since the count
					// is never wrapped, a fifth tap targets 450.
					float rotazione = situazione[indice] * 360 / 4;
					Tween.to(ruota[indice], 4, 0.5f).target(rotazione).ease(Linear.INOUT).start(manager);

					// Checked after every tap, so completion fires on the tap that brings the last
					// wheel into place.
					checkFinito();
				}
			});
		}

		frecciaTexture = new Texture(Gdx.files.internal("data/frecciaN.png"));
		freccia = new Image(frecciaTexture);
		freccia.setPosition(143, 339);
		Common.centraOrigine(freccia);

		// Called last, once the doors, wheels and arrow have been created.
		Common.apriPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);

	}

	/**
	 * Compares every wheel's count modulo 4 with soluzione, stopping at the first mismatch. On a
	 * full match it disables the wheels so further taps cannot change situazione, then runs their
	 * 2.5 s type 5 tweens in parallel. When that timeline completes, it plays the door sound,
	 * tweens both halves for 1.2 s, and then calls apriPorta.
	 */
	private void checkFinito() {
		boolean corretto = true;
		for (int i = 0; i < soluzione.length; i++) {
			if (situazione[i] % 4 != soluzione[i]) {
				corretto = false;
				break;
			}
		}

		if (corretto) {
			SuoniSingleton.getInstance().playCampanelle();
			Timeline t = Timeline.createSequence().beginParallel();
			for (int i = 0; i < ruota.length; i++) {
				ruota[i].setTouchable(Touchable.disabled);
				t.push(Tween.to(ruota[i], 5, 2.5f).target(0).ease(Linear.INOUT));
			}
			t.end().setCallback(new TweenCallback() {

				@Override
				public void onEvent(int type, BaseTween<?> source) {
					SuoniSingleton.getInstance().playAperturaporta();
					Timeline.createSequence().beginParallel()
							.push(Tween.to(porta[0], 3, 1.2f).target(0, 1).ease(Linear.INOUT))
							.push(Tween.to(porta[1], 3, 1.2f).target(0, 1).ease(Linear.INOUT))
							.end().setCallback(new TweenCallback() {

								@Override
								public void onEvent(int type, BaseTween<?> source) {
									apriPorta();
								}
							}).start(manager);
				}
			}).start(manager);
		}
	}

	/**
	 * Adds the arrow only now, fully transparent, and tweens its type 5 value to 1 over 2 s. It
	 * also runs a type 3 pulse to 0.9, 0.9 and back to 1, 1 that repeats forever in 1.4 s cycles.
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
				ScreenManager.getInstance().nextLevel(Scene81a.this, NUM_SCENA + 1);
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
		Common.dispose(ruotaTexture);
		Common.dispose(batch);
	}

}
