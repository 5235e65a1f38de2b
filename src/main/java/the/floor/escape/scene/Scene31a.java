/*
 * Runs a three-step puzzle screen that ends with the door opening. A shake, or the space key,
 * removes the window beams. Dragging the mirror to the right spot then lights the cell. Tapping
 * the digit labels in the right order opens the door and reveals the arrow to the next scene. show
 * builds all actors and listeners, and render decays nothing but polls the accelerometer and keys
 * each frame. The listeners share traviTolte, specchioOK and contatore: each step's guard reads
 * the flag set by the step before. apriPorta runs only from the door tween's completion callback,
 * and dispose releases textures, stage, batch and font.
 */
package the.floor.escape.scene;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.equations.Linear;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import the.floor.escape.common.Common;
import the.floor.escape.common.SaccaSingleton;
import the.floor.escape.common.SuoniSingleton;

public class Scene31a extends GameScreen {
	int NUM_SCENA = 31;

	String PRE = "data/scene" + NUM_SCENA + "a/";

	Texture backgroundTexture;
	Image background;

	SpriteBatch batch;
	OrthographicCamera camera;

	Texture portaTexture;
	TextureRegion[] portaTextureRegions;
	Image[] porta = new Image[2];

	Texture specchioTexture;
	Image specchio;
	Texture luceFinestraTexture;
	Image luceFinestra;
	Texture cellaOKTexture;
	Image cellaOK;
	Texture traviFinestraTexture;
	Image traviFinestra;
	Texture luceSpecchioTexture;
	Image luceSpecchio;
	Texture frecciaTexture;
	Image freccia;

	BitmapFont font;

	/**
	 * Screen positions of the 3 by 3 keypad, top row first: index 0 is top-left at (161, 518) and
	 * index 8 bottom-right at (295, 400).
	 */
	int[] posizioneNumeroX = { 161, 228, 295, 161, 228, 295, 161, 228, 295 };
	int[] posizioneNumeroY = { 518, 518, 518, 459, 459, 459, 400, 400, 400 };
	Label[] numero = new Label[9];

	/**
	 * Set by eliminaTravi; the mirror cannot light the cell until this is true.
	 */
	boolean traviTolte = false;
	/**
	 * Set when the mirror is dragged into place; it freezes the mirror and enables the keypad.
	 */
	boolean specchioOK = false;
	/**
	 * How many digits of soluzione have been matched in a row.
	 */
	int contatore = 0;
	/**
	 * Holds label indices, not label text: a label shows indice + 1, so the sequence is the labels
	 * 7, 5, 8 and 9.
	 */
	int[] soluzione = { 6, 4, 7, 8 };

	// SHAKE EFFECT
	private long lastUpdate = -1;
	/**
	 * With lastUpdate starting at -1, the first accelerometer read divides by a gap of the whole
	 * clock value, so its speed is tiny and cannot register as a shake.
	 */
	private long lastShakeTime = -1;
	private float x, y, z;
	/**
	 * Previous accelerometer readings; they start at 0 and are compared with each new reading.
	 */
	private float last_x, last_y, last_z;

	public Scene31a() {
		init();
	}

	@Override
	public void init() {
		super.init();
		// Resets all three puzzle steps; the constructor calls this before show builds any actors.
		contatore = 0;
		traviTolte = false;
		specchioOK = false;
	}

	@Override
	public void render(float delta) {
		// Polled every frame, but detectShake itself reads the sensor at most every 100 ms.
		detectShake();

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
		// la barra spaziatrice sostituisce lo shake del dispositivo
		if (Gdx.input.isKeyPressed(Input.Keys.SPACE)) {
			// Pressing space again does nothing, because eliminaTravi acts only once.
			eliminaTravi();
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
		// Cuts the door image into one row of two equal halves, left then right.
		portaTextureRegions = TextureRegion.split(portaTexture, portaTexture.getWidth() / 2, portaTexture.getHeight())[0];

		for (int i = 0; i < porta.length; i++) {
			porta[i] = new Image(new TextureRegionDrawable(portaTextureRegions[i]));
			if (i == 0) {
				porta[i].setPosition(119, 327);
				porta[i].setOrigin(0, 0);
			} else {
				porta[i].setPosition(porta[i - 1].getX() + porta[i - 1].getWidth(), porta[i - 1].getY());
				// When i is 1, porta[1] is this same image, so each half pivots about its outer
				// bottom corner.
				porta[i].setOrigin(porta[1].getWidth(), 0);
			}
			stage.addActor(porta[i]);
		}

		specchioTexture = new Texture(Gdx.files.internal(PRE + "specchio.png"));
		// Custom mirror actor: its size comes from the texture, and draw paints the region at the
		// actor's position only, so scale, rotation and colour set on the actor do not show.
		specchio = new Image() {
			boolean fineDrag = false;
			TextureRegion region;
			{
				region = new TextureRegion(specchioTexture);
				setWidth(region.getRegionWidth());
				setHeight(region.getRegionHeight());
				addListener(new InputListener() {
					@Override
					public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
						// Only the first pointer starts a drag; scene2d sends touchDragged only to
						// a listener whose touchDown returned true.
						if (pointer == 0 && !fineDrag)
							return true;
						else
							return false;
					}

					@Override
					public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
						if (pointer != 0 || !fineDrag)
							return;
					}

					@Override
					public void touchDragged(InputEvent event, float x, float y, int pointer) {
						if (pointer != 0 || fineDrag)
							return;
						// Centres the mirror horizontally under the finger while keeping y fixed;
						// moves are taken only for positions strictly between -100 and 430, and
						// never once the mirror is in place.
						if (event.getStageX() - getWidth() / 2 > -100 && event.getStageX() - getWidth() / 2 < 430
								&& !specchioOK) {
							setPosition(event.getStageX() - getWidth() / 2, getY());
						}
						float posizioneFineCorsa = event.getStageX() - getWidth() / 2;
						// The mirror counts as placed when the finger-centred position is within
						// 20 of x = 30, that is strictly between 10 and 50, and only after the
						// beams are gone.
						if (Math.abs(posizioneFineCorsa - 30) < 20 && traviTolte && !specchioOK) {
							SuoniSingleton.getInstance().playSynth1();
							specchioOK = true;
							luceSpecchio.setVisible(true);
							cellaOK.setVisible(true);
						}
					}
				});
			}

			@Override
			public void draw(Batch batch, float parentAlpha) {
				batch.draw(region, getX(), getY());
			}
		};
		specchio.setPosition(201, 192);
		Common.centraOrigine(specchio);
		stage.addActor(specchio);

		luceFinestraTexture = new Texture(Gdx.files.internal(PRE + "luceFinestra.png"));
		luceFinestra = new Image(luceFinestraTexture);
		luceFinestra.setPosition(1, 180);
		Common.centraOrigine(luceFinestra);
		stage.addActor(luceFinestra);
		luceFinestra.setVisible(false);
		// Drawn over the mirror, so it is made untouchable to let drags reach the mirror beneath.
		luceFinestra.setTouchable(Touchable.disabled);

		cellaOKTexture = new Texture(Gdx.files.internal(PRE + "cellaOK.png"));
		cellaOK = new Image(cellaOKTexture);
		cellaOK.setPosition(132, 586);
		Common.centraOrigine(cellaOK);
		cellaOK.setVisible(false);
		stage.addActor(cellaOK);

		luceSpecchioTexture = new Texture(Gdx.files.internal(PRE + "luceSpecchio.png"));
		luceSpecchio = new Image(luceSpecchioTexture);
		luceSpecchio.setPosition(0, 182);
		Common.centraOrigine(luceSpecchio);
		stage.addActor(luceSpecchio);
		luceSpecchio.setVisible(false);
		// Also drawn above the mirror; without this it would block touches once visible.
		luceSpecchio.setTouchable(Touchable.disabled);

		traviFinestraTexture = new Texture(Gdx.files.internal(PRE + "traviFinestra.png"));
		traviFinestra = new Image(traviFinestraTexture);
		traviFinestra.setPosition(375, 577);
		Common.centraOrigine(traviFinestra);
		stage.addActor(traviFinestra);

		font = new BitmapFont(Gdx.files.internal("data/font/f50.fnt"), Gdx.files.internal("data/font/f50.png"), false);

		for (int i = 0; i < numero.length; i++) {
			// Copied into a final local so each click listener remembers its own label index.
			final int indice = i;
			numero[i] = new Label("" + (i + 1), new Label.LabelStyle(font, Color.BLACK));
			numero[i].setPosition(posizioneNumeroX[i], posizioneNumeroY[i]);
			numero[i].addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					SuoniSingleton.getInstance().playClick1();
					Timeline
							.createSequence().beginSequence().push(
									Tween.to(numero[indice], 3, 0.2f).target(0.5f, 0.5f).ease(Linear.INOUT)).push(
											Tween.to(numero[indice], 3, 0.2f).target(1, 1).ease(Linear.INOUT)).end().start(
													manager);
					// The keypad accepts input only after the mirror step and until the whole
					// sequence is entered.
					if (contatore < soluzione.length && specchioOK) {
						if (indice == soluzione[contatore]) {
							contatore++;
						} else {
							// A wrong digit resets to 0 even when it matches the first digit:
							// after 7 and 5, tapping 7 again leaves the count at 0, so 7 must be
							// tapped once more.
							contatore = 0;
						}
						if (contatore == soluzione.length) {
							// Removing the cell and every label ends all keypad input before the
							// door opens.
							cellaOK.remove();
							for (int j = 0; j < numero.length; j++)
								numero[j].remove();
							
							SuoniSingleton.getInstance().playAperturaporta();
							// Both door halves tween in parallel for 1.2 s with tween type 3
							// toward (0, 1); the arrow appears only when the group ends.
							Timeline.createSequence().beginParallel().push(Tween.to(porta[0], 3, 1.2f).target(0,
									1).ease(Linear.INOUT)).push(Tween.to(porta[1], 3, 1.2f).target(0, 1).ease(Linear.INOUT))
											.end().setCallback(new TweenCallback() {
												@Override
												public void onEvent(int type, BaseTween<?> source) {
													apriPorta();
												}
											}).start(manager);
						}
					}
				}
			});
			stage.addActor(numero[i]);
			Common.centraOrigine(numero[i]);
		}

		frecciaTexture = new Texture(Gdx.files.internal("data" + "/freccia.png"));
		freccia = new Image(frecciaTexture);
		// Built here but added to the stage only by apriPorta, so it cannot be tapped early.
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
				ScreenManager.getInstance().nextLevel(Scene31a.this, NUM_SCENA + 1);
			}
		});
		freccia.getY();
		// Alternates tween type 3 targets between 0.9 and 1 every 0.7 s; repeat(-1, 0) loops with
		// no pause.
		Timeline.createSequence().beginSequence().push(Tween.to(freccia, 3, 0.7f).target(0.9f, 0.9f).ease(
				Linear.INOUT)).push(Tween.to(freccia, 3, 0.7f).target(1, 1).ease(Linear.INOUT)).end().repeat(-1, 0).start(
						manager);
	}

	private void detectShake() {

		final float SHAKE_TRESHOLD = 2000;
		// Minimum gap in milliseconds between two accepted shakes.
		final long SHAKE_DELAY = 1500;

		long curTime = System.currentTimeMillis();
		// legge l'accelerometro al massimo una volta ogni decimo di secondo

		if ((curTime - lastUpdate) > 100) {
			long diffTime = (curTime - lastUpdate);
			lastUpdate = curTime;

			x = Gdx.input.getAccelerometerX();
			y = Gdx.input.getAccelerometerY();
			z = Gdx.input.getAccelerometerZ();

			// Scales the change in the summed axes per millisecond by 10000; over a 100 ms gap the
			// sum must change by more than 20 to exceed 2000.
			float speed = Math.abs(x + y + z - last_x - last_y - last_z) / diffTime * 10000;
			if (speed > SHAKE_TRESHOLD) {
				if ((curTime - lastShakeTime) > SHAKE_DELAY) {
					lastShakeTime = curTime;
					eliminaTravi();
				}
			}
			// The previous readings are updated on every sampled read, not only on shakes.
			last_x = x;
			last_y = y;
			last_z = z;
		}
	}

	private void eliminaTravi() {
		// Guarded so that extra shakes or space presses replay neither the sound nor the swap.
		if (!traviTolte) {
			SuoniSingleton.getInstance().playSchiaccia2();
			traviTolte = true;
			traviFinestra.setVisible(false);
			luceFinestra.setVisible(true);
		}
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
		// Releases every texture plus the stage, batch and font that show created; the base class
		// is disposed first.
		super.dispose();
		Common.dispose(portaTexture);
		Common.dispose(backgroundTexture);
		Common.dispose(frecciaTexture);
		Common.dispose(stage);
		Common.dispose(specchioTexture);
		Common.dispose(luceFinestraTexture);
		Common.dispose(luceSpecchioTexture);
		Common.dispose(traviFinestraTexture);
		Common.dispose(cellaOKTexture);
		Common.dispose(batch);
		Common.dispose(font);
	}

}
