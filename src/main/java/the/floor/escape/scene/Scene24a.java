/*
 * Runs a drag-and-drop puzzle screen. show places six figures, cut from figure.png, at their start
 * coordinates, and each figure follows pointer 0 while it is dragged. On release, checkOK snaps
 * the figure to a free target slot within delta units or tweens it back, and records the slot
 * index (or -1) in statoOggetti. checkFinito then compares statoOggetti with soluzione. A full
 * match locks the figures, tweens both door halves and calls apriPorta, whose arrow leads to scene
 * NUM_SCENA+1.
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

public class Scene24a extends GameScreen {
  OrthographicCamera camera;
  SpriteBatch batch;
  Image background, freccia;
  Texture backgroundTexture,  frecciaTexture, portaTexture, oggettiTexture; 
  TextureRegion[] portaTextureRegions, oggettiRegions;
  Image[] porta = new Image[2], oggetti;
  
  int NUM_SCENA = 24;
  /**
   * With NUM_SCENA at 24 this gives "data/scene24a/".
   */
  String PRE = "data/scene" + NUM_SCENA + "a/";
  
  /**
   * The start arrays are indexed by figure and the final arrays by slot; the six slots form two
   * columns (x 0 and 368) by three rows (y 620, 475, 322).
   */
  float[] xIniziale = {-31, 32, 112, 175, 279, 380}, yIniziale = { 206, 191, 192, 194, 169, 216},
          xFinale = {0, 368, 0, 368, 0, 368}, yFinale = {620, 620, 475, 475, 322, 322};
  /**
   * statoOggetti[f] is the slot figure f occupies, or -1 for none; soluzione[f] is the slot it
   * must occupy, so figure 1 belongs in slot 2 at (0, 475).
   */
  int[] statoOggetti, soluzione = { 0, 2, 4, 3, 1, 5};
  /**
   * Snap tolerance in world units. render's parameter of the same name hides this field, so
   * manager.update there receives the frame time, not 20.
   */
  int delta = 20;
  
  
  public Scene24a() {
    super();
    soluzione = new int[]{0,2,4,3,1,5};
    oggetti = new Image[6];
    // Allocated here but filled with -1 only in show, so checkOK and checkFinito depend on show
    // having run.
    statoOggetti = new int[6];
    init(); 
  }
  
  public void init() {
    super.init();
  }

	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0.0f, 0.0f, 0.0f, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
		if (manager !=null) manager.update(delta);
		
		camera.update();
		batch.setProjectionMatrix(camera.combined);
		
    stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1/30f));
    batch.begin();
    stage.draw(); 
		batch.end();		   
    
    // Polled each frame like the other scenes, so nextLevel with -1 repeats while the key is held.
    if (Gdx.input.isKeyPressed(Keys.BACK) ) { 
      ScreenManager.getInstance().nextLevel(this,-1);
    }
	}	
	
	@Override
	public void resize(int width, int height) {	}

	@Override
	public void show() {
    camera = new OrthographicCamera();
		camera.setToOrtho(false, 480.0f, 800.0f);
	  stage = new Stage(new StretchViewport(480.0f,800.0f));
	  Gdx.input.setInputProcessor(stage);
		batch = new SpriteBatch();
	  SaccaSingleton.getInstance().initSacca(stage,this,NUM_SCENA);
	  
	  // START scena =============================================================================
	  
		// background
		backgroundTexture = new Texture(Gdx.files.internal(PRE+"bg.jpg"));
		background = new Image(backgroundTexture);
		background.setPosition(0.0f, 800.0f-background.getHeight());
		stage.addActor(background);
		
    // porta
    portaTexture = new Texture(Gdx.files.internal(PRE+"porta.jpg"));
    portaTextureRegions = TextureRegion.split(portaTexture, portaTexture.getWidth()/2, portaTexture.getHeight())[0];
    for (int i=0 ; i<porta.length ; i++) {
      porta[i] = new Image(new TextureRegionDrawable(portaTextureRegions[i]));
      if (i==0) {
        porta[i].setPosition(119.0f,327.0f);
        porta[i].setOrigin(0, 0);
      }
      else {
        porta[i].setPosition(porta[i-1].getX()+porta[i-1].getWidth(), porta[i-1].getY());
        porta[i].setOrigin(porta[1].getWidth(), 0);
      }
      stage.addActor(porta[i]);
    }
    
    // figure
    oggettiTexture = new Texture(Gdx.files.internal(PRE+"figure.png"));
    // Six equal-width columns in the single row of figure.png, one region per figure.
    oggettiRegions = TextureRegion.split( oggettiTexture, oggettiTexture.getWidth()/6, oggettiTexture.getHeight())[0];
    
    for (int i=0; i<oggetti.length; i++) {
      final int indice = i;
      // An anonymous Image subclass whose instance initializer adds the listener, so getWidth and
      // setPosition inside it act on this figure; indice is copied into a final local so the
      // listener can use it.
      oggetti[i] = new Image (new TextureRegionDrawable(oggettiRegions[i])) {
        {
          addListener( new InputListener() {

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
              // Returning true only for pointer 0 makes scene2d send that pointer's drag and
              // release to this listener; other fingers are ignored.
              if (pointer == 0 ) return true;
              return false;
            }
            
            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
              if (pointer == 0) {
                // Centers the figure on the pointer: a figure 60 units wide dragged to stage x 200
                // gets x 170.
                float nuovaX = event.getStageX()-getWidth()/2;
                float nuovaY = event.getStageY()-getHeight()/2;
                setPosition(nuovaX,nuovaY);
              }
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
              if (pointer == 0) checkOK(indice);
            }            
          });
        }
      };
      oggetti[i].setPosition(xIniziale[i], yIniziale[i]);
      // Each figure starts in no slot every time the screen is shown.
      statoOggetti[i]=-1;
      stage.addActor(oggetti[i]);
    }
    
    // END scena =============================================================================

    // freccia 
    frecciaTexture = new Texture(Gdx.files.internal("data/freccia.png"));
    // Built but not added to the stage until apriPorta.
    freccia = new Image(frecciaTexture);
    freccia.setPosition(201,417);
    Common.centraOrigine(freccia);

    //GESTIONE PORTA
    Common.apriPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);
	}

  /**
   * Tests the dropped figure's lower-left corner against every slot with strict bounds of plus or
   * minus delta. The slots are at least 145 units apart on one axis, so at most one can match. A
   * drop at (10, 610) falls inside slot 0's box (-20..20, 600..640) and snaps to (0, 620).
   */
  private void checkOK(int indice) {
    boolean ritorno = true;
    for (int i=0; i<oggetti.length; i++) {
      if (oggetti[indice].getX()>xFinale[i]-delta && oggetti[indice].getX()<xFinale[i]+delta && oggetti[indice].getY()>yFinale[i]-delta && oggetti[indice].getY()<yFinale[i]+delta) {
        boolean occupato = false; 
        for (int j=0; j<statoOggetti.length;j++) {
          // The occupancy scan covers every figure's entry, including the dropped figure's own.
          if (statoOggetti[j]==i) occupato = true;
        }
        if (!occupato) {
          SuoniSingleton.getInstance().playAggancio();
          statoOggetti[indice]= i;
          oggetti[indice].setPosition(xFinale[i], yFinale[i]);
          ritorno = false;
        }
      }
    }    
    // With no free matching slot, the figure's slot entry is cleared at once and a one-second
    // tween moves it toward xIniziale/yIniziale.
    if (ritorno) { // torna indietro
      SuoniSingleton.getInstance().playErrore();
      Timeline.createSequence().beginSequence()
      .push(Tween.to(oggetti[indice],1,1.0f).target(xIniziale[indice], yIniziale[indice]).ease(Linear.INOUT))
      .end()
      .start(manager); 
      statoOggetti[indice] = -1;
    }
    // Runs after every release, whether or not the figure snapped.
    checkFinito();
  }
  
  private void checkFinito() {
    boolean finito = true;
    for (int i=0; i<soluzione.length; i++) {
      // Any figure not in its soluzione slot, including one at -1, blocks completion.
      if (soluzione[i]!=statoOggetti[i]) finito = false;
    }
    if (finito) {
      // Every figure is made untouchable so the solved layout can no longer be dragged, then both
      // door halves tween in parallel before apriPorta.
      for (int i=0; i<oggetti.length; i++) oggetti[i].setTouchable(Touchable.disabled);
      SuoniSingleton.getInstance().playAperturaporta();
      Timeline.createSequence().beginParallel()
      .push(Tween.to(porta[0],3,1.2f).target(0, 1).ease(Linear.INOUT))
      .push(Tween.to(porta[1],3,1.2f).target(0, 1).ease(Linear.INOUT)).end()
      .setCallback( new TweenCallback() {
        public void onEvent(int type, BaseTween<?> source) { apriPorta(); }
      }).start(manager);
    }
  }


  /**
   * Same arrow sequence as the previous scene: fade from alpha 0, a click that leaves, and a
   * looping pair of 0.7 s tweens.
   */
  private void apriPorta() {
    stage.addActor(freccia);
    freccia.setColor(1 ,1 ,1 ,0 );
    Timeline.createSequence().beginSequence()
    .push(Tween.to(freccia,5,2.0f).target(1).ease(Linear.INOUT))
    .end()
    .setCallback( new TweenCallback() {
      @Override
      public void onEvent(int type, BaseTween<?> source) {  }
    }).start(manager);

    freccia.addListener(new ClickListener() {
      @Override
      public void clicked (InputEvent event, float x, float y) {
        Common.chiudiPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);
        // Removing the listener keeps later clicks from calling nextLevel again; the target here
        // is scene 25.
        freccia.removeListener(this);
        SuoniSingleton.getInstance().playPassi();
        ScreenManager.getInstance().nextLevel(Scene24a.this,NUM_SCENA+1);
      }
    });
    
    freccia.getY();
    Timeline.createSequence().beginSequence()
    .push(Tween.to(freccia,3,0.7f).target(0.9f,0.9f).ease(Linear.INOUT))
    .push(Tween.to(freccia,3,0.7f).target(1f,1f).ease(Linear.INOUT))
  .end()
  .repeat(-1, 0.0f)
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
	  // Also releases the figure texture, in addition to the door, background and arrow textures,
	  // the stage and the batch.
	  super.dispose();
		Common.dispose(portaTexture);
		Common.dispose(backgroundTexture);
		Common.dispose(frecciaTexture);
	  Common.dispose(stage);
	  Common.dispose(oggettiTexture);
	  Common.dispose(batch);
	}

}
