/*
 * Runs a puzzle scene with four tappable digits in a 2x2 grid; each tap moves one digit forward
 * and re-checks the whole combination. `show` builds the stage, the two door halves and the
 * labels. When every digit matches `numeroRotazioni`, `checkOK` starts a chain of tweens on
 * `manager`: the labels animate, then the doors, then `apriPorta` shows a pulsing exit arrow that
 * leads to scene 70. `render` must keep updating `manager` for any of this to advance.
 */
package the.floor.escape.scene;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.equations.Linear;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import the.floor.escape.common.Common;
import the.floor.escape.common.FontManager;
import the.floor.escape.common.SaccaSingleton;
import the.floor.escape.common.SuoniSingleton;

public class Scene69a extends GameScreen {
	SpriteBatch batch;
	Texture backgroundTexture;
	Image background;
	OrthographicCamera camera;

	Texture portaTexture;
	TextureRegion[] portaTextureRegions;

	Texture frecciaTexture;
	Image freccia;

	int NUM_SCENA = 69;
	String PRE = "data/scene" + NUM_SCENA + "a/";

	Image[] porta = new Image[2];

	/**
	 * Label positions by index: 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right.
	 */
	int[] posizioneNumeroX = { 162, 290, 162, 290 };
	int[] posizioneNumeroY = { 558, 558, 356, 356 };

	Label[] numero = new Label[4];
	/**
	 * The digit each label currently shows; each entry starts at 0 in `show`.
	 */
	int[] situazione = new int[4];

	/**
	 * The winning combination, compared index by index with `situazione`. Example: the first label
	 * needs five taps from 0, the last needs eight.
	 */
	int[] numeroRotazioni = { 5, 6, 4, 8 };

	public Scene69a() {
		init();
	}

	@Override
	public void init() {
		super.init();
	}

	@Override
	public void render(float delta) {

		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		if (manager != null) {
			manager.update(delta);
		}

		camera.update();
		batch.setProjectionMatrix(camera.combined);

		// Caps the stage step at 1/30 s; `manager` still receives the raw delta.
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));

		batch.begin();
		stage.draw();
		batch.end();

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
		// Camera and viewport both use the 480x800 virtual size that the fixed coordinates assume.
		camera.setToOrtho(false, 480, 800);

		stage = new Stage(new StretchViewport(480, 800));

		Gdx.input.setInputProcessor(stage);

		batch = new SpriteBatch();

		SaccaSingleton.getInstance().initSacca(stage, this, NUM_SCENA);

		backgroundTexture = new Texture(Gdx.files.internal(PRE + "bg.jpg"));
		background = new Image(backgroundTexture);
		background.setPosition(0, 800 - background.getHeight());
		stage.addActor(background);

		portaTexture = new Texture(Gdx.files.internal(PRE + "porta.jpg"));
		// One row of two equal-width cells from the door texture: the left and right halves.
		portaTextureRegions = TextureRegion.split(portaTexture, portaTexture.getWidth() / 2, portaTexture.getHeight())[0];

		for (int i = 0; i < this.porta.length; i++) {
			porta[i] = new Image(new TextureRegionDrawable(portaTextureRegions[i]));
			if (i == 0) {
				porta[i].setPosition(114, 316);
				porta[i].setOrigin(0, 0);
			} else {
				// The right half sits against the left half's right edge and pivots on its own
				// right edge.
				porta[i].setPosition(porta[i - 1].getX() + porta[i - 1].getWidth(), porta[i - 1].getY());
				porta[i].setOrigin(porta[1].getWidth(), 0f);
			}

			stage.addActor(porta[i]);

		}

		for (int i = 0; i < this.numero.length; i++) {
			// A final copy of the index, so each click handler updates its own digit.
			final int indice = i;
			situazione[i] = 0;
			numero[i] = new Label("" + situazione[i], new Label.LabelStyle(FontManager.getInstance().getD120(), Color.BLACK));
			numero[i].setPosition(posizioneNumeroX[i], posizioneNumeroY[i]);
			numero[i].addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					SuoniSingleton.getInstance().playClick2();
					// Wraps 9 back to 0, so a label only ever shows digits 0 to 9; overshooting a
					// target needs a full ten-tap cycle to return.
					situazione[indice] = (situazione[indice] + 1) % 10;
					numero[indice].setText("" + situazione[indice]);
					checkOK();
				}
			});

			stage.addActor(numero[i]);
			// The origin is centred after the label is added, using the size the label has at that
			// point.
			Common.centraOrigine(numero[i]);
		}

		frecciaTexture = new Texture(Gdx.files.internal("data/frecciaN.png"));
		freccia = new Image(frecciaTexture);
		freccia.setPosition(143, 339);
		Common.centraOrigine(freccia);

		Common.apriPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);
	}

	/**
	 * Stops at the first digit that differs from its target; only all four matching starts the
	 * success chain.
	 */
	private void checkOK() {
		boolean finito = true;
		for (int i = 0; i < this.situazione.length; i++) {
			if (situazione[i] != numeroRotazioni[i]) {
				finito = false;
				break;
			}
		}
		if (finito) {
			SuoniSingleton.getInstance().playCampanelle();
			Timeline t = Timeline.createSequence().beginParallel();
			for (int i = 0; i < this.numero.length; i++) {
				t.push(Tween.to(numero[i], 3, 2f).target(15, 15).ease(Linear.INOUT));
				t.push(Tween.to(numero[i], 5, 2f).target(0).ease(Linear.INOUT));
				// Disabling the labels blocks further taps, so the combination cannot change and
				// the chain runs only once.
				numero[i].setTouchable(Touchable.disabled);
			}

			// After the 2-second label tweens, the door halves tween for 1.2 s, and `apriPorta`
			// runs only when that finishes.
			t.end().setCallback(new TweenCallback() {
				@Override
				public void onEvent(int type, BaseTween<?> source) {
					SuoniSingleton.getInstance().playAperturaporta();
					Timeline.createSequence().beginParallel().push(Tween.to(porta[0], 3, 1.2f).target(0, 1).ease(Linear.INOUT))
							.push(Tween.to(porta[1], 3, 1.2f).target(0, 1).ease(Linear.INOUT)).end().setCallback(new TweenCallback() {
								@Override
								public void onEvent(int type, BaseTween<?> source) {
									apriPorta();
								}
							}).start(manager);
				}
			}).start(manager);
		}
	}

	private void apriPorta() {
		stage.addActor(freccia);
		// Starts the exit arrow transparent; the tween below brings this value to 1 over 2 s.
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
				// Self-removal keeps repeated clicks from requesting the next level more than
				// once.
				freccia.removeListener(this);
				SuoniSingleton.getInstance().playPassi();
				ScreenManager.getInstance().nextLevel(Scene69a.this, NUM_SCENA + 1);
			}
		});

		freccia.getY();

		// Endless 0.7 s back-and-forth between 0.9 and 1 makes the arrow pulse.
		Timeline.createSequence().beginSequence().push(Tween.to(freccia, 3, 0.7f).target(0.9f, 0.9f).ease(Linear.INOUT))
				.push(Tween.to(freccia, 3, 0.7f).target(1f, 1f).ease(Linear.INOUT)).end().repeat(-1, 0.0f).start(manager);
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
		// Releases the textures, stage and batch that `show` created.
		super.dispose();
		Common.dispose(portaTexture);
		Common.dispose(backgroundTexture);
		Common.dispose(frecciaTexture);
		Common.dispose(stage);
		Common.dispose(batch);
	}

}
