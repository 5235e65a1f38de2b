/*
 * Runs a rotation puzzle scene: show() builds a 480x800 stage with a background, a door split into
 * two halves and a 5x5 grid of 80-pixel tiles cut from one image, each given a random starting
 * turn. Clicking a tile adds a quarter turn to its count in posizione and animates the tile on the
 * shared tween manager. When that animation completes, checkFinito tests whether every count is a
 * multiple of four. Once the puzzle is solved, the tiles are removed, the door halves are tweened,
 * and apriPorta shows a pulsing arrow whose click moves to the next scene. render() advances the
 * tween manager and the stage each frame.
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

import java.util.Random;

import the.floor.escape.common.Common;
import the.floor.escape.common.SaccaSingleton;
import the.floor.escape.common.SuoniSingleton;

public class Scene73a extends GameScreen {
	SpriteBatch batch;
	OrthographicCamera camera;
	Image background;
	Texture backgroundTexture;
	Texture portaTexture;
	/**
	 * Left and right halves of the door image, split at half its width; also passed to Common's
	 * door open and close helpers.
	 */
	TextureRegion portaTextureRegions[];
	int NUM_SCENA=73;
	String PRE="data/scene"+NUM_SCENA+"a/";
	Image porta[] = new Image[2];
	
	/**
	 * Quarter-turn count per tile, indexed like oggetti (index = row*5 + column); a tile is
	 * upright when its count is divisible by 4.
	 */
	int posizione[] = new int[25];
	Image oggetti[] = new Image[25];
	/**
	 * Screen position of the top-left tile; the rows step downward from y=636 in 80-pixel steps.
	 */
	float posizionePuzzleX=40;
	float posizionePuzzleY=636;
	Texture oggettiTexture;
	TextureRegion oggettiFrames[][];
	
	Texture frecciaTexture;
	Image freccia;
	
	public Scene73a(){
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
		// Every timeline in this scene is started on manager, so updating it here with the frame
		// delta is what drives all the animations.
		if (manager!=null)
			manager.update(delta);		
		
		camera.update();
		batch.setProjectionMatrix(camera.combined);
		
		// The stage time step is capped at 1/30 s so that a long frame does not make actors jump.
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
		batch.begin();
		stage.draw();
		batch.end();
		
		// This check runs every frame, so ScreenManager is asked for level -1 on each frame while
		// the back key is held.
		if (Gdx.input.isKeyPressed(Keys.BACK)) {
			ScreenManager.getInstance().nextLevel(this,-1);
		}
	}

	@Override
	public void resize(int width, int height) {

	}

	@Override
	public void show() {
		// fotocamera
		camera = new OrthographicCamera();
	    camera.setToOrtho(false, 480, 800);	
	    
		stage = new Stage(new StretchViewport(480, 800));
		Gdx.input.setInputProcessor(stage);
		
		batch = new SpriteBatch();
		
		// init sacca
		SaccaSingleton.getInstance().initSacca(stage, this, NUM_SCENA);
		
		// background
		backgroundTexture = new Texture(Gdx.files.internal(PRE+"bg.jpg"));
		background = new Image(backgroundTexture);
		// Aligns the background's top edge with the top of the 800-pixel-high view.
		background.setPosition(0, 800-background.getHeight());
		stage.addActor(background);
		
		// porta, centralizzata
		// apro la porta subito dopo							
		portaTexture = new Texture(Gdx.files.internal(PRE+"porta.jpg"));
		// split returns rows of regions; row 0 holds the two halves.
		portaTextureRegions = TextureRegion.split(portaTexture, portaTexture.getWidth()/2, portaTexture.getHeight())[0];
		for (int i=0;i<porta.length;i++) {
			porta[i] = new Image(new TextureRegionDrawable(portaTextureRegions[i]));
			if (i==0) {
				// The left half sits at (112,317) with its origin at its bottom-left corner, and
				// the right half sits flush against it with its origin at its bottom-right corner,
				// so origin-based transforms of the pair pivot on the outer edges.
				porta[i].setPosition(112, 317);
				porta[i].setOrigin(0, 0);
			} else {
				porta[i].setPosition(porta[i-1].getX()+porta[i-1].getWidth(), porta[i-1].getY());
				porta[i].setOrigin(porta[1].getWidth(), 0);
			}
			stage.addActor(porta[i]);
		}			
			
		// puzzle
		oggettiTexture = new Texture(Gdx.files.internal(PRE+"puzzle.jpg"));
		// Cuts the puzzle image into 80x80 frames indexed [row][column].
		oggettiFrames = TextureRegion.split(oggettiTexture, 80, 80);
		
		// The counts must be filled before the loop below, because posiziona reads them.
		mischia();
		for (int i=0;i<oggetti.length;i++) {
			final int indice = i;
			// Row-major layout: for example, i=7 gives column 2 and row 1, so the tile sits at
			// (40+160, 636-80) = (200,556) and shows frame [1][2].
			int x = i%5;
			int y = i/5;	
			oggetti[i] = new Image(new TextureRegionDrawable(oggettiFrames[y][x]));
			oggetti[i].setPosition(posizionePuzzleX+x*80, posizionePuzzleY-y*80);
			posiziona(i);
			// A centred origin makes the tile turn in place.
			oggetti[i].setOrigin(oggetti[i].getWidth()/2, oggetti[i].getHeight()/2);
			stage.addActor(oggetti[i]);
			oggetti[i].addListener(new ClickListener() {
		        public void clicked (InputEvent event, float x, float y) {
		        	SuoniSingleton.getInstance().playRuota2();
		        	ruota(indice);
		        }
			});
			// An index past the child count places the tile last, so it is drawn above the
			// background and the door.
			oggetti[i].setZIndex(100);
		}			
		
		frecciaTexture = new Texture(Gdx.files.internal("data/frecciaN.png"));
		freccia = new Image(frecciaTexture);
		// The arrow is only created here; apriPorta adds it to the stage after the puzzle is
		// solved.
		freccia.setPosition(143, 339);		
		Common.centraOrigine(freccia);

		
		// apro la porta iniziale
		Common.apriPortaInizale(stage, manager, NUM_SCENA,portaTextureRegions);	
	}
	
	private void mischia(){
		for (int i=0;i<posizione.length;i++) {
			// Each count is 1, 2 or 3, so no tile starts upright: a count of 3 needs one click and
			// a count of 1 needs three.
			posizione[i] = new Random().nextInt(3)+1;
		}
	}
	
	private void posiziona(int numeroPezzo) {
		// The rotation is -90 degrees per count; for example, a count of 2 gives -180.
		oggetti[numeroPezzo].setRotation(posizione[numeroPezzo]*-90);
	}

	
	private void ruota(int numeroPezzo) {
		// The count only grows; checkFinito works modulo 4, so counts of 4 and 8 both mean
		// upright.
		int nuovo = posizione[numeroPezzo]+1;
		// Raises the clicked tile to the top of the draw order so it overlaps its neighbours while
		// it animates.
		oggetti[numeroPezzo].setZIndex(101);
		posizione[numeroPezzo]=nuovo;
		if (nuovo==0) 
			nuovo=4;
		// Three tweens run one after another (0.5 s, 0.5 s, 0.2 s), and the middle one targets -90
		// times the new count, matching posiziona's angle; the count is stored before the
		// animation starts, but the win test runs only from the completion callback.
		Timeline.createSequence()
		.beginSequence()
		.push(Tween.to(oggetti[numeroPezzo], 3, 0.5f).target(1.2f,1.2f).ease(Linear.INOUT))
		.push(Tween.to(oggetti[numeroPezzo], 4, 0.5f).target(-90*nuovo).ease(Linear.INOUT))
		.push(Tween.to(oggetti[numeroPezzo], 3, 0.2f).target(1f,1f).ease(Linear.INOUT))
		.end().setCallback(new TweenCallback() {			
			@Override
			public void onEvent(int type, BaseTween<?> source) {
				checkFinito();
			}
		}).start(manager);
	}

	private void checkFinito() {
		boolean corretto = true;
		for (int i=0;i<posizione.length;i++) {
			// Any count not divisible by 4 means that tile is still turned.
			if (posizione[i]%4!=0) {
				corretto = false;
				break;
			}
		}
		// Tiles leave the stage on success, so a null getStage() keeps a later rotation callback
		// from starting the door sequence a second time.
		if (corretto && oggetti[0].getStage() != null) {
			// vado avanti
			for (int j=0;j<oggetti.length;j++) {
				// Disabled and removed so that no further clicks reach the tiles.
				oggetti[j].setTouchable(Touchable.disabled);
				oggetti[j].remove();
			}
			SuoniSingleton.getInstance().playAperturaporta();
			// Both door halves are tweened in parallel over 1.2 s, and apriPorta runs when the
			// pair completes.
			Timeline.createSequence()
			.beginParallel()
			.push(Tween.to(porta[0], 3, 1.2f).target(0f,1f).ease(Linear.INOUT))
			.push(Tween.to(porta[1], 3, 1.2f).target(0f,1f).ease(Linear.INOUT))		
			.end().setCallback(new TweenCallback() {
				@Override
				public void onEvent(int type, BaseTween<?> source) {
					apriPorta();
				}
			}).start(manager);	
		}
		
	}
	
	private void apriPorta() {
		stage.addActor(freccia);
		// The arrow starts with alpha 0 before the 2-second tween on it runs.
		freccia.setColor(1f, 1f, 1f, 0f);
		Timeline.createSequence()
		.beginSequence()
		.push(Tween.to(freccia, 5, 2f).target(1f).ease(Linear.INOUT))
		.end().setCallback(new TweenCallback() {
			@Override
			public void onEvent(int type, BaseTween<?> source) {

			}
		}).start(manager);	
		
		// The listener removes itself on the first click, so repeated clicks cannot close the door
		// or request the next level twice.
		freccia.addListener(new ClickListener(){
			 public void clicked (InputEvent event, float x, float y) {
				 Common.chiudiPortaInizale(stage, manager, NUM_SCENA,portaTextureRegions);
				 freccia.removeListener(this);
				 SuoniSingleton.getInstance().playPassi();
				 ScreenManager.getInstance().nextLevel(Scene73a.this,NUM_SCENA+1);
			 }
		});
		freccia.getY();
		// Endless pulse: two 0.7 s tweens toward targets of 0.9 and 1, repeated with no delay
		// (repeat -1).
		Timeline.createSequence()
		.beginSequence()		
		.push(Tween.to(freccia, 3, 0.7f).target(0.9f,0.9f).ease(Linear.INOUT))
		.push(Tween.to(freccia, 3, 0.7f).target(1f,1f).ease(Linear.INOUT))
		.end().repeat(-1, 0).start(manager);	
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
		// Releases the textures, the stage and the batch created in show().
		super.dispose();
		Common.dispose(portaTexture);
		Common.dispose(backgroundTexture);
		Common.dispose(frecciaTexture);
		Common.dispose(stage);
		Common.dispose(oggettiTexture);
		Common.dispose(batch);
	}

}
