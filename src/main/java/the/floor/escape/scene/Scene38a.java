/*
 * Runs a dial puzzle of eight icons that must be set in index order. Each tap turns an icon a
 * quarter turn and adds one to its count in situazione, and an icon is set once that count modulo
 * 4 equals its entry in soluzione. contatore holds how many leading icons are set, and
 * ultimaRotazione holds the last icon turned. Together they decide whether a tap is allowed, and a
 * tap that is not allowed calls reset, which turns every icon back. When contatore reaches 8 the
 * icons vanish, the door tweens run and apriPorta shows the arrow to the next scene.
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

public class Scene38a extends GameScreen {

	int NUM_SCENA = 38;

	String PRE = "data/scene" + NUM_SCENA + "a/";

	Texture backgroundTexture;

	Image background;

	SpriteBatch batch;

	OrthographicCamera camera;

	Image porta[] = new Image[2];

	Texture portaTexture;

	TextureRegion[] portaTextureRegions;

	Image ruota[] = new Image[8];

	Texture ruotaTexture;

	Texture cappelloTexture;

	/**
	 * x 392 is the right column and x 1 is the left column. For example, icon 0 sits bottom-right
	 * at (392, 355) and icon 6 sits bottom-left.
	 */
	float xRouta[] = new float[] { 392, 392, 1, 1, 392, 392, 1, 1 };
	float yRouta[] = new float[] { 355, 610, 440, 610, 526, 440, 355, 526 };

	Image freccia;
	Texture frecciaTexture;

	/**
	 * true selects the cuore.png image and false selects cappello.png. The solve logic never reads
	 * this array.
	 */
	boolean iconaAttiva[] = new boolean[] { true, true, false, false, true, true, false, false };

	/**
	 * The required tap count modulo 4 for each icon. For example, 3 is met after three taps or
	 * after seven.
	 */
	int soluzione[] = new int[] { 3, 1, 3, 3, 2, 1, 2, 1 };

	/**
	 * Taps per icon since the last reset. The count never wraps.
	 */
	int situazione[] = new int[8];

	/**
	 * The number of leading icons set, which is also the index of the icon the next tap should
	 * turn; it ranges from 0 to 8.
	 */
	int contatore = 0;
	/**
	 * The index of the icon turned by the last accepted tap.
	 */
	int ultimaRotazione = 0;

	public Scene38a() {
		init();
	}

	@Override
	public void init() {
		super.init();
		contatore = 0;
		ultimaRotazione = 0;
	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		if (manager != null)
			manager.update(delta);
		camera.update();
		batch.setProjectionMatrix(camera.combined);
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
		// split(...)[0] yields the left half as region 0 and the right half as region 1.
		portaTextureRegions = TextureRegion.split(portaTexture, portaTexture.getWidth() / 2, portaTexture.getHeight())[0];
		for (int i = 0; i < porta.length; i++) {
			porta[i] = new Image(new TextureRegionDrawable(portaTextureRegions[i]));
			if (i == 0) {
				porta[i].setPosition(119, 327);
				porta[i].setOrigin(0, 0);
			} else {
				// The right half sits flush against the left one, with its origin at its right
				// edge, so the door tweens work from the outer edges of the pair.
				porta[i].setPosition(porta[i - 1].getX() + porta[i - 1].getWidth(), porta[i - 1].getY());
				porta[i].setOrigin(porta[1].getWidth(), 0);
			}
			stage.addActor(porta[i]);
		}

		// rotating icons
		ruotaTexture = new Texture(Gdx.files.internal(PRE + "cuore.png"));
		cappelloTexture = new Texture(Gdx.files.internal(PRE + "cappello.png"));
		for (int i = 0; i < ruota.length; i++) {
			// The listener captures this copy because the loop variable i is not effectively
			// final.
			final int indice = i;
			if (iconaAttiva[i]) {
				ruota[i] = new Image(ruotaTexture);
			} else {
				ruota[i] = new Image(cappelloTexture);
			}
			ruota[i].setPosition(xRouta[i], yRouta[i]);
			Common.centraOrigine(ruota[i]);
			stage.addActor(ruota[i]);

			situazione[i] = 0;

			ruota[i].addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					// A tap is allowed on the next unset icon, or on the icon that was just set if
					// it was the last one turned. For example, once icon 0 is set (contatore 1),
					// tapping icon 0 or icon 1 is accepted, but tapping icon 2 resets the puzzle.
					if (!((contatore == indice) || (contatore - 1 == indice && ultimaRotazione == indice))) {
						reset();
						return;
					}

					ultimaRotazione = indice;
					// quella cliccata
					SuoniSingleton.getInstance().playRuota2();
					situazione[indice] = situazione[indice] + 1;
					// Each tap adds 90 degrees: count 3 gives 270 and count 5 gives 450. Because
					// the angle is not wrapped, each tween turns forward.
					float rotazione = (situazione[indice] * 360) / 4;
					Tween.to(ruota[indice], 4, 0.5f) //
							.target(rotazione)//
							.ease(Linear.INOUT)//
							.start(manager);

					// When the icon is set, contatore moves past it. Otherwise contatore stays on
					// this icon, and tapping a set icon again drops contatore from indice + 1 back
					// to indice.
					if (situazione[indice] % 4 == soluzione[indice]) {
						contatore = indice + 1;
					} else {
						contatore = indice;
					}

					// All eight icons are set, so the door opening starts.
					if (contatore == soluzione.length) {
						for (int i = 0; i < ruota.length; i++) {
							ruota[i].setVisible(false);
							ruota[i].setTouchable(Touchable.disabled);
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

		frecciaTexture = new Texture(Gdx.files.internal("data/freccia.png"));
		freccia = new Image(frecciaTexture);
		freccia.setPosition(201, 417);
		Common.centraOrigine(freccia);

		Common.apriPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);
	}

	/**
	 * Plays the error sound, sets contatore to 0 and tweens every icon back to angle 0 over 0.5 s
	 * while clearing its count. ultimaRotazione is left as it is, but it cannot let a tap through,
	 * because contatore - 1 is now -1.
	 */
	private void reset() {
		SuoniSingleton.getInstance().playErrore();
		contatore = 0;
		for (int i = 0; i < situazione.length; i++) {
			Tween.to(ruota[i], 4, 0.5f) //
					.target(0)//
					.ease(Linear.INOUT)//
					.start(manager);
			situazione[i] = 0;
		}
	}

	/**
	 * Adds the arrow at alpha 0 and runs a 2 s tween of type 5 to 1. It then hooks the tap that
	 * moves to scene 39 and starts an endless pulse.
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
				ScreenManager.getInstance().nextLevel(Scene38a.this, NUM_SCENA + 1);
			}
		});

		float y = freccia.getY();
		// The arrow pulses between 0.9 and 1, taking 1.4 s per cycle, and loops indefinitely.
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

		Common.dispose(ruotaTexture);
		Common.dispose(cappelloTexture);
		Common.dispose(batch);
	}

}
