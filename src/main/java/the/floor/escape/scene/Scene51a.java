/*
 * Runs a 4x4 sliding-tile puzzle in front of a two-part door and, once it is solved, opens the
 * door and shows an arrow that leads to the next scene. The posizione array is the puzzle's
 * logical state, which maps each board cell to the piece it holds. trovaTessera reads that array,
 * while checkMovimento writes to it and starts the animation that moves the piece's Image. show
 * builds every actor and places each piece from posizione, so init must have filled posizione
 * before show runs. checkFinito then chains the fade-out, the door animation and apriPorta through
 * tween callbacks, all driven by the manager that render updates each frame.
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

public class Scene51a extends GameScreen {
	Texture backgroundTexture;
	SpriteBatch batch;
	OrthographicCamera camera;
	Image background;
	Texture frecciaTexture;
	Image freccia;
	int NUM_SCENA = 51;
	/**
	 * Folder for this scene's assets, which here is "data/scene51a/".
	 */
	String PRE = "data/scene" + NUM_SCENA + "a/";
	Texture portaTexture;
	TextureRegion[] portaTextureRegions;
	Image porta[] = new Image[2];
	Image quadrato;
	Texture quadratoTexture;
	
	//puzzle
	int[] posizioneIniziale = new int[] { 0, 6, 2, 3, 10, 5, 11, 7, 8, 14, 4, 9, 12, 1, 13, -1};
	/**
	 * Live board, in the same cell-to-piece format as posizioneIniziale. init refills it, so the
	 * puzzle restarts from the same layout.
	 */
	int[] posizione = new int[16];


	public Scene51a()
	{
		init();
	}
	@Override
	public void init() {
		super.init();
		
		for (int i=0; i < posizioneIniziale.length; i++)
			posizione[i] = posizioneIniziale[i];
	}
	
	@Override
	public void render(float arg0) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
		// The tween manager may be null, so tweens advance only when one exists.
		if (manager != null)
			manager.update(arg0);
		
		camera.update();
		batch.setProjectionMatrix(camera.combined);
		
		// The frame delta is capped at 1/30 s, which keeps a long frame from making actors jump.
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
		batch.begin();
		stage.draw();
		batch.end();

		// The back key sends -1 to the screen manager instead of a scene number.
		if (Gdx.input.isKeyPressed(Keys.BACK))
			ScreenManager.getInstance().nextLevel(this, -1);
	}

	@Override
	public void resize(int arg0, int arg1) {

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
		// Aligns the background's top edge with the top of the 800-unit-high view.
		background.setPosition(0, 800 - background.getHeight());
		stage.addActor(background);
		
		portaTexture = new Texture(Gdx.files.internal(PRE + "porta.jpg"));
		// Splits the door image into a left half and a right half; row 0 of the split holds both.
		portaTextureRegions = TextureRegion.split(portaTexture, portaTexture.getWidth() / 2, portaTexture.getHeight())[0];
		for (int i=0; i < porta.length; i++) {
			porta[i] = new Image(new TextureRegionDrawable(portaTextureRegions[i]));
			if (i == 0) {
				porta[i].setPosition(119, 327);
				porta[i].setOrigin(0, 0);
			}
			else {
				porta[i].setPosition(porta[i - 1].getX() + porta[i - 1].getWidth(), porta[i - 1].getY());
				// Each half gets its origin on its outer edge (left half at 0, right half at its
				// own width), so any scale or rotation pivots on the door's outer sides.
				porta[i].setOrigin(porta[1].getWidth(), 0);
			}
			
			stage.addActor(porta[i]);
		}
		

		quadratoTexture = new Texture(Gdx.files.internal(PRE + "quadrato.jpg"));
		quadrato = new Image(quadratoTexture);
		quadrato.setPosition(posizionePuzzleX, posizionePuzzleY - 300);
		Common.centraOrigine(quadrato);
		stage.addActor(quadrato);
		
		
		
		oggettiTexture = new Texture(Gdx.files.internal(PRE + "puzzle.jpg"));
		// The puzzle image is cut into a 4x4 grid, indexed [row][column]. Piece i takes the frame
		// of cell i, its solved position, so the bottom-right frame is never used.
		oggettiFrames = TextureRegion.split(oggettiTexture, oggettiTexture.getWidth() / 4, oggettiTexture.getHeight() / 4);
		
		for (int i=0; i < oggetti.length; i++) {
			final int indice = i;
			int x = i % 4;
			int y = i / 4;

			
			oggetti[i] = new Image(new TextureRegionDrawable(oggettiFrames[y][x]));
			// This first places the piece at its solved cell; posiziona right after moves it to
			// the cell that posizione gives it.
			oggetti[i].setPosition(posizionePuzzleX + x * 100, posizionePuzzleY - y * 100);
			posiziona(i);
			
			oggetti[i].setOrigin(oggetti[i].getWidth() / 2, oggetti[i].getHeight() / 2);
			stage.addActor(oggetti[i]);
			
			oggetti[i].addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					// The click handler passes the piece number captured in indice and not the
					// click coordinates; the inner x and y hide the loop's locals.
					checkMovimento(indice);
				}
			});
			
			
			// Lifts each piece above the background, the door and the square.
			oggetti[i].setZIndex(100);

		}
		
		frecciaTexture = new Texture(Gdx.files.internal("data/freccia.png"));
		freccia = new Image(frecciaTexture);
		// The arrow is only set up here; apriPorta adds it to the stage.
		freccia.setPosition(201, 417);
		Common.centraOrigine(freccia);
		
		//nascondo la porta iniziale
		Common.apriPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);
	}
	
	//puzzle
	Image[] oggetti = new Image[15];
	TextureRegion[][] oggettiFrames;
	Texture oggettiTexture;
	/**
	 * Top-left cell of the board. Each cell is 100 units, columns move right and rows move down (y
	 * decreases).
	 */
	float posizionePuzzleX = 34;
	float posizionePuzzleY = 628;

	private void posiziona(int numeroPezzo) {
		int tessera = trovaTessera(numeroPezzo);
		sposta(numeroPezzo, tessera);
	}
	
	private int trovaTessera(int i) {
		// Returns the cell that holds the piece, or -1 if the piece is not found.
		int result = -1;
		for (int j=0; j < posizione.length; j++) {
			if (posizione[j] == i) {
				result = j;
				break;
			}
		}
		
		return result;
	}
	
	private void sposta(int i, int casella) {
		int x = casella % 4;
		int y = casella / 4;
		
		// Example: cell 6 gives x=2 and y=1, so the piece is placed at (234, 528).
		oggetti[i].setPosition(posizionePuzzleX + x * 100, posizionePuzzleY - y * 100);
	}
	
	/**
	 * Tries each orthogonal neighbour of the clicked piece's cell. Only one cell is ever -1, so at
	 * most one neighbour can accept the move; a piece not next to the gap does nothing. Example:
	 * at start, piece 13 sits in cell 14, whose neighbours are 10, 13 and 15; cell 15 is empty, so
	 * piece 13 slides there.
	 */
	private void checkMovimento(int i) {
		int posizioneCorrente = trovaTessera(i);
		
		switch (posizioneCorrente) {
		case 0:
			if (checkMovimento(1, posizioneCorrente, i))
				break;
			if (checkMovimento(4, posizioneCorrente, i))
				break;
			break;
		case 1:
			if (checkMovimento(0, posizioneCorrente, i))
				break;
			if (checkMovimento(2, posizioneCorrente, i))
				break;
			if (checkMovimento(5, posizioneCorrente, i))
				break;
			break;
		case 2:
			if (checkMovimento(1, posizioneCorrente, i))
				break;
			if (checkMovimento(3, posizioneCorrente, i))
				break;
			if (checkMovimento(6, posizioneCorrente, i))
				break;
			break;
		case 3:
			if (checkMovimento(2, posizioneCorrente, i))
				break;
			if (checkMovimento(7, posizioneCorrente, i))
				break;
			break;
		case 4:
			if (checkMovimento(0, posizioneCorrente, i))
				break;
			if (checkMovimento(5, posizioneCorrente, i))
				break;
			if (checkMovimento(8, posizioneCorrente, i))
				break;
			break;
		case 5:
			if (checkMovimento(1, posizioneCorrente, i))
				break;
			if (checkMovimento(4, posizioneCorrente, i))
				break;
			if (checkMovimento(6, posizioneCorrente, i))
				break;
			if (checkMovimento(9, posizioneCorrente, i))
				break;
			break;
		case 6:
			if (checkMovimento(2, posizioneCorrente, i))
				break;
			if (checkMovimento(5, posizioneCorrente, i))
				break;
			if (checkMovimento(7, posizioneCorrente, i))
				break;
			if (checkMovimento(10, posizioneCorrente, i))
				break;
			break;
		case 7:
			if (checkMovimento(3, posizioneCorrente, i))
				break;
			if (checkMovimento(6, posizioneCorrente, i))
				break;
			if (checkMovimento(11, posizioneCorrente, i))
				break;
			break;
		case 8:
			if (checkMovimento(4, posizioneCorrente, i))
				break;
			if (checkMovimento(9, posizioneCorrente, i))
				break;
			if (checkMovimento(12, posizioneCorrente, i))
				break;
			break;
		case 9:
			if (checkMovimento(5, posizioneCorrente, i))
				break;
			if (checkMovimento(8, posizioneCorrente, i))
				break;
			if (checkMovimento(10, posizioneCorrente, i))
				break;
			if (checkMovimento(13, posizioneCorrente, i))
				break;
			break;
		case 10:
			if (checkMovimento(6, posizioneCorrente, i))
				break;
			if (checkMovimento(9, posizioneCorrente, i))
				break;
			if (checkMovimento(11, posizioneCorrente, i))
				break;
			if (checkMovimento(14, posizioneCorrente, i))
				break;
			break;
		case 11:
			if (checkMovimento(7, posizioneCorrente, i))
				break;
			if (checkMovimento(10, posizioneCorrente, i))
				break;
			if (checkMovimento(15, posizioneCorrente, i))
				break;
			break;
		case 12:
			if (checkMovimento(8, posizioneCorrente, i))
				break;
			if (checkMovimento(13, posizioneCorrente, i))
				break;
			break;
		case 13:
			if (checkMovimento(9, posizioneCorrente, i))
				break;
			if (checkMovimento(12, posizioneCorrente, i))
				break;
			if (checkMovimento(14, posizioneCorrente, i))
				break;
			break;
		case 14:
			if (checkMovimento(10, posizioneCorrente, i))
				break;
			if (checkMovimento(13, posizioneCorrente, i))
				break;
			if (checkMovimento(15, posizioneCorrente, i))
				break;
			break;
		case 15:
			if (checkMovimento(14, posizioneCorrente, i))
				break;
			if (checkMovimento(11, posizioneCorrente, i))
				break;
			break;
		}
	}

	/**
	 * Updates the board at once, before the animation ends, so the next click already sees the new
	 * gap. Returns true only if the target cell was empty.
	 */
	private boolean checkMovimento(int nuovaPosizione, int posizioneCorrente, int i) {
		boolean result = false;
		
		if(posizione[nuovaPosizione] == -1) {
			posizione[nuovaPosizione] = i;
			posizione[posizioneCorrente] = -1;
			anima(i, nuovaPosizione);
			
			checkFinito();
			result = true;
		}
		return result;
	}
	
	private void checkFinito() {
		boolean corretto = true;
		// Only cells 0-14 are compared; if every one holds its own number, the last cell must be
		// the gap.
		for (int i=0; i < posizione.length - 1; i++) {
			if (posizione[i] != i) {
				corretto = false;
				break;
			}
		}
		
		if (corretto) {
			quadrato.setVisible(false);
			SuoniSingleton.getInstance().playCampanelle();
			Timeline t = Timeline.createSequence().beginParallel();
			for (int i=0; i < oggetti.length; i++) {
				// Turning touch off stops further moves while the finishing animation plays.
				oggetti[i].setTouchable(Touchable.disabled);
				t.push(Tween.to(oggetti[i], 5, 2.5f).target(0).ease(Linear.INOUT));
			}
			
			// This callback runs when all the piece tweens have finished. It then animates both
			// door halves together and calls apriPorta once they are done.
			t.end().setCallback(new TweenCallback() {
				@Override
				public void onEvent(int arg0, BaseTween<?> arg1) {
					SuoniSingleton.getInstance().playAperturaporta();
					Timeline.createSequence().beginParallel()
						.push(Tween.to(porta[0], 3, 1.2f).target(0, 1).ease(Linear.INOUT))
						.push(Tween.to(porta[1], 3, 1.2f).target(0, 1).ease(Linear.INOUT))
						.end().setCallback(new TweenCallback() {
							@Override
							public void onEvent(int arg0, BaseTween<?> arg1) {
								apriPorta();
							}
						}).start(manager);
				}
			}).start(manager);
		}
	}
	
	private void anima(int i, int casella) {
		SuoniSingleton.getInstance().playSoffio();
		
		int x = casella % 4;
		int y = casella / 4;
		// The move takes 0.5 s and goes to the same coordinates sposta would use for that cell.
		Tween.to(oggetti[i], 1, 0.5f).target(posizionePuzzleX + x * 100, posizionePuzzleY - y * 100).ease(Linear.INOUT).start(manager);;
	}
	
	
	private void apriPorta() {
		// The arrow is added only at this point, so it cannot be clicked until the puzzle is
		// solved.
		stage.addActor(freccia);
		freccia.setColor(1, 1, 1, 0);
		Timeline.createSequence()
		.beginSequence()
		.push(Tween.to(freccia, 5, 2.0f).target(1).ease(Linear.INOUT))
		.end()
		.setCallback(new TweenCallback() {
			@Override
			public void onEvent(int arg0, BaseTween<?> arg1) {
			}
		}).start(manager);
		
		freccia.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Common.chiudiPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);
				
				// The listener removes itself, so the change of scene happens only once even if
				// the arrow is clicked again.
				freccia.removeListener(this);
				SuoniSingleton.getInstance().playPassi();
				// Moves on to scene 52, which is NUM_SCENA + 1.
				ScreenManager.getInstance().nextLevel(Scene51a.this,  NUM_SCENA + 1);
			}
		});
		
		float y = freccia.getY();
		// Makes the arrow pulse between 0.9 and 1.0 every 0.7 s, looping without end (repeat -1)
		// on the same manager.
		Timeline.createSequence()
	  	.beginSequence()
	  	.push(Tween.to(freccia, 3, 0.7f).target(0.900f, 0.900f).ease(Linear.INOUT))
	  	.push(Tween.to(freccia, 3, 0.7f).target(1.0f, 1.0f).ease(Linear.INOUT))
	  	.end().repeat(-1, 0)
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
		// Releases the textures, stage and batch that show created.
		super.dispose();
		Common.dispose(portaTexture);
		Common.dispose(backgroundTexture);
		Common.dispose(frecciaTexture);
		Common.dispose(stage);
		Common.dispose(oggettiTexture);
		Common.dispose(quadratoTexture);
		Common.dispose(batch);
	}

}
