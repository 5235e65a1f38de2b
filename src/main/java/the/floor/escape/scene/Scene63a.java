/*
 * Runs a two-stage puzzle room on a libGDX Stage, with every animation started on the inherited
 * tween manager. show() builds the actors and wires click listeners that share the counters
 * contatore1 and contatore2 and the flags primaParte and luceAccesa, which init() resets. Tapping
 * the nine elementi1 in index order reveals the switch, which toggles the light. With the device
 * tilted so decodificaMovimento() reports BASSO, tapping the light and then the eight elementi2 in
 * order plays a closing timeline, animates the two door halves and then shows an arrow that leads
 * to the next scene.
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
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import the.floor.escape.common.Common;
import the.floor.escape.common.SaccaSingleton;
import the.floor.escape.common.SuoniSingleton;

public class Scene63a extends GameScreen {

	Image background;
	Texture backgroundTexture;
	SpriteBatch batch;
	OrthographicCamera camera;
	Image freccia;
	Texture frecciaTexture;
	Texture elementiTexture;
	TextureRegion[] elementiTextureRegions;
	Texture portaTexture;
	Texture tappetoTexture;
	TextureRegion[] portaTextureRegions;
	Image tappeto;
	/**
	 * NUM_SCENA selects the asset folder built into PRE, and NUM_SCENA + 1 (64) is the level the
	 * arrow opens.
	 */
	int NUM_SCENA = 63;
	String PRE = "data/scene" + NUM_SCENA + "a/";
	/**
	 * Return codes of decodificaMovimento(); the listeners test only BASSO.
	 */
	int SINISTRA = 0, CENTRO = 1, DESTRA = 2, BASSO = 4, NIENTE = 5;
	/**
	 * Tolerance passed to Common.inRange for each accelerometer axis in decodificaMovimento().
	 */
	float tolleranza = 2f;
	Image[] porta = new Image[2];
	Image[] elementi1 = new Image[9];
	Image[] elementi2 = new Image[8];
	int[] soluzione = { 0, 5, 8, 10, 3, 4, 7 };
	/**
	 * contatore1 counts correct taps on elementi1 and is done at 9. contatore2 counts the light
	 * tap plus the taps on elementi2 and is done at 9: one light tap and eight elements.
	 */
	int contatore1 = 0, contatore2 = 0;
	float[] xElementi1 = { 0, 0, 49, 0, 0, 425, 425, 370, 425 };
	/**
	 * Y values are written as 800 minus a top-down coordinate to flip them into the bottom-up
	 * stage space; the first entry is 800 - 536 = 264.
	 */
	float[] yElementi1 = { 800 - 536, 800 - 412, 800 - 352, 800 - 288, 800 - 203, 800 - 203, 800 - 288, 800 - 352, 800 - 412 };
	float[] xElementi2 = { 49, 49, 0, 49, 370, 425, 370, 370 };
	float[] yElementi2 = { 800 - 203, 800 - 288, 800 - 352, 800 - 412, 800 - 412, 800 - 352, 800 - 288, 800 - 203 };
	Texture interruttoreTexture;
	TextureRegion[] interruttoreTextureRegions;
	Image interruttore;
	/**
	 * Set once the first sequence is complete; after that, taps on elementi1 no longer count.
	 */
	boolean primaParte = false;
	boolean luceAccesa = false;
	Texture luceTexture;
	Image luce;

	/**
	 * Calls init() so the puzzle state starts at zero.
	 */
	public Scene63a() {
		init();
	}

	@Override
	public void init() {
		super.init();
		primaParte = false;
		luceAccesa = false;
		contatore1 = 0;
		contatore2 = 0;
	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		// All tweens in this scene start on manager, so they advance only here and only when
		// manager is set.
		if (manager != null)
			manager.update(delta);
		camera.update();
		batch.setProjectionMatrix(camera.combined);

		// The step is capped at 1/30 s so a long frame can't jump actor actions forward.
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
		batch.begin();
		stage.draw();
		batch.end();

		// Polled every frame; BACK sends ScreenManager to level -1.
		if (Gdx.input.isKeyPressed(Keys.BACK))
			ScreenManager.getInstance().nextLevel(this, -1);

	}

	@Override
	public void resize(int width, int height) {

	}

	@Override
	public void show() {
		camera = new OrthographicCamera();
		// Uses the same 480x800 space as the StretchViewport, so every coordinate below is in
		// these units.
		camera.setToOrtho(false, 480, 800);
		stage = new Stage(new StretchViewport(480, 800));
		Gdx.input.setInputProcessor(stage);
		batch = new SpriteBatch();
		SaccaSingleton.getInstance().initSacca(stage, this, NUM_SCENA);

		// sfondo
		backgroundTexture = new Texture(Gdx.files.internal(PRE + "bg.jpg"));
		background = new Image(backgroundTexture);
		// Aligns the background's top edge with the top of the 800-unit stage.
		background.setPosition(0, 800 - background.getHeight());
		stage.addActor(background);

		// porta
		portaTexture = new Texture(Gdx.files.internal(PRE + "porta.jpg"));
		// Splits the door image into two equal halves, left and right, taken from row 0.
		portaTextureRegions = TextureRegion.split(portaTexture, portaTexture.getWidth() / 2, portaTexture.getHeight())[0];
		for (int i = 0; i < porta.length; i++) {
			porta[i] = new Image(new TextureRegionDrawable(portaTextureRegions[i]));
			if (i == 0) {
				// The halving uses integer division, so 655 / 2 gives 327, not 327.5. The left
				// half's origin is its left edge.
				porta[i].setPosition(238 / 2, 655 / 2);
				porta[i].setOrigin(0, 0);
			} else {
				// The right half sits against the left half's right edge. Its origin is its own
				// right edge, so each half's scale or rotation is anchored at its outer edge.
				porta[i].setPosition(porta[i - 1].getX() + porta[i - 1].getWidth(), porta[i - 1].getY());
				porta[i].setOrigin(porta[1].getWidth(), 0);
			}
			stage.addActor(porta[i]);
		}
		// luce
		luceTexture = new Texture(Gdx.files.internal(PRE + "luce.png"));
		luce = new Image(luceTexture);
		luce.setPosition(370 / 2, 1436 / 2);
		Common.centraOrigine(luce);
		stage.addActor(luce);
		luce.setVisible(false);

		luce.addListener(new ClickListener() {

			public void clicked(InputEvent event, float x, float y) {
				// A light tap counts only while the device tilt decodes to BASSO.
				if (decodificaMovimento() == BASSO) {
					SuoniSingleton.getInstance().playClick2();

					Timeline.createSequence().beginSequence()
							.push(Tween.to(luce, 3, .2f).target(.9f, .9f).ease(Linear.INOUT))
							.push(Tween.to(luce, 3, .2f).target(1f, 1f).ease(Linear.INOUT)).end()
							.start(manager);
					// The light tap opens the second sequence. From 0 it moves to 1 so that
					// elementi2[0] can follow; from any other value it resets. For example,
					// tapping the light again after elementi2[0] (count 2) drops the count to 0.
					if (contatore2 == 0)
						contatore2++;
					else
						contatore2 = 0;

				}
			}
		});

		// interruttore
		interruttoreTexture = new Texture(Gdx.files.internal(PRE + "offOn.png"));
		// Frame 0 is the off image and frame 1 the on image.
		interruttoreTextureRegions = TextureRegion.split(interruttoreTexture, interruttoreTexture.getWidth() / 2,
				interruttoreTexture.getHeight())[0];
		interruttore = new Image(new TextureRegionDrawable(interruttoreTextureRegions[0]));
		interruttore.setPosition(796 / 2, 1318 / 2);
		Common.centraOrigine(interruttore);
		stage.addActor(interruttore);

		interruttore.addListener(new ClickListener() {

			public void clicked(InputEvent event, float x, float y) {
				SuoniSingleton.getInstance().playClick1();
				if (!luceAccesa) {
					interruttore.setDrawable(new TextureRegionDrawable(interruttoreTextureRegions[1]));
					luceAccesa = true;
					luce.setVisible(true);
				} else {
					interruttore.setDrawable(new TextureRegionDrawable(interruttoreTextureRegions[0]));
					luceAccesa = false;
					luce.setVisible(false);
				}
			}
		});
		// Stays hidden until the first sequence is complete.
		interruttore.setVisible(false);

		// elementi
		elementiTexture = new Texture(Gdx.files.internal(PRE + "palle.png"));
		elementiTextureRegions = TextureRegion.split(elementiTexture, elementiTexture.getWidth() / 2,
				elementiTexture.getHeight())[0];
		for (int i = 0; i < elementi1.length; i++) {
			// The loop index is copied into a final local so each listener refers to its own
			// element.
			final int indice = i;
			elementi1[i] = new Image(new TextureRegionDrawable(elementiTextureRegions[1]));
			elementi1[i].setPosition(xElementi1[i], yElementi1[i]);
			Common.centraOrigine(elementi1[i]);
			stage.addActor(elementi1[i]);

			elementi1[i].addListener(new ClickListener() {

				public void clicked(InputEvent event, float x, float y) {
					SuoniSingleton.getInstance().playClick2();

					// Press feedback: accessor type 3 goes toward (.9, .9) and back to (1, 1), 0.2
					// s each way.
					Timeline.createSequence().beginSequence()
							.push(Tween.to(elementi1[indice], 3, .2f).target(.9f, .9f).ease(Linear.INOUT))
							.push(Tween.to(elementi1[indice], 3, .2f).target(1f, 1f).ease(Linear.INOUT)).end()
							.start(manager);
					if (!primaParte) {
						// Only the tap that matches the current count advances it; any wrong tap
						// resets to 0. After taps 0, 1, 5 the count is 0, and tapping 0 next
						// starts over at 1.
						if (contatore1 == indice)
							contatore1++;
						else
							contatore1 = 0;
						// 9 equals elementi1.length, so every element was tapped in order.
						if (contatore1 == 9) {
							SuoniSingleton.getInstance().playSynth1();
							primaParte = true;
							interruttore.setVisible(true);
						}
					}
				}
			});
		}

		for (int i = 0; i < elementi2.length; i++) {
			final int indice = i;
			elementi2[i] = new Image(new TextureRegionDrawable(elementiTextureRegions[0]));
			elementi2[i].setPosition(xElementi2[i], yElementi2[i]);
			Common.centraOrigine(elementi2[i]);
			stage.addActor(elementi2[i]);

			elementi2[i].addListener(new ClickListener() {

				public void clicked(InputEvent event, float x, float y) {
					if (decodificaMovimento() == BASSO) {
						SuoniSingleton.getInstance().playClick2();

						Timeline.createSequence().beginSequence()
								.push(Tween.to(elementi2[indice], 3, .2f).target(.9f, .9f).ease(Linear.INOUT))
								.push(Tween.to(elementi2[indice], 3, .2f).target(1f, 1f).ease(Linear.INOUT)).end()
								.start(manager);
						// elementi2[i] is expected when the count is i + 1 because the light tap
						// holds position 0; the last element (indice 7) raises the count from 8 to
						// 9.
						if (contatore2 == indice + 1)
							contatore2++;
						else
							contatore2 = 0;
						if (contatore2 == 9) {
							
							// Input is disabled on every puzzle actor first, so no tap can change
							// the counters or restart this animation while it runs.
							for (int j = 0; j < elementi1.length; j++) {
								elementi1[j].setTouchable(Touchable.disabled);
							}
							for (int j = 0; j < elementi2.length; j++) {
								elementi2[j].setTouchable(Touchable.disabled);
							}
							luce.setTouchable(Touchable.disabled);
							interruttore.setTouchable(Touchable.disabled);
							SuoniSingleton.getInstance().playCampanelle();
							// Builds one parallel block: all 17 elements run accessor type 4
							// toward 360 over 2 s, and the light and switch run type 5 toward 0.
							Timeline timeline= Timeline.createSequence().beginSequence().beginParallel();
							for (int i = 0; i < elementi1.length; i++) {								
							timeline.push(Tween.to(elementi1[i], 4, 2).target(360)
									.ease(Linear.INOUT));
							}
							for (int i = 0; i < elementi2.length; i++) {
								timeline.push(Tween.to(elementi2[i], 4, 2).target(360)
										.ease(Linear.INOUT));
							}
						timeline.push(Tween.to(luce, 5, 2).target(0).ease(Linear.INOUT))
									.push(Tween.to(interruttore, 5, 2).target(0).ease(Linear.INOUT))
									.end().setCallback(new TweenCallback() {
										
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
				}
			});
		}

		// tappeto
		tappetoTexture = new Texture(Gdx.files.internal(PRE + "tappeto.png"));
		tappeto = new Image() {

			boolean fineDrag = false;

			TextureRegion region = new TextureRegion(tappetoTexture);
			{
				setWidth(region.getRegionWidth());
				setHeight(region.getRegionHeight());
				addListener(new InputListener() {
					// Returning true for pointer 0 is what makes the stage send the later
					// touchDragged and touchUp events to this listener; other pointers are
					// refused.
					public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
						if (pointer != 0 || fineDrag)
							return false;
						return true;
					}

					public void touchDragged(InputEvent event, float x, float y, int pointer) {
						if (pointer != 0 || fineDrag)
							return;

						// Centers the rug horizontally under the finger only while the new x is
						// strictly between -150 and 430. Outside that range the rug keeps its last
						// position, so a fast drag can stop short of the limit.
						if (event.getStageX() - getWidth() / 2 > -150
								&& event.getStageX() - getWidth() / 2 < 430)
							setPosition(event.getStageX() - getWidth() / 2, getY());

					}

					public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
						if (pointer != 0 || !fineDrag)
							return;

					}
				});
			}

			// Draws the region at the actor's position only, so the actor's scale, rotation and
			// color have no effect on the rug.
			public void draw(Batch batch, float parentAlpha) {
				batch.draw(region, getX(), getY());
			}

		};
		// -228 / 2 = -114, so the rug starts partly off the left edge.
		tappeto.setPosition(-228 / 2, 516 / 2);
		Common.centraOrigine(tappeto);
		stage.addActor(tappeto);

		frecciaTexture = new Texture(Gdx.files.internal("data/freccia.png"));
		freccia = new Image(frecciaTexture);
		freccia.setPosition(403 / 2, 834 / 2);
		Common.centraOrigine(freccia);
		
		Common.apriPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);
	}

	/**
	 * Called after the door animation. It adds the arrow fully transparent, runs a type 5 tween
	 * toward 1 over 2 s, makes it clickable and pulses it forever.
	 */
	private void apriPorta() {
		stage.addActor(freccia);
		freccia.setColor(1, 1, 1, 0);
		Timeline.createSequence()
				.beginSequence()
				.push(Tween.to(freccia, 5, 2).target(1).ease(Linear.INOUT)).end()
				.setCallback(new TweenCallback() {
					@Override
					public void onEvent(int type, BaseTween<?> source) {
					}
				}).start(manager);
		freccia.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
			Common.chiudiPortaInizale(stage, manager, NUM_SCENA,portaTextureRegions);
				// The listener removes itself so a second tap can't call nextLevel again.
				freccia.removeListener(this);
				SuoniSingleton.getInstance().playPassi();
				ScreenManager.getInstance().nextLevel(Scene63a.this, NUM_SCENA + 1);
			}
		});

		float posFreccia = freccia.getY();
		// Repeats without end, 0.7 s each way, with no delay between cycles.
		Timeline.createSequence().beginSequence()
		.push(Tween.to(freccia, 3, .7f).target(.9f, .9f).ease(Linear.INOUT))
		.push(Tween.to(freccia, 3, .7f).target(1f, 1f).ease(Linear.INOUT)).end()
		.repeat(Tween.INFINITY, 0).start(manager);
	}

	/**
	 * Reads both accelerometer axes and returns the first pose whose two targets pass
	 * Common.inRange with tolleranza: (-10, 0) SINISTRA, (0, 10) CENTRO, (10, 0) DESTRA, (0, -10)
	 * BASSO, and NIENTE otherwise.
	 */
	private int decodificaMovimento() {
		float accelX = Common.getAccelerometerX();
		float accelY = Common.getAccelerometerY();
		if (Common.inRange(-10.f, accelX, tolleranza) && Common.inRange(0.0f, accelY, tolleranza))
			// sinistra
			return SINISTRA;
		if (Common.inRange(0.0f, accelX, tolleranza) && Common.inRange(10.f, accelY, tolleranza))

			// centro

			return CENTRO;
		if (Common.inRange(10.f, accelX, tolleranza) && Common.inRange(0.0f, accelY, tolleranza))

			// destra

			return DESTRA;

		if (Common.inRange(0.f, accelX, tolleranza) && Common.inRange(-10.0f, accelY, tolleranza))

			// basso

			return BASSO;
		return NIENTE;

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
		// After the parent's cleanup, frees each texture, the stage and the batch that show()
		// created.
		super.dispose();
		Common.dispose(portaTexture);
		Common.dispose(backgroundTexture);
		Common.dispose(frecciaTexture);
		Common.dispose(stage);
		Common.dispose(elementiTexture);
		Common.dispose(tappetoTexture);
		Common.dispose(interruttoreTexture);
		Common.dispose(luceTexture);
		Common.dispose(batch);
	}

}
