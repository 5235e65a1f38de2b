/*
 * Runs a rotation puzzle scene: a 5x5 grid of 80-pixel tiles, each shown at a random quarter-turn,
 * that the player turns by tapping. mischia and posiziona set the starting turns, and ruota adds a
 * quarter turn and animates it. After each animation, checkFinito tests whether every tile is
 * upright. When the grid is solved, the tiles are removed, the door opens, and an arrow appears
 * that leads to the next scene. The posizione array holds each tile's turn count and links these
 * methods.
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

import java.util.Random;

import the.floor.escape.common.Common;
import the.floor.escape.common.SaccaSingleton;
import the.floor.escape.common.SuoniSingleton;

/**
 * Scena 11
 * 
 */
public class Scene11a extends GameScreen {

	int NUM_SCENA = 11;
	String PRE = "data/scene" + NUM_SCENA + "a/";
	
	/**
	 * costruttore
	 */
	public Scene11a() {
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
	
	Texture oggettiTexture;
	TextureRegion[][] oggettiFrames;
	/**
	 * Tiles in row-major order, paired with posizione, the number of quarter turns each tile has
	 * made; a count that is a multiple of 4 means upright.
	 */
	Image[] oggetti = new Image[25];
	int[] posizione = new int[25];
	/**
	 * Screen position of the top-left tile; later rows are placed lower.
	 */
	float posizionePuzzleX = 40;
	float posizionePuzzleY = 644;
	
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
		Gdx.input.setInputProcessor(stage);

		// batch
		batch = new SpriteBatch();

		// costruisco la sacca
		SaccaSingleton.getInstance().initSacca(stage, this, NUM_SCENA);

		// sfondo
		backgroundTexture = new Texture(Gdx.files.internal(PRE + "bg.jpg"));
		background = new Image(backgroundTexture);
		background.setPosition(0, 800 - background.getHeight());
		stage.addActor(background);
		
		// porta
		portaTexture = new Texture(Gdx.files.internal(PRE + "porta.jpg"));
		portaTextureRegions = TextureRegion.split(portaTexture, portaTexture.getWidth() / 2, portaTexture.getHeight())[0];
		for (int i = 0; i < porta.length; i++) {
			porta[i] = new Image(new TextureRegionDrawable(portaTextureRegions[i]));
			if (i == 0) {
				porta[i].setPosition(119, 327);
				porta[i].setOrigin(0, 0);
			} else {
				porta[i].setPosition(porta[i - 1].getX() + porta[i - 1].getWidth(), porta[i - 1].getY());
				porta[i].setOrigin(porta[1].getWidth(), 0);
			}
			stage.addActor(porta[i]);
		}
		
		// puzzle
		oggettiTexture = new Texture(Gdx.files.internal(PRE + "puzzle.jpg"));
		// Cuts the puzzle image into an 80x80 grid indexed [row][column].
		oggettiFrames = TextureRegion.split(oggettiTexture, 80, 80);
		mischia();
		for (int i = 0; i < oggetti.length; i++) {
			final int indice = i;
			// Tile i sits at column i % 5 and row i / 5; for example, tile 7 is at column 2, row
			// 1, which places it at (120, 564).
			int x = i % 5;
			int y = i / 5;
			oggetti[i] = new Image(new TextureRegionDrawable(oggettiFrames[y][x]));
			oggetti[i].setPosition(posizionePuzzleX + x * 80, posizionePuzzleY - y * 80);
			posiziona(i);
			// Centring the origin makes tiles rotate and scale in place.
			oggetti[i].setOrigin(oggetti[i].getWidth() / 2, oggetti[i].getHeight() / 2);
			stage.addActor(oggetti[i]);
			oggetti[i].addListener(new ClickListener() {
				public void clicked(InputEvent event, float x, float y) {
					SuoniSingleton.getInstance().playRuota2();
					ruota(indice);
				}
			});
			// Moves each new tile to the top of the draw order above the door and background.
			oggetti[i].setZIndex(100);
		}

		// freccia
		frecciaTexture = new Texture(Gdx.files.internal("data/freccia.png"));
		freccia = new Image(frecciaTexture);
		freccia.setPosition(201, 417);
		Common.centraOrigine(freccia);

		// apro la porta
		Common.apriPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);
	}

	private void mischia() {
		for (int i = 0; i < posizione.length; i++) {
			// Each tile starts turned 1 to 3 quarter turns, never 0, so no tile begins upright.
			posizione[i] = new Random().nextInt(3) + 1;
		}
	}
	
	private void posiziona(int numeroPezzo) {
		// Quarter turns are applied clockwise as negative degrees.
		oggetti[numeroPezzo].setRotation(posizione[numeroPezzo] * -90);
	}

	private void ruota(int numeroPezzo) {
		// The count only grows; upright is tested with % 4, so 3 → 4 means a turn to -360°, which
		// counts as upright.
		int to = posizione[numeroPezzo] + 1;
		// Lifts the turning tile above its neighbours while it grows to 1.2.
		oggetti[numeroPezzo].setZIndex(101);
		posizione[numeroPezzo] = to;
		if (to == 0) to = 4;
		// Enlarges the tile, turns it to the new angle, then restores it; the solved check runs
		// only after all three steps finish.
		Timeline.createSequence()
			.beginSequence()
			.push(
				Tween.to(oggetti[numeroPezzo], 3, 0.5f)
				.target(1.2f, 1.2f)
				.ease(Linear.INOUT)
			)
			.push(
				Tween.to(oggetti[numeroPezzo], 4, 0.5f)
				.target(to * -90)
				.ease(Linear.INOUT)
			)
			.push(
				Tween.to(oggetti[numeroPezzo], 3, 0.2f)
				.target(1, 1)
				.ease(Linear.INOUT)
			)
			.end()
			.setCallback(new TweenCallback() {
				public void onEvent(int type, BaseTween<?> source) {
					checkFinito();
				}
			})
			.start(manager);
	}
	
	private void checkFinito() {
		boolean corretto = true;
		for (int i = 0; i < posizione.length; i++) {
			// Stops at the first tile that is not upright.
			if ((posizione[i] % 4) != 0) {
				corretto = false;
				break;
			}
		}
		// The stage check makes completion happen once: after the tiles are removed, their stage
		// is null, so later callbacks do nothing.
		if (corretto && oggetti[0].getStage() != null) {
			// faccio sparire i pezzi
			for (int i = 0; i < oggetti.length; i++) {
				// Disabling touch before removal blocks any tap that arrives in the same frame.
				oggetti[i].setTouchable(Touchable.disabled);
				oggetti[i].remove();
			}
			SuoniSingleton.getInstance().playAperturaporta();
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
		}
	}
	
	/**
	 * Same arrow sequence as the door opening: fade in, clickable to leave, endless pulse.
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
			// The listener removes itself so only one level change can start.
			public void clicked(InputEvent event, float x, float y) {
				// chiudo le porte
				Common.chiudiPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);
				// cambio livello
				freccia.removeListener(this);
				SuoniSingleton.getInstance().playPassi();
				ScreenManager.getInstance().nextLevel(Scene11a.this, NUM_SCENA + 1);
			}
		});
		// animo la freccia
		float posY = freccia.getY();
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
		// Releases the base screen's resources, then the textures, the stage and the batch built
		// in show.
		super.dispose();
		Common.dispose(portaTexture);
		Common.dispose(backgroundTexture);
		Common.dispose(frecciaTexture);
		Common.dispose(stage);
		Common.dispose(oggettiTexture);
		Common.dispose(batch);
	}
}
