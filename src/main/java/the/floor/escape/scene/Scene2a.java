/*
 * Runs a screen where a button image is handed to SaccaSingleton and then used on a second image
 * to open a door drawn as two images. show builds the stage, the door images, the button with
 * looping tweens, and the second image. render advances the shared tween manager and the stage on
 * every frame. A click on the button branches on SaccaSingleton's getSelezionato(0): 0 stores the
 * button, 1 selects it and 2 deselects it. A click on the second image while the state is 2 plays
 * its tweens, opens the door and then calls apriPorta, which shows an arrow leading to scene 3.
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
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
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

public class Scene2a extends GameScreen {

	OrthographicCamera camera;
	SpriteBatch batch;
	Image background, freccia, pulsante, lucchetto;

	Texture backgroundTexture, frecciaTexture, pulsanteTexture;
	Texture portaTexture, lucchettoTexture;
	public ParticleEffect particleEffect;

	TextureRegion[] portaTextureRegions;
	int NUM_SCENA = 2;
	String PRE = "data/scene" + NUM_SCENA + "a/";
	/**
	 * Handles to the button's looping timelines, kept so the click handler can kill them when the
	 * button is stored.
	 */
	Timeline t1, t2;
	Image[] porta = new Image[2];

	public Scene2a() {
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

		if (manager != null)
			manager.update(delta);

		camera.update();
		batch.setProjectionMatrix(camera.combined);

		// Caps the stage's step at 1/30 s, while the tween manager gets the raw delta.
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));

		batch.begin();
		stage.draw();
		batch.end();

		// The back key leaves the scene with level -1.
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

		backgroundTexture = new Texture(Gdx.files.internal(PRE + "/bg.jpg"));
		background = new Image(backgroundTexture);
		background.setPosition(0, 800 - background.getHeight());
		stage.addActor(background);

		portaTexture = new Texture(Gdx.files.internal(PRE + "porta.jpg"));
		// Splits the door texture into two equal halves and takes the only row.
		portaTextureRegions = TextureRegion.split(portaTexture,
				portaTexture.getWidth() / 2, portaTexture.getHeight())[0];
		for (int i = 0; i < porta.length; i++) {
			porta[i] = new Image(new TextureRegionDrawable(
					portaTextureRegions[i]));
			if (i == 0) {
				// The left image pivots on its bottom-left corner and the right image on its
				// bottom-right corner, so the opening tween pivots each one on its outer edge.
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

		pulsanteTexture = new Texture(Gdx.files.internal(PRE + "pulsante.png"));
		pulsante = new Image(pulsanteTexture);
		pulsante.setPosition(371, 217);
		Common.centraOrigine(pulsante);
		stage.addActor(pulsante);

		pulsante.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				SuoniSingleton.getInstance().playClickmetallico2();

				// State 0 kills both looping timelines and resets rotation, scale and origin
				// before passing the button to inserisciOggetto, so it is stored in its rest pose.
				if (SaccaSingleton.getInstance().getSelezionato(0) == 0) {
					t1.kill();
					t2.kill();

					pulsante.setRotation(0);
					pulsante.setScale(1);
					Common.centraOrigine(pulsante);

					SaccaSingleton.getInstance().inserisciOggetto(0, pulsante);
				} else if (SaccaSingleton.getInstance().getSelezionato(0) == 1) {
					SaccaSingleton.getInstance().selezionaOggetto(0);
				} else if (SaccaSingleton.getInstance().getSelezionato(0) == 2) {
					SaccaSingleton.getInstance().deselezionaOggetto(0);
				}
			}
		});

		// ANIMAZIONI PULSANTE
		t1 = Timeline.createSequence().beginSequence().push(
				Tween.to(pulsante, 4, 15f).target(360).ease(Linear.INOUT))
				.end().repeatYoyo(-1, 0f).start(manager);

		// Loops forever, yoyo style, tweening the button's type-3 values to 1.5, 1.5 and then the
		// arrow's to 1, 1, each over 0.7 s.
		t2 = Timeline
				.createSequence()
				.beginSequence()
				.push(
						Tween.to(pulsante, 3, 0.7f).target(1.5f, 1.5f).ease(
								Linear.INOUT))
				.push(
						Tween.to(freccia, 3, 0.7f).target(1f, 1f).ease(
								Linear.INOUT)).end().repeatYoyo(-1, 0f).start(
						manager);

		lucchettoTexture = new Texture(Gdx.files.internal(PRE + "pulsante1.png"));
		lucchetto = new Image(lucchettoTexture);
		lucchetto.setPosition(214, 518);
		Common.centraOrigine(lucchetto);
		lucchetto.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {

				// Works only in selection state 2. Touch is disabled first, so repeated clicks
				// cannot start the sequence again.
				if (SaccaSingleton.getInstance().getSelezionato(0) == 2) {
					lucchetto.setTouchable(Touchable.disabled);
					SuoniSingleton.getInstance().playRuota();
					// Runs a type-4 tween to 360 over 1.5 s, then a type-5 tween to 0 over 0.5 s.
					// Its callback opens the door, and the door tween's own callback calls
					// apriPorta.
					Timeline
							.createSequence()
							.beginSequence()
							.push(
									Tween.to(lucchetto, 4, 1.5f).target(360f)
											.ease(Linear.INOUT))
							.push(
									Tween.to(lucchetto, 5, 0.5f).target(0f)
											.ease(Linear.INOUT))
							.end()
							.setCallback(new TweenCallback() {
								public void onEvent(int type,
										BaseTween<?> source) {
									// OPEN DOOR
									SuoniSingleton.getInstance()
											.playAperturaporta();
									Timeline
											.createSequence()
											.beginParallel()
											.push(
													Tween.to(porta[0], 3, 1.2f)
															.target(0, 1)
															.ease(
																	Linear.INOUT))
											.push(
													Tween.to(porta[1], 3, 1.2f)
															.target(0, 1)
															.ease(
																	Linear.INOUT))
											.end().setCallback(
													new TweenCallback() {
														public void onEvent(
																int type,
																BaseTween<?> source) {
															apriPorta();
														}
													}).start(manager);
								}
							}).start(manager);
				}
			}
		});
		// The second image is added after the button, so it is drawn above the button.
		stage.addActor(lucchetto);

		frecciaTexture = new Texture(Gdx.files.internal("data/freccia.png"));
		freccia = new Image(frecciaTexture);
		// The arrow is set up here but is added to the stage only by apriPorta.
		freccia.setPosition(201, 417);
		Common.centraOrigine(freccia);

		Common.apriPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);
	}

	/**
	 * Runs after the door has opened. It adds the arrow at zero alpha, fades it in with a type-5
	 * tween to 1 over 2 s, makes it clickable and loops a pulse tween.
	 */
	private void apriPorta() {
		stage.addActor(freccia);
		freccia.setColor(1f, 1f, 1f, 0f);

		Timeline.createSequence().beginSequence().push(
				Tween.to(freccia, 5, 2f).target(1f).ease(Linear.INOUT)).end()
				.setCallback(new TweenCallback() {
					public void onEvent(int type, BaseTween<?> source) {

					}
				}).start(manager);

		// The listener removes itself, so the level change runs once. It then goes to scene
		// NUM_SCENA + 1, which is 3.
		freccia.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Common.chiudiPortaInizale(stage, manager, NUM_SCENA,
						portaTextureRegions);
				freccia.removeListener(this);

				SuoniSingleton.getInstance().playPassi();
				ScreenManager.getInstance().nextLevel(Scene2a.this,
						NUM_SCENA + 1);
			}
		});

		// Repeat count -1 loops the pulse with no end and no delay between cycles.
		Timeline.createSequence().beginSequence().push(
				Tween.to(freccia, 3, 0.7f).target(0.9f, 0.9f).ease(Linear.INOUT))
				.push(
						Tween.to(freccia, 3, 0.7f).target(1f, 1f).ease(
								Linear.INOUT)).end().repeat(-1, 0f)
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

	/**
	 * Frees the textures, stage and batch that show created.
	 */
	@Override
	public void dispose() {
		super.dispose();

		Common.dispose(portaTexture);
		Common.dispose(backgroundTexture);
		Common.dispose(frecciaTexture);
		Common.dispose(stage);
		Common.dispose(pulsanteTexture);
		Common.dispose(lucchettoTexture);
		Common.dispose(batch);
	}

}
