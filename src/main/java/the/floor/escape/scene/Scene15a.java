/*
 * Runs a drag-and-drop puzzle in which eight small images, four cut from each of two strips, are
 * dragged into eight slots, and the door opens when each image sits in the slot given by
 * soluzione. show builds the stage and door halves, then gives each image a listener that follows
 * the first finger and calls checkOK on release. checkOK either snaps the image into a free slot
 * within 20 units or tweens it back home, records the result in statoOggetti and then calls
 * checkFinito. On success the images stop taking touches, the door tweens open and apriPorta shows
 * the arrow that leads to the next scene.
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
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import the.floor.escape.common.Common;
import the.floor.escape.common.SaccaSingleton;
import the.floor.escape.common.SuoniSingleton;

public class Scene15a extends GameScreen {
	int NUM_SCENA = 15;
	String PRE = "data/scene" + NUM_SCENA + "a/";

	SpriteBatch batch;
	OrthographicCamera camera;
	Image background;
	Texture backgroundTexture;

	Texture portaTexture;
	TextureRegion portaTextureRegions[];
	Image porta[] = new Image[2];

	Image freccia;
	Texture frecciaTexture;

	/**
	 * Start positions of the eight images; a rejected drop tweens the image back here.
	 */
	float xIniziale[] = { 10, 159, 245, 75, 105, 232, 318, 399 };
	float yIniziale[] = { 236, 247, 267, 281, 191, 198, 260, 292 };

	/**
	 * Slot positions: slots 0 to 3 form a column at x = 8 and slots 4 to 7 a column at x = 404,
	 * each running from y = 625 down to 354.
	 */
	float xFinale[] = { 8, 8, 8, 8, 404, 404, 404, 404 };
	float yFinale[] = { 625, 539, 444, 354, 625, 539, 444, 354 };
	/**
	 * Half-width of the snap window on each axis; the test is strict, so an image exactly 20 units
	 * off misses.
	 */
	int delta = 20;

	Texture oggettiTexture[] = new Texture[2];
	TextureRegion[][] oggettiTextureRegions = new TextureRegion[2][];
	Image oggetti[] = new Image[8];
	String oggettiFileName[] = { "blu.png", "gialle.png" };
	/**
	 * statoOggetti[i] is the slot holding image i, or -1 when the image is loose; show sets every
	 * entry to -1.
	 */
	int statoOggetti[] = new int[8];

	/**
	 * Image i belongs in slot soluzione[i]: images 0 to 3 fill slots 0 to 3 in order, and images 4
	 * to 7 fill slots 7 down to 4.
	 */
	int[] soluzione = { 0, 1, 2, 3, 7, 6, 5, 4 };

	public Scene15a() {

		init();
	}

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
		camera.setToOrtho(false, 480, 800);
		stage = new Stage(new StretchViewport(480, 800));
		Gdx.input.setInputProcessor(stage);
		batch = new SpriteBatch();

		SaccaSingleton.getInstance().initSacca(stage, this, NUM_SCENA);

		// sfondo
		backgroundTexture = new Texture(Gdx.files.internal(PRE + "bg.jpg"));
		background = new Image(backgroundTexture);
		background.setPosition(0, 800 - background.getHeight());
		stage.addActor(background);

		// porta apribile
		portaTexture = new Texture(Gdx.files.internal(PRE + "porta.jpg"));
		portaTextureRegions = TextureRegion.split(portaTexture,
				portaTexture.getWidth() / 2, portaTexture.getHeight())[0];

		for (int i = 0; i < porta.length; i++) {
			porta[i] = new Image(new TextureRegionDrawable(
					portaTextureRegions[i]));
			if (i == 0) {
				porta[i].setPosition(119, 327);
				porta[i].setOrigin(0, 0);
			} else {
				porta[i].setPosition(porta[i - 1].getX()
						+ porta[i - 1].getWidth(), porta[i - 1].getY());

				porta[i].setOrigin(porta[1].getWidth(), 0);
			}
			stage.addActor(porta[i]);
		}

		// oggettini
		for (int i = 0; i < oggettiTexture.length; i++) {
			oggettiTexture[i] = new Texture(Gdx.files.internal(PRE
					+ oggettiFileName[i]));
			// Each strip is cut into four equal columns, which sit in row 0 of the split.
			oggettiTextureRegions[i] = TextureRegion.split(oggettiTexture[i],
					oggettiTexture[i].getWidth() / 4,
					oggettiTexture[i].getHeight())[0];
		}

		for (int i = 0; i < oggetti.length; i++) {
			final int indice = i;

			int x = 0;
			int y = 0;
			// Images 0 to 3 take the columns of the first strip and images 4 to 7 those of the
			// second; for example, image 5 uses strip 1, column 1.
			if (i < 4) {
				x = 0;
				y = i;
			} else {
				x = 1;
				y = i - 4;
			}

			TextureRegionDrawable tr = new TextureRegionDrawable(
					oggettiTextureRegions[x][y]);
			oggetti[i] = new Image(tr) {
				{
					addListener(new InputListener() {

						@Override
						public boolean touchDown(InputEvent event, float x,
								float y, int pointer, int button) {
							// Because only pointer 0 is claimed, drag and release events come from
							// the first finger alone.
							return (pointer == 0);
						}

						@Override
						public void touchDragged(InputEvent event, float x,
								float y, int pointer) {

							if (pointer == 0) {
								// Centres the image on the touch point in stage coordinates,
								// whichever part of it was grabbed.
								float dx = event.getStageX() - getWidth() / 2f;
								float dy = event.getStageY()
										- getHeight() / 2f;
								setPosition(dx, dy);
							}
						}

						@Override
						public void touchUp(InputEvent event, float x, float y,
								int pointer, int button) {
							if (pointer == 0)
								checkOK(indice);

						}
					});
				}
			};

			oggetti[i].setPosition(xIniziale[i], yIniziale[i]);
			statoOggetti[i] = -1;
			stage.addActor(oggetti[i]);

		}

		frecciaTexture = new Texture(Gdx.files.internal("data/freccia.png"));
		freccia = new Image(frecciaTexture);
		freccia.setPosition(201, 417);
		Common.centraOrigine(freccia);

		Common.apriPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);
	}

	/**
	 * Tests the dropped image against every slot. A slot matches when the image's lower-left
	 * corner is strictly within delta of it on both axes, and it counts as taken if any image,
	 * this one included, is already recorded there. Example: an image dropped at (15, 530) matches
	 * slot 1 at (8, 539) and snaps onto it. With no free match, the method plays the error sound,
	 * tweens the image home over 1 s and marks it loose.
	 */
	private void checkOK(int indice) {
		boolean ritorno = true;
		for (int i = 0; i < oggetti.length; i++) {

			if (oggetti[indice].getX() > xFinale[i] - delta
					&& oggetti[indice].getX() < xFinale[i] + delta
					&& oggetti[indice].getY() > yFinale[i] - delta
					&& oggetti[indice].getY() < yFinale[i] + delta) {

				boolean occupato = false;
				for (int j = 0; j < statoOggetti.length; j++) {
					if (statoOggetti[j] == i)
						occupato = true;
				}

				if (!occupato) {
					SuoniSingleton.getInstance().playAggancio();
					// Overwriting the entry frees any slot the image held before, so moving it
					// between slots needs no extra step.
					statoOggetti[indice] = i;
					oggetti[indice].setPosition(xFinale[i], yFinale[i]);
					ritorno = false;

				}
			}
		}

		if (ritorno) {
			SuoniSingleton.getInstance().playErrore();
			Timeline.createSequence()
					.beginSequence()
					.push(Tween
							.to(oggetti[indice], 1, 1.0f)
							.target(xIniziale[indice], yIniziale[indice])
							.ease(Linear.INOUT)).end().start(manager);
			// The state is cleared at once, before the 1 s return tween ends.
			statoOggetti[indice] = -1;

		}

		// Runs after every drop, whether it was accepted or not.
		checkFinito();

	}

	/**
	 * Solved only when all eight entries equal soluzione, so any loose image, recorded as -1,
	 * fails the check.
	 */
	private void checkFinito() {
		boolean finito = true;
		for (int i = 0; i < soluzione.length; i++) {
			if (soluzione[i] != statoOggetti[i])
				finito = false;
		}

		if (finito) {
			// With touch disabled no more drops happen, so checkFinito cannot pass again and
			// restart the door tweens.
			for (int i = 0; i < oggetti.length; i++)
				oggetti[i].setTouchable(Touchable.disabled);

			SuoniSingleton.getInstance().playAperturaporta();
			Timeline.createSequence()
					.beginParallel()
					.push(Tween.to(porta[0], 3, 1.2f).target(0, 1)
							.ease(Linear.INOUT))
					.push(Tween.to(porta[1], 3, 1.2f).target(0, 1)
							.ease(Linear.INOUT))
					.end().setCallback(new TweenCallback() {

						@Override
						public void onEvent(int type, BaseTween<?> source) {
							apriPorta();

						}
					}).start(manager);
		}

	}

	/**
	 * Adds the arrow with alpha 0, tweens it with type 5 to 1 over 2 s, and starts an endless
	 * pulse. Its first click closes the door, removes its own listener and calls nextLevel with
	 * NUM_SCENA + 1.
	 */
	private void apriPorta() {
		stage.addActor(freccia);
		freccia.setColor(1, 1, 1, 0);
		Timeline.createSequence()
				.beginSequence()
				.push(Tween.to(freccia, 5, 2.0f).target(1f).ease(Linear.INOUT))
				.end().setCallback(new TweenCallback() {
					@Override
					public void onEvent(int type, BaseTween<?> source) {
					}
				}).start(manager);

		freccia.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Common.chiudiPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);
				// With the listener removed, later clicks on the arrow do nothing and cannot call
				// nextLevel again.
				freccia.removeListener(this);
				SuoniSingleton.getInstance().playPassi();
				ScreenManager.getInstance().nextLevel(Scene15a.this,
						NUM_SCENA + 1);
			}
		});

		freccia.getY();
		Timeline.createSequence()
				.beginSequence()
				.push(Tween.to(freccia, 3, 0.7f).target(0.9f, 0.9f)
						.ease(Linear.INOUT))
				.push(Tween.to(freccia, 3, 0.7f).target(1f, 1f)
						.ease(Linear.INOUT))
				.end()
				.repeat(-1, 0f).start(manager);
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
		// Frees the textures, stage and batch created in show, including both strip textures.
		super.dispose();
		Common.dispose(portaTexture);
		Common.dispose(backgroundTexture);
		Common.dispose(frecciaTexture);
		Common.dispose(stage);
		for (int i = 0; i < oggettiTexture.length; i++) {
			Common.dispose(oggettiTexture[i]);
		}
		Common.dispose(batch);
	}

}
