/*
 * A libGDX screen for a sorting puzzle in which six draggable items must be dropped onto an area
 * near the box in the order set by soluzione. Each accepted drop hides the item and records its
 * index in stato. After the sixth drop the recorded order is compared with soluzione: a match
 * slides the box away, tweens both door halves and then shows a pulsing arrow that leads to the
 * next scene, while a mismatch sends every item back to its start. All tweens run on the inherited
 * manager, which render updates each frame. show creates the camera, batch, stage and actors, so
 * it must run before render.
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

public class Scene46a extends GameScreen {

	/**
	 * Scene number: it builds the asset folder path PRE, is passed to the shared helpers, and
	 * NUM_SCENA + 1 is the level requested when the player leaves.
	 */
	int NUM_SCENA = 46;

	String PRE = "data/scene" + NUM_SCENA + "a/";

	SpriteBatch batch;
	OrthographicCamera camera;

	Texture portaTexture;
	TextureRegion[] portaTextureRegions;
	/**
	 * Door halves, filled from the left and right halves of porta.jpg.
	 */
	Image[] porta = new Image[2];

	Texture backgroundTexture;
	Image background;

	Image slitta;
	Texture slittaTexture;

	Texture faldoniTexture;
	TextureRegion[] faldoniTextureRegions;
	/**
	 * Six items, each cut from one sixth-width column of faldoni.png; the index matches the
	 * posizioneRegali arrays and the values in soluzione.
	 */
	Image[] regali = new Image[6];

	Image freccia;
	Texture frecciaTexture;

	/**
	 * Start coordinates of each item, used for its initial placement and as the target when it is
	 * sent back.
	 */
	int[] posizioneRegaliX = {368, 440, -2, 70, 34, 404};
	int[] posizioneRegaliY = {553, 553, 553, 553, 553, 553};

	/**
	 * Drop target: touchUp takes the item's lower-left corner and accepts the drop when
	 * Common.inRange passes on both axes, with deltaIngresso as the tolerance.
	 */
	int puntoIngressoX = 357;
	int puntoIngressoY = 210;
	int deltaIngresso = 100;

	/**
	 * stato holds item indices in drop order and contatore is the next free slot; dropping item 3
	 * and then item 0 gives stato[0]=3, stato[1]=0 and contatore=2.
	 */
	int[] stato = new int[6];
	int contatore = 0;
	/**
	 * Expected drop order; the constructor reassigns the same values, so items must go in
	 * ascending index order 0 to 5.
	 */
	int[] soluzione = {0, 1, 2, 3, 4, 5};

	public Scene46a() {
		super();
		soluzione[0] = 0;
		soluzione[1] = 1;
		soluzione[2] = 2;
		soluzione[3] = 3;
		soluzione[4] = 4;
		soluzione[5] = 5;
		init();
	}

	@Override
	public void init() {
		super.init();
		contatore = 0;
	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		if (manager != null)
			manager.update(delta);
		camera.update();
		batch.setProjectionMatrix(camera.combined);

		// Caps the step at 1/30 s so a long frame can't advance the actors by a large jump.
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
		// Fixed 480x800 world that StretchViewport scales to the screen, so every hard-coded
		// position is in these units.
		camera.setToOrtho(false, 480f, 800f);
		stage = new Stage(new StretchViewport(480f, 800f));
		Gdx.input.setInputProcessor(stage);

		batch = new SpriteBatch();

		SaccaSingleton.getInstance().initSacca(stage, this, NUM_SCENA);

		backgroundTexture = new Texture(Gdx.files.internal(PRE + "bg.jpg"));
		background = new Image(backgroundTexture);
		// Aligns the top of the background with the top of the 800-unit world.
		background.setPosition(0, 800f - background.getHeight());
		stage.addActor(background);

		portaTexture = new Texture(Gdx.files.internal(PRE + "porta.jpg"));
		// split returns rows of regions; [0] is the single row of two columns.
		portaTextureRegions = TextureRegion.split(portaTexture, portaTexture.getWidth() / 2, portaTexture.getHeight())[0];
		for (int i = 0; i < porta.length; i++) {
			porta[i] = new Image(new TextureRegionDrawable(portaTextureRegions[i]));
			if (i == 0) {
				porta[i].setPosition(119, 327);
				porta[i].setOrigin(0, 0);
			} else {
				// The right half sits flush against the left half; the origins lie on the outer
				// edges (left edge of porta[0], right edge of porta[1]), so tweens on the halves
				// pivot there.
				porta[i].setPosition(porta[i - 1].getX() + porta[i - 1].getWidth(), porta[i - 1].getY());
				porta[i].setOrigin(porta[1].getWidth(), 0);
			}

			stage.addActor(porta[i]);
		}

		slittaTexture = new Texture(Gdx.files.internal(PRE + "box.png"));
		slitta = new Image(slittaTexture);
		// The box is added to the stage after the items, so it is drawn above them.
		slitta.setPosition(277, 184);

		faldoniTexture = new Texture(Gdx.files.internal(PRE + "faldoni.png"));
		faldoniTextureRegions = TextureRegion.split(faldoniTexture, faldoniTexture.getWidth() / 6, faldoniTexture.getHeight())[0];
		for (int i = 0; i < regali.length; i++) {
			final int indice = i;
			// -1 marks a slot as not yet filled.
			stato[i] = -1;
			regali[i] = new Image(new TextureRegionDrawable(faldoniTextureRegions[i])) {
				{
					addListener(new InputListener() {
						@Override
						public boolean touchDown(InputEvent evt, float x, float y, int pointer, int button) {
							// Only the first pointer is handled, so a second finger can't grab or
							// move the item.
							if (pointer != 0)
								return false;
							setScale(1.2f);
							return true;
						}

						@Override
						public void touchDragged(InputEvent event, float x, float y, int pointer) {
							if (pointer == 0) {
								// Keeps the item centred under the touch point while dragging.
								float posX = event.getStageX() - getWidth() / 2;
								float posY = event.getStageY() - getHeight() / 2;
								setPosition(posX, posY);
							}
						}

						@Override
						public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
							if (pointer == 0) {
								setScale(1f);
								float posX = event.getStageX() - getWidth() / 2;
								float posY = event.getStageY() - getHeight() / 2;
								if (Common.inRange(puntoIngressoX, posX, deltaIngresso) && Common.inRange(puntoIngressoY, posY, deltaIngresso)) {
									SuoniSingleton.getInstance().playIngoia();
									Timeline timeline = Timeline.createSequence()
											.beginSequence()
											.push(Tween.to(slitta, 3, 0.2f).target(0.95f, 0.95f).ease(Linear.INOUT))
											.push(Tween.to(slitta, 3, 0.2f).target(1f, 1f).ease(Linear.INOUT)).end()
											.repeat(1, 0f);
									// With repeat(1) the box pulse plays twice.
									timeline.start(manager);
									regali[indice].setVisible(false);
									// The item leaves play, and its index is stored in the next
									// drop slot.
									stato[contatore] = indice;
									contatore++;
									// After the sixth drop the whole sequence is judged; contatore
									// goes back to 0, so the next round overwrites stato from the
									// start.
									if (contatore == regali.length) {
										contatore = 0;
										boolean finito = true;
										// Compares slot by slot and stops at the first mismatch.
										for (int i = 0; i < stato.length; i++) {
											if (stato[i] != soluzione[i]) {
												System.out.println(i + " --- " + stato[i]);
												finito = false;
												break;
											}
										}
										if (finito) {
											SuoniSingleton.getInstance().playCampanelle();
											// On success the box tweens over 5 s toward x=-400;
											// its callback runs the door tweens, whose own
											// callback calls apriPorta.
											Timeline.createSequence()
													.beginSequence()
													.push(Tween.to(slitta, 1, 5f).target(-400, slitta.getY()).ease(Linear.INOUT))
													.end()
													.setCallback(new TweenCallback() {
														@Override
														public void onEvent(int type, BaseTween<?> source) {
															SuoniSingleton.getInstance().playAperturaporta();
															Timeline timeline = Timeline.createSequence()
																	.beginParallel()
																	.push(Tween.to(porta[0], 3, 1.2f).target(0f, 1f)
																			.ease(Linear.INOUT))
																	.push(Tween.to(porta[1], 3, 1.2f).target(0f, 1f)
																			.ease(Linear.INOUT)).end()
																	.setCallback(new TweenCallback() {
																		@Override
																		public void onEvent(int type, BaseTween<?> source) {
																			apriPorta();
																		}
																	});
															timeline.start(manager);
														}
													}).start(manager);
										} else {
											SuoniSingleton.getInstance().playErrore();
											// On failure every item reappears and tweens back,
											// over one second, with its starting coordinates as
											// the target.
											for (int i = 0; i < regali.length; i++) {
												regali[i].setVisible(true);
												Timeline.createSequence()
														.beginSequence()
														.push(Tween.to(regali[i], 1, 1f)
																.target(posizioneRegaliX[i], posizioneRegaliY[i]).ease(Linear.INOUT))
														.end().start(manager);
											}
										}
									}
								} else {
									// A drop outside the target sends only this item back to its
									// start.
									Timeline.createSequence()
											.beginSequence()
											.push(Tween.to(regali[indice], 1, 1f)
													.target(posizioneRegaliX[indice], posizioneRegaliY[indice])
													.ease(Linear.INOUT)).end().start(manager);
								}
							}
						}
					});
				}
			};
			regali[i].setPosition(posizioneRegaliX[i], posizioneRegaliY[i]);
			stage.addActor(regali[i]);
		}

		stage.addActor(slitta);

		// Freccia
		frecciaTexture = new Texture(Gdx.files.internal("data/freccia.png"));
		freccia = new Image(frecciaTexture);
		freccia.setPosition(201, 417);
		Common.centraOrigine(freccia);

		Common.apriPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);
	}

	/**
	 * Adds the exit arrow, fades it in, makes a click on it lead to the next scene, and keeps it
	 * pulsing.
	 */
	private void apriPorta() {
		stage.addActor(freccia);
		// Starts fully transparent before the 2-second tween that targets 1.
		freccia.setColor(1, 1, 1, 0);
		Timeline.createSequence()
				.beginSequence()
				.push(Tween.to(freccia, 5, 2f).target(1f).ease(Linear.INOUT)).end().setCallback(new TweenCallback() {
					@Override
					public void onEvent(int type, BaseTween<?> source) {
					}
				}).start(manager);
		freccia.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Common.chiudiPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);
				// Removing the listener stops a second click from requesting the next level again.
				freccia.removeListener(this);
				SuoniSingleton.getInstance().playPassi();
				ScreenManager.getInstance().nextLevel(Scene46a.this, NUM_SCENA + 1);
			}
		});
		freccia.getY();
		// Repeats indefinitely, so the arrow pulses for as long as the scene is shown.
		Timeline timeline = Timeline.createSequence()
				.beginSequence()
				.push(Tween.to(freccia, 3, 0.7f).target(0.9f, 0.9f).ease(Linear.INOUT))
				.push(Tween.to(freccia, 3, 0.7f).target(1f, 1f).ease(Linear.INOUT)).end()
				.repeat(Tween.INFINITY, 0f);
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
		// Releases the textures, stage and batch created in show.
		super.dispose();
		Common.dispose(portaTexture);
		Common.dispose(backgroundTexture);
		Common.dispose(frecciaTexture);
		Common.dispose(stage);
		Common.dispose(faldoniTexture);
		Common.dispose(slittaTexture);
		Common.dispose(batch);
	}
}
