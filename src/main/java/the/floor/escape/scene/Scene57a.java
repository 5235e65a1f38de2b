/*
 * Runs one puzzle screen: five circle buttons, each switching between two halves of its own
 * texture, sit in front of a two-panel door. show builds the stage and wires the clicks. Every
 * click flips an entry of stato and calls checkFinito, which compares stato with soluzione. On a
 * match the circles are tweened and disabled, the door panels are tweened, and apriPorta adds a
 * pulsing arrow whose tap moves on to the next scene. render advances the tween manager and the
 * stage each frame, and dispose frees the textures, stage and batch created in show.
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

public class Scene57a extends GameScreen {
	OrthographicCamera camera;
	Image background, freccia;
	Texture backgroundTexture, portaTexture, frecciaTexture;
	SpriteBatch batch;
	/**
	 * Builds the asset folder path and is passed to SaccaSingleton and the Common door helpers;
	 * plus one gives the scene loaded when the arrow is tapped, here 58.
	 */
	int NUM_SCENA = 57;
	String PRE = "data/scene" + NUM_SCENA + "a/";

	/**
	 * All circle arrays are sized from cerchioTexture, so index i means the same circle in each;
	 * each inner region array is filled in show with the two halves of circle i's texture.
	 */
	Texture[] cerchioTexture = new Texture[5];
	TextureRegion[][] cerchioTextureRegions = new TextureRegion[cerchioTexture.length][];
	Image[] cerchio = new Image[cerchioTexture.length];
	boolean[] stato = new boolean[cerchio.length];
	Image[] porta = new Image[2];
	/**
	 * Bottom-left stage positions of the five circles, matched by index.
	 */
	float[] xCerchio = { 136, 150, 167, 189, 223 }, yCerchio = { 552, 504,
		471, 448, 459 };
	/**
	 * Target pattern for checkFinito: circles 0 and 2 must be on and the other three off.
	 */
	boolean[] soluzione = { true, false, true, false, false };
	/**
	 * Kept as a field because the same door regions go to Common.apriPortaInizale at start and to
	 * Common.chiudiPortaInizale when leaving.
	 */
	TextureRegion[] portaTextureRegions;

	public Scene57a() {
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

		// Every Timeline in this class is started on this manager, so tweens only advance while it
		// exists.
		if (manager != null)
			manager.update(delta);
		camera.update();
		batch.setProjectionMatrix(camera.combined);

		// Caps the step at 1/30 s, so after a 0.2 s stall actors still move by only about 0.033 s.
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
		batch.begin();
		stage.draw();
		batch.end();

		// Polled each frame, so while BACK stays held the call repeats on every render until the
		// screen changes.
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
		// Camera and stretch viewport share the 480x800 virtual size, so every hard-coded position
		// below is in that space whatever the screen size.
		camera.setToOrtho(false, 480, 800);
		stage = new Stage(new StretchViewport(480, 800));
		Gdx.input.setInputProcessor(stage);
		batch = new SpriteBatch();
		SaccaSingleton.getInstance().initSacca(stage, this, NUM_SCENA);

		backgroundTexture = new Texture(Gdx.files.internal(PRE + "bg.jpg"));
		background = new Image(backgroundTexture);
		// Aligns the image's top edge with y=800; a background 700 pixels high would sit at y=100.
		background.setPosition(0, 800 - background.getHeight());
		stage.addActor(background);

		portaTexture = new Texture(Gdx.files.internal(PRE + "porta.jpg"));
		// split returns rows of regions; a tile of half width and full height gives one row of two
		// regions, the left and right door halves.
		portaTextureRegions = TextureRegion.split(portaTexture,
				portaTexture.getWidth() / 2, portaTexture.getHeight())[0];
		for (int i = 0; i < porta.length; i++) {
			porta[i] = new Image(new TextureRegionDrawable(
					portaTextureRegions[i]));
			// The left panel pivots on its bottom-left corner and the right panel on its
			// bottom-right, so tweening each around its origin keeps it anchored at its outer
			// edge.
			if (i == 0) {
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

		for (int i = 0; i < cerchioTexture.length; i++) {
			cerchioTexture[i] = new Texture(Gdx.files.internal(PRE + "cerchio"
					+ i + ".png"));
			// Each circle texture holds two side-by-side states: region 0 is shown when off,
			// region 1 when on.
			cerchioTextureRegions[i] = TextureRegion.split(cerchioTexture[i],
					cerchioTexture[i].getWidth() / 2,
					cerchioTexture[i].getHeight())[0];
		}
		for (int i = 0; i < cerchio.length; i++) {
			// Final copy so the listener below keeps this circle's index rather than the loop
			// variable.
			final int indice = i;
			// Reset on every show, matching the off image set just below.
			stato[i] = false;
			cerchio[i] = new Image(new TextureRegionDrawable(
					cerchioTextureRegions[i][0]));
			cerchio[i].setPosition(xCerchio[i], yCerchio[i]);
			Common.centraOrigine(cerchio[i]);
			stage.addActor(cerchio[i]);

			cerchio[i].addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					SuoniSingleton.getInstance().playClick2();
					stato[indice] = !stato[indice];
					if (stato[indice]) {
						cerchio[indice]
								.setDrawable(new TextureRegionDrawable(
										cerchioTextureRegions[indice][1]));
					} else {
						cerchio[indice]
								.setDrawable(new TextureRegionDrawable(
										cerchioTextureRegions[indice][0]));
					}
					// Checked after each toggle, so the puzzle completes as soon as the last
					// circle matches.
					checkFinito();
				}
			});
		}

		frecciaTexture = new Texture(Gdx.files.internal("data/freccia.png"));
		freccia = new Image(frecciaTexture);
		freccia.setPosition(201, 417);
		Common.centraOrigine(freccia);

		Common.apriPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);

	}

	public void checkFinito() {
		boolean finito = true;
		// Scans every entry without an early exit; stato {true,false,true,false,true} fails only
		// at index 4 and leaves finito false.
		for (int i = 0; i < stato.length; i++) {
			if (stato[i] != soluzione[i])
				finito = false;
		}
		if (finito) {
			SuoniSingleton.getInstance().playCampanelle();
			Timeline timeline = Timeline.createSequence().beginParallel();
			for (int i = 0; i < cerchio.length; i++) {
				timeline.push(Tween.to(cerchio[i], 3, 2).target(15, 15)
						.ease(Linear.INOUT));
				timeline.push(Tween.to(cerchio[i], 5, 2).target(0)
						.ease(Linear.INOUT));
				// Disabling touch stops further clicks from changing stato during or after the
				// closing animation.
				cerchio[i].setTouchable(Touchable.disabled);
			}
			// Fires when the 2-second parallel group completes, then runs both door tweens for 1.2
			// s and calls apriPorta when those complete.
			timeline.end().setCallback(new TweenCallback() {
				@Override
				public void onEvent(int type, BaseTween<?> source) {
					SuoniSingleton.getInstance().playAperturaporta();
					Timeline
							.createSequence()
							.beginParallel()
							.push(Tween.to(porta[0], 3, 1.2f).target(0, 1)
									.ease(Linear.INOUT))
							.push(Tween.to(porta[1], 3, 1.2f).target(0, 1)
									.ease(Linear.INOUT)).end().setCallback(
									new TweenCallback() {
										@Override
										public void onEvent(int type,
												BaseTween<?> source) {
											apriPorta();
										}
									}).start(manager);
				}
			}).start(manager);
		}
	}

	private void apriPorta() {
		// The arrow joins the stage only here, so it cannot be seen or tapped before the puzzle is
		// solved; its alpha is set to 0 before the 2-second tween.
		stage.addActor(freccia);
		freccia.setColor(1, 1, 1, 0);
		Timeline.createSequence().beginSequence()
				.push(Tween.to(freccia, 5, 2).target(1).ease(Linear.INOUT))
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
				// Dropping the listener on the first tap keeps a second tap from closing the door
				// and changing level again.
				freccia.removeListener(this);
				SuoniSingleton.getInstance().playPassi();
				ScreenManager.getInstance().nextLevel(Scene57a.this,
						NUM_SCENA + 1);
			}
		});
		freccia.getY();
		// Two 0.7 s steps back and forth, repeated without end (count -1) on the shared manager.
		Timeline timeline = Timeline
				.createSequence()
				.beginSequence()
				.push(Tween.to(freccia, 3, 0.7f).target(0.9f, 0.9f)
						.ease(Linear.INOUT))
				.push(Tween.to(freccia, 3, 0.7f).target(1, 1)
						.ease(Linear.INOUT)).end().repeat(-1, 0);
		timeline.start(manager);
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
		// Frees what show created; the arrow texture is freed even when the puzzle was never
		// solved and the arrow never shown.
		Common.dispose(portaTexture);
		Common.dispose(backgroundTexture);
		Common.dispose(frecciaTexture);
		Common.dispose(stage);
		for (int i = 0; i < cerchioTexture.length; i++) {
			Common.dispose(cerchioTexture[i]);
		}
		Common.dispose(batch);
	}
}
