/*
 * Runs a drag-and-drop scene: six pieces, three cut from blu.png and three from gialle.png, start
 * scattered near the bottom and can be dragged with the first finger. On release, checkOK snaps a
 * piece into a free target slot within 20 pixels, recording the slot in statoOggetti, or sends the
 * piece back to its start. checkFinito then compares statoOggetti with soluzione. When every piece
 * sits in its required slot, the door halves are tweened and apriPorta shows a pulsing arrow that
 * leads to the next scene. All animations run on the shared tween manager, which render() advances
 * each frame.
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

public class Scene74a extends GameScreen {
	SpriteBatch batch;
	OrthographicCamera camera;
	Image background;
	Texture backgroundTexture;
	Texture portaTexture;
	TextureRegion portaTextureRegions[];
	int NUM_SCENA=74;
	String PRE="data/scene"+NUM_SCENA+"a/";
	Image porta[] = new Image[2];
	
	Texture oggettiTexture[] = new Texture[2];
	/**
	 * One row of three regions per texture, indexed [texture][frame].
	 */
	TextureRegion oggettiTextureRegions[][] = new TextureRegion[2][];
	Image oggetti[] = new Image[6];
	/**
	 * Start coordinates per piece; a failed drop tweens the piece back here.
	 */
	float xIniziale[] = {330,18,164,397,264,95};
	float yIniziale[] = {196,227,216,210,217,188};
	/**
	 * Slot coordinates: slots 0-2 form the left column at x=13 and slots 3-5 the right column at
	 * x=385, each running from y=568 down to y=323; the slots are at least 120 px apart, so the
	 * ±20 px windows never overlap.
	 */
	float xFinale[] = {13,13,13,385,385,385};
	float yFinale[] = {568,443,323,568,443,323};
	
	/**
	 * Snap tolerance in pixels, exclusive on both sides; inside render, the delta parameter
	 * shadows this field.
	 */
	int delta = 20;
	
	String oggettiFileName[] = {"blu.png","gialle.png"};
	/**
	 * Slot currently held by each piece, or -1 when the piece holds none.
	 */
	int statoOggetti[] = new int[6];
	/**
	 * Required slot per piece: the blue pieces 0, 1 and 2 go to left slots 2, 1 and 0 (bottom to
	 * top), and the yellow pieces 3, 4 and 5 go to right slots 3, 4 and 5 (top to bottom).
	 */
	int soluzione[] = {2,1,0,3,4,5};

	Texture frecciaTexture;
	Image freccia;
	
	public Scene74a(){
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
		// Every timeline here is started on manager, so this update drives all the tweens,
		// including the return of a dropped piece.
		if (manager!=null)
			manager.update(delta);		
		
		camera.update();
		batch.setProjectionMatrix(camera.combined);
		
		// The stage time step is capped at 1/30 s so that a long frame does not make actors jump.
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
		batch.begin();
		stage.draw();
		batch.end();
		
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
		portaTextureRegions = TextureRegion.split(portaTexture, portaTexture.getWidth()/2, portaTexture.getHeight())[0];
		for (int i=0;i<porta.length;i++) {
			porta[i] = new Image(new TextureRegionDrawable(portaTextureRegions[i]));
			if (i==0) {
				// The left half's origin is at its bottom-left corner and the right half's at its
				// bottom-right corner, so the pair pivots on its outer edges.
				porta[i].setPosition(112, 317);
				porta[i].setOrigin(0, 0);
			} else {
				porta[i].setPosition(porta[i-1].getX()+porta[i-1].getWidth(), porta[i-1].getY());
				porta[i].setOrigin(porta[1].getWidth(), 0);
			}
			stage.addActor(porta[i]);
		}			

		// oggetti		
		for (int i=0;i<oggettiTexture.length;i++) {
			oggettiTexture[i] = new Texture(Gdx.files.internal(PRE+oggettiFileName[i]));
			// Each texture is cut into three equal-width frames across its width.
			oggettiTextureRegions[i] = TextureRegion.split(oggettiTexture[i], oggettiTexture[i].getWidth()/3, oggettiTexture[i].getHeight())[0];
		}
		for (int i=0;i<oggetti.length;i++) {
			final int indice = i;
			int x,y;
			// Pieces 0-2 take frames 0-2 of blu.png and pieces 3-5 take frames 0-2 of gialle.png;
			// here x is the texture index and y the frame.
			if (i<3) {
				x = 0;
				y = i;
			} else {
				x = 1;
				y = i-3;
			}
			TextureRegionDrawable drawable = new TextureRegionDrawable(oggettiTextureRegions[x][y]);
			// Anonymous Image subclass whose initializer attaches the drag listener, so getWidth
			// and setPosition inside refer to this piece.
			oggetti[i] = new Image(drawable){
				{
					addListener(new InputListener(){
					public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
							// Accepting only pointer 0 on touchDown means scene2d delivers the
							// drag and touchUp events for the first finger only.
							return pointer == 0;
						}
						public void touchDragged (InputEvent event, float x, float y, int pointer) {
							if (pointer==0) {
								// Centres the piece under the finger in stage coordinates; for
								// example, a 100-wide piece touched at stageX 250 moves to x=200.
								float newX = event.getStageX()-getWidth()/2;
								float newY = event.getStageY()-getHeight()/2;
								setPosition(newX, newY);
							}
						}
						   public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
							   if (pointer==0) {
								   checkOK(indice);
							   }
						   }								
					});
				}
			};
			oggetti[i].setPosition(xIniziale[i], yIniziale[i]);
			// Every piece starts outside all slots.
			statoOggetti[i] = -1;
			stage.addActor(oggetti[i]);
		}
		
		frecciaTexture = new Texture(Gdx.files.internal("data/frecciaN.png"));
		freccia = new Image(frecciaTexture);
		freccia.setPosition(143, 339);		
		Common.centraOrigine(freccia);

		// apro la porta iniziale
		Common.apriPortaInizale(stage, manager, NUM_SCENA,portaTextureRegions);
	}
	
	private void checkOK(int indice) {
		boolean ritorno = true;
		for (int i=0;i<oggetti.length;i++) {
			// Compares the piece's lower-left corner with each slot; for example, a drop at
			// (30,560) falls within slot 0 at (13,568) because 30<33 and 560>548.
			if (
				oggetti[indice].getX()>xFinale[i]-delta && 
				oggetti[indice].getX()<xFinale[i]+delta && 
				oggetti[indice].getY()>yFinale[i]-delta && 
				oggetti[indice].getY()<yFinale[i]+delta
			) {
				boolean occupato=false;
				// A slot counts as taken when any entry in statoOggetti names it, including the
				// dragged piece's own entry.
				for (int j=0;j<statoOggetti.length;j++) {
					if (statoOggetti[j]==i)
						occupato = true;
				}				
				if (!occupato) {
					SuoniSingleton.getInstance().playAggancio();
					// Records the slot and snaps the piece exactly onto it.
					statoOggetti[indice]=i;
					oggetti[indice].setPosition(xFinale[i], yFinale[i]);
					ritorno = false;
				}
			}
		}
		// No free slot matched: the error sound plays, the piece tweens back to its start over 1
		// s, and its slot is cleared.
		if (ritorno) {
			SuoniSingleton.getInstance().playErrore();
			Timeline.createSequence()
			.beginSequence()
			.push(Tween.to(oggetti[indice], 1, 1).target(xIniziale[indice],yIniziale[indice]).ease(Linear.INOUT))
			.end().start(manager);	
			statoOggetti[indice]=-1;			
		}
		// Runs after every drop, whether or not the piece snapped.
		checkFinito();
	}
	
	private void checkFinito() {
		boolean finito = true;
		for (int i=0;i<soluzione.length;i++) {
			// All six entries must match, so a -1 anywhere fails the test.
			if (soluzione[i]!=statoOggetti[i])
				finito = false;
		}
		if (finito) {
			// vado avanti
			for (int i=0;i<oggetti.length;i++) {
				oggetti[i].setTouchable(Touchable.disabled);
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
				 ScreenManager.getInstance().nextLevel(Scene74a.this,NUM_SCENA+1);
			 }
		});
		freccia.getY();
		// Endless pulse: two 0.7 s tweens toward targets of 0.9 and 1, repeated with no delay.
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
		// Releases the door, background and arrow textures, the stage, both piece textures and the
		// batch.
		super.dispose();
		Common.dispose(portaTexture);
		Common.dispose(backgroundTexture);		
		Common.dispose(frecciaTexture);
		Common.dispose(stage);
		for (int i=0;i<oggettiTexture.length;i++)
			Common.dispose(oggettiTexture[i]);
			Common.dispose(batch);
	}

}
