/*
 * Runs a letter-sorting puzzle scene on a 480x800 stage, then lets the player walk to the next
 * scene. show builds the background, a two-part door, four boxes and eight draggable letters, and
 * registers them on the stage. Dropping a letter near a box hides it and records that box in
 * stato. Once all eight letters are placed, checkFinito either opens the door and reveals the
 * arrow or sends every letter back to its start. render advances the shared tween manager and the
 * stage each frame.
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
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import the.floor.escape.common.Common;
import the.floor.escape.common.SaccaSingleton;
import the.floor.escape.common.SuoniSingleton;

/**
 * Scena 10
 * 
 */
public class Scene10a extends GameScreen {

	/**
	 * Scene number, used for the asset folder, the inventory bag, the door helpers and the
	 * next-level index (NUM_SCENA + 1).
	 */
	int NUM_SCENA = 10;
	String PRE = "data/scene" + NUM_SCENA + "a/";
	
	/**
	 * costruttore
	 */
	public Scene10a() {
		init();
	}
	
	public void init() {
		super.init();
	}
	
	/** Sfondo */
	Texture backgroundTexture;
	Image background;
	
	/** batch */
	SpriteBatch batch;
	
	/** camera */
	OrthographicCamera camera;
	
	Texture portaTexture;
	TextureRegion[] portaTextureRegions;
	Image[] porta = new Image[2];
	
	Texture cassettaTexture;
	TextureRegion[] cassettaTextureRegions;
	Image[] cassetta = new Image[4];
	/**
	 * Bottom-left stage coordinates of the four boxes, paired by index with yCassetta; checkRange
	 * compares drops against these positions.
	 */
	float[] xCassetta = { 0, 0, 386, 386 };
	float[] yCassetta = { 587, 371, 587, 371 };
	
	Texture letteraTexture;
	TextureRegion[] letteraTextureRegions;
	Image[] lettera = new Image[8];
	/**
	 * For each letter, the index of the box it was dropped in, or -1 while it is still loose.
	 */
	int[] stato = new int[8];
	/**
	 * Home positions of the eight letters, used both at setup and when a letter is sent back.
	 */
	float[] xLettera = { 28, 84, 146, 162, 220, 264, 312, 367 };
	float[] yLettera = { 243, 219, 201, 259, 223, 190, 240, 200 };
	/**
	 * Box each letter belongs in; it also selects the letter's frame, so letter i shows frame
	 * soluzione[i] and must go into the box with the same index.
	 */
	int[] soluzione = { 0, 1, 2, 3, 0, 1, 2, 3 };
	/**
	 * Tolerance passed to Common.inRange when matching a dropped letter's position against a box's
	 * x and y.
	 */
	int deltaIngresso = 70;
	
	Texture frecciaTexture;
	Image freccia;
	
	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		// aggiorno il manager
		if (manager != null)
			manager.update(delta);

		// aggiorno la camera
		camera.update();
		batch.setProjectionMatrix(camera.combined);

		// aggiorno e disegno lo stage
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
		// The stage is drawn between begin and end on this batch, which carries the camera
		// projection set just above.
		batch.begin();
		stage.draw();
		batch.end();

		// pressione del tasto back
		if (Gdx.input.isKeyPressed(Input.Keys.BACK)) {
			ScreenManager.getInstance().nextLevel(this, -1);
		}
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void show() {
		// camera
		camera = new OrthographicCamera();
		camera.setToOrtho(false, 480, 800);

		// stage
		stage = new Stage(new StretchViewport(480, 800));
		// The stage receives touch input, so the letter and arrow listeners only fire after show
		// has run.
		Gdx.input.setInputProcessor(stage);

		// batch
		batch = new SpriteBatch();

		// costruisco la sacca
		SaccaSingleton.getInstance().initSacca(stage, this, NUM_SCENA);

		// sfondo
		backgroundTexture = new Texture(Gdx.files.internal(PRE + "bg.jpg"));
		background = new Image(backgroundTexture);
		// Aligns the background's top edge with the top of the 800-high stage.
		background.setPosition(0, 800 - background.getHeight());
		stage.addActor(background);
		
		// porta
		portaTexture = new Texture(Gdx.files.internal(PRE + "porta.jpg"));
		// Splits the door texture into left and right halves; row 0 holds both frames.
		portaTextureRegions = TextureRegion.split(portaTexture, portaTexture.getWidth() / 2, portaTexture.getHeight())[0];
		for (int i = 0; i < porta.length; i++) {
			porta[i] = new Image(new TextureRegionDrawable(portaTextureRegions[i]));
			if (i == 0) {
				porta[i].setPosition(119, 327);
				porta[i].setOrigin(0, 0);
			} else {
				// The right half sits flush against the left half, and its origin is its own
				// bottom-right corner, so each half transforms about its outer edge.
				porta[i].setPosition(porta[i - 1].getX() + porta[i - 1].getWidth(), porta[i - 1].getY());
				porta[i].setOrigin(porta[1].getWidth(), 0);
			}
			stage.addActor(porta[i]);
		}
		
		// cassetta
		cassettaTexture = new Texture(Gdx.files.internal(PRE + "cassetta.png"));
		// The box sheet holds four frames side by side, one per box.
		cassettaTextureRegions = TextureRegion.split(cassettaTexture, cassettaTexture.getWidth() / 4, cassettaTexture.getHeight())[0];
		for (int i = 0; i < cassetta.length; i++) {
			cassetta[i] = new Image(new TextureRegionDrawable(cassettaTextureRegions[i]));
			cassetta[i].setPosition(xCassetta[i], yCassetta[i]);
			Common.centraOrigine(cassetta[i]);
			stage.addActor(cassetta[i]);
		}
		
		// lettera
		letteraTexture = new Texture(Gdx.files.internal(PRE + "lettera.png"));
		letteraTextureRegions = TextureRegion.split(letteraTexture, letteraTexture.getWidth() / 4, letteraTexture.getHeight())[0];
		for (int i = 0; i < lettera.length; i++) {
			// Every letter starts loose.
			stato[i] = -1;
			final int indice = i;
			// The anonymous subclass gives the listener access to this image's width and height
			// and to setPosition.
			lettera[i] = new Image(new TextureRegionDrawable(letteraTextureRegions[soluzione[i]])) {
				{
					addListener(new InputListener() {
						public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
							// Accepting only pointer 0 means only the first finger drags letters;
							// returning false drops the later drag and up events for other
							// fingers.
							return pointer == 0;
						} 

						public void touchDragged(InputEvent event, float x, float y, int pointer) {
							if (pointer == 0) {
								// Centres the letter under the finger in stage coordinates.
								float newX = (event.getStageX() - getWidth() / 2);
								float newY = (event.getStageY() - getHeight() / 2);
								setPosition(newX, newY);
							}
						}

						public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
							if (pointer == 0) {
								float posX = (event.getStageX() - getWidth() / 2);
								float posY = (event.getStageY() - getHeight() / 2);
								// Uses the same centred position as dragging; for example, a drop
								// at stage (420, 630) on a 60x60 letter gives (390, 600), which is
								// tested against box 2 at (386, 587).
								int ris = checkRange(posX, posY);
								if (ris != -1) {
									// preso
									SuoniSingleton.getInstance().playIngoia();
									// Pulses the receiving box: two 0.2 s tweens to 0.95 and back
									// to 1, played twice because of repeat(1, 0).
									Timeline.createSequence()
										.beginSequence()
										.push(
											Tween.to(cassetta[ris], 3, 0.2f)
											.target(0.95f, 0.95f)
											.ease(Linear.INOUT)
										)
										.push(
											Tween.to(cassetta[ris], 3, 0.2f)
											.target(1, 1)
											.ease(Linear.INOUT)
										)
										.end()
										.repeat(1, 0).start(manager);
									// Hides the letter rather than removing it, so a wrong full
									// solution can show it again.
									lettera[indice].setVisible(false);
									stato[indice] = ris;
									checkFinito();
								} else {
									// errore, la lettera torna indietro
									SuoniSingleton.getInstance().playErrore();
									// A miss tweens the letter back to its home position over one
									// second.
									Timeline.createSequence()
										.beginSequence()
										.push(
											Tween.to(lettera[indice], 1, 1f)
											.target(xLettera[indice], yLettera[indice])
											.ease(Linear.INOUT)
										)
										.end().start(manager);
									stato[indice] = -1;
								}
							}
						}
					});
				}
			};
			lettera[i].setPosition(xLettera[i], yLettera[i]);
			Common.centraOrigine(lettera[i]);
			stage.addActor(lettera[i]);
		}

		// freccia
		frecciaTexture = new Texture(Gdx.files.internal("data/freccia.png"));
		freccia = new Image(frecciaTexture);
		freccia.setPosition(201, 417);
		Common.centraOrigine(freccia);

		// apro la porta
		Common.apriPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);
	}
	
	private int checkRange(float posX, float posY) {
		// Returns the first box that matches, in array order, so overlapping tolerances favour the
		// lower index.
		for (int i = 0; i < cassetta.length; i++) {
			if (
				Common.inRange(cassetta[i].getX(), posX, deltaIngresso)
				&&
				Common.inRange(cassetta[i].getY(), posY, deltaIngresso)) {
				return i;
			}
		}
		return -1;
	}
	
	private void checkFinito() {
		// controllo se ho messo dentro tutte le lettere
		for (int i = 0; i < stato.length; i++) {
			// Waits until every letter has been placed before judging.
			if (stato[i] == -1) return;
		}
		// verifico se messe nel posto giusto
		boolean finito = true;
		// Every letter must sit in its own box; letters that share a frame can be swapped without
		// changing the result.
		for (int i = 0; i < stato.length; i++) {
			if (stato[i] != soluzione[i]) {
				finito = false;
			}
		}
		if (finito) {
			SuoniSingleton.getInstance().playAperturaporta();
			// Both door halves tween in parallel for 1.2 s; the callback shows the arrow only
			// after they finish.
			Timeline.createSequence()
				.beginParallel()
				.push(
					Tween.to(porta[0], 3, 1.2f)
					.target(0, 1)
					.ease(Linear.INOUT)
				)
				.push(
					Tween.to(porta[1], 3, 1.2f)
					.target(0, 1)
					.ease(Linear.INOUT)
				)
				.end()
				.setCallback(new TweenCallback() {
					public void onEvent(int type, BaseTween<?> source) {
						// freccia
						apriPorta();
					}
				})
				.start(manager);
		} else {
			// reinizializzo il puzzle
			SuoniSingleton.getInstance().playErrore();
			// On a wrong arrangement every letter is shown again, sent home and marked loose, so
			// the whole puzzle restarts.
			for (int i = 0; i < lettera.length; i++) {
				lettera[i].setVisible(true);
				Timeline.createSequence()
					.beginSequence()
					.push(
						Tween.to(lettera[i], 1, 1f)
						.target(xLettera[i], yLettera[i])
						.ease(Linear.INOUT)
					)
					.end().start(manager);
				stato[i] = -1;
			}
		}
	}

	/**
	 * Adds the arrow at full transparency and fades it in over 2 s, then makes it clickable and
	 * pulses it forever.
	 */
	private void apriPorta() {
		stage.addActor(freccia);
		freccia.setColor(1, 1, 1, 0);
		Timeline.createSequence()
			.beginSequence()
			.push(
				Tween.to(freccia, 5, 2f)
				.target(1)
				.ease(Linear.INOUT)
			)
			.end()
			.setCallback(new TweenCallback() {
				public void onEvent(int type, BaseTween<?> source) { }
			})
			.start(manager);
		// freccia
		freccia.addListener(new ClickListener() {
			// Closes the doors, detaches this listener so repeated taps cannot trigger another
			// level change, then moves to the next scene.
			public void clicked(InputEvent event, float x, float y) {
				// chiudo le porte
				Common.chiudiPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);
				// cambio livello
				freccia.removeListener(this);
				SuoniSingleton.getInstance().playPassi();
				ScreenManager.getInstance().nextLevel(Scene10a.this, NUM_SCENA + 1);
			}
		});
		// animo la freccia
		float posY = freccia.getY();
		// Endless 0.7 s pulse to 0.9 and back, repeated with repeat(-1, 0).
		Timeline.createSequence()
			.beginSequence()
			.push(
				Tween.to(freccia, 3, 0.7f)
				.target(0.9f, 0.9f)
				.ease(Linear.INOUT)
			)
			.push(
				Tween.to(freccia, 3, 0.7f)
				.target(1, 1)
				.ease(Linear.INOUT)
			)
			.end()
			.repeat(-1, 0).start(manager);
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
		// Releases the base screen's resources first, then every texture, the stage and the batch
		// created in show.
		super.dispose();
		Common.dispose(portaTexture);
		Common.dispose(backgroundTexture);
		Common.dispose(frecciaTexture);
		Common.dispose(stage);
		Common.dispose(letteraTexture);
		Common.dispose(cassettaTexture);
		Common.dispose(batch);
	}
}
