/*
 * Sets up and runs a single puzzle screen on a 480x800 stage. show loads the background, a
 * two-part door, two clickable items and a button, and render advances the tween manager and the
 * stage each frame. Clicks on caccia and vite go to SaccaSingleton slots 1 and 0, and the button
 * reads the selection state of those same slots. The button moves through three flags in a fixed
 * order: viteImmessa, then viteGirata, then pulsanteVerde. The last step tweens both door halves,
 * and then apriPorta adds the arrow that leads to scene NUM_SCENA+1.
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

public class Scene23a extends GameScreen {
  OrthographicCamera camera;
  SpriteBatch batch;
  Image background, caccia, vite, pulsante, viteFinale, freccia;
  Texture backgroundTexture,  cacciaTexture, viteTexture, frecciaTexture, portaTexture; 
  TextureRegion[] portaTextureRegions, pulsanteTextureRegions;
  int NUM_SCENA = 23;
  /**
   * With NUM_SCENA at 23 this gives "data/scene23a/", the folder for each scene-specific asset;
   * the arrow texture comes from the shared data folder instead.
   */
  String PRE = "data/scene" + NUM_SCENA + "a/";
  Texture viteFinaleTexture, pulsanteTexture;
  /**
   * The two door halves, filled in show from the left and right halves of porta.jpg.
   */
  Image[] porta = new Image[2];
  
  /**
   * Button progress flags; only the button listener and its tween callback set them to true, and
   * init clears them.
   */
  boolean viteImmessa = false, viteGirata = false, pulsanteVerde = false;
  public Scene23a() {
    super();
      init(); 
  }
  
  /**
   * Runs the superclass init first, then clears the button progress so the puzzle restarts from
   * its first step.
   */
  public void init() {
    super.init();
    // inizializzazioni ancora necessarie ad ogni caricamento scena
    viteImmessa = false;
    pulsanteVerde = false;
    viteGirata = false;
  }

	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0.0f, 0.0f, 0.0f, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
		// The tween manager may be null, in which case only the tween step is skipped; it runs
		// before stage.act so values changed by tweens are in place for this frame's draw.
		if (manager !=null) manager.update(delta);
		
		camera.update();
		batch.setProjectionMatrix(camera.combined);
		
    // Caps the stage step at 1/30 s, so a 0.2 s frame advances actors by only about 0.033 s.
    stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1/30f));
    batch.begin();
    stage.draw(); 
		batch.end();		   
    
    // Checked once per frame, so nextLevel with -1 is called on every frame the back key stays
    // down.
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
		// Aligns the image's top edge with the top of the 800-unit world; a 700-unit-tall
		// background would sit at y=100.
		background.setPosition(0.0f, 800.0f-background.getHeight());
		stage.addActor(background);
		
    // portaTextureRegions
    portaTexture = new Texture(Gdx.files.internal(PRE+"porta.jpg"));
    // split returns a grid of rows by columns; with half the width and the full height there is
    // one row of two regions, so [0] is that row, left half then right half.
    portaTextureRegions = TextureRegion.split(portaTexture, portaTexture.getWidth()/2, portaTexture.getHeight())[0];
    for (int i=0 ; i<porta.length ; i++) {
      porta[i] = new Image(new TextureRegionDrawable(portaTextureRegions[i]));
      if (i==0) {
        porta[i].setPosition(119.0f,327.0f);
        porta[i].setOrigin(0, 0);
      }
      else {
        // The right half starts where the left half ends, at the same y, and its origin sits on
        // its right edge while the left half's origin stays on its left edge, so both origins lie
        // on the outer edges of the pair.
        porta[i].setPosition(porta[i-1].getX()+porta[i-1].getWidth(), porta[i-1].getY());
        porta[i].setOrigin(porta[1].getWidth(), 0);
      }
      stage.addActor(porta[i]);
    }
      
    // caccia
		cacciaTexture = new Texture(Gdx.files.internal(PRE+"caccia.png"));
		caccia = new Image(cacciaTexture);
		caccia.setPosition(35,198);
		Common.centraOrigine(caccia);
		stage.addActor(caccia);
		caccia.addListener(new ClickListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {
        SuoniSingleton.getInstance().playClickmetallico2();
        // getSelezionato(1) drives a three-way choice: 0 inserts caccia into slot 1, 1 selects it,
        // 2 deselects it, and any other value does nothing; the button's second step needs this
        // slot at 2.
        if (SaccaSingleton.getInstance().getSelezionato(1)==0) SaccaSingleton.getInstance().inserisciOggetto(1,caccia);
        else if (SaccaSingleton.getInstance().getSelezionato(1)==1) SaccaSingleton.getInstance().selezionaOggetto(1);
        else if (SaccaSingleton.getInstance().getSelezionato(1)==2) SaccaSingleton.getInstance().deselezionaOggetto(1);
      }
		});
	
		// vite da raccogliere
    viteTexture = new Texture(Gdx.files.internal(PRE+"vite.png"));
    vite = new Image(viteTexture);
    vite.setPosition(217, 194);
    Common.centraOrigine(vite);
    stage.addActor(vite);
    vite.addListener(new ClickListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {
        SuoniSingleton.getInstance().playClickmetallico2();
        // Same three-way choice as caccia but on slot 0; the button's first step needs this slot
        // at 2.
        if (SaccaSingleton.getInstance().getSelezionato(0)==0) SaccaSingleton.getInstance().inserisciOggetto(0,vite);
        else if (SaccaSingleton.getInstance().getSelezionato(0)==1) SaccaSingleton.getInstance().selezionaOggetto(0);
        else if (SaccaSingleton.getInstance().getSelezionato(0)==2) SaccaSingleton.getInstance().deselezionaOggetto(0);
      }
    });
        
    // pulsante: vite, poi caccia per girarla, poi apre la porta
    pulsanteTexture = new Texture(Gdx.files.internal(PRE+"pulsante.png"));
    pulsanteTextureRegions = TextureRegion.split(pulsanteTexture, pulsanteTexture.getWidth()/2, pulsanteTexture.getHeight())[0];
    pulsante = new Image(new TextureRegionDrawable(pulsanteTextureRegions[0]));
    pulsante.setPosition(406, 466);
    Common.centraOrigine(pulsante);
    stage.addActor(pulsante);
    pulsante.addListener(new ClickListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {
        // Branch order matters: the first step needs slot 0 at 2 and no vite placed yet, and it
        // reveals viteFinale.
        if (SaccaSingleton.getInstance().getSelezionato(0)==2 && viteImmessa==false ) {
          viteImmessa = true;
          viteFinale.setVisible(true);
          SuoniSingleton.getInstance().playAggancio();
        }
        else if (SaccaSingleton.getInstance().getSelezionato(1)==2 && viteImmessa==true && viteGirata==false) {
          SuoniSingleton.getInstance().playRuota();
          viteGirata = true;
          Timeline.createSequence().beginSequence()
            .push(Tween.to(viteFinale,4,2.0f).target(360).ease(Linear.INOUT))
          .end()
          .setCallback( new TweenCallback() {
            @Override
            public void onEvent(int type, BaseTween<?> source) {
              // Runs when the sequence finishes: it swaps the button to the second half of
              // pulsante.png and sets pulsanteVerde, which unlocks the third branch.
              pulsante.setDrawable(new TextureRegionDrawable(pulsanteTextureRegions[1]));
              pulsanteVerde = true;
            }
          }).start(manager);
        }
        else if (pulsanteVerde) {
          // The button is made untouchable first, so a later click cannot restart the door
          // timeline. Both halves are then tweened in parallel for 1.2 s toward (0, 1), and
          // apriPorta runs when the timeline ends.
          pulsante.setTouchable(Touchable.disabled);
          SuoniSingleton.getInstance().playAperturaporta();
          Timeline.createSequence().beginParallel()
            .push(Tween.to(porta[0],3,1.2f).target(0, 1).ease(Linear.INOUT))
            .push(Tween.to(porta[1],3,1.2f).target(0, 1).ease(Linear.INOUT)).end()
          .setCallback( new TweenCallback() {
            public void onEvent(int type, BaseTween<?> source) { apriPorta(); }
          }).start(manager);
        }
      }
    });

    // vite avvitata quando agganciata
    viteFinaleTexture = new Texture(Gdx.files.internal(PRE+"viteFinale.png"));
    viteFinale = new Image(viteFinaleTexture);
    viteFinale.setPosition(425, 552);
    Common.centraOrigine(viteFinale);
    // Added after the button, so it draws above it; disabling touch lets clicks at its position
    // fall through to the actors beneath.
    stage.addActor(viteFinale);
    viteFinale.setVisible(false);
    viteFinale.setTouchable(Touchable.disabled);
    
    // END scena =============================================================================

    // freccia 
    frecciaTexture = new Texture(Gdx.files.internal("data/freccia.png"));
    // The arrow is built here but not put on the stage; apriPorta adds it once the door has
    // opened.
    freccia = new Image(frecciaTexture);
    freccia.setPosition(201,417);
    Common.centraOrigine(freccia);

	  //GESTIONE PORTA
	  Common.apriPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);

    
	}


  /**
   * Called only from the door timeline's callback: it adds the arrow, starts its fade and looping
   * tweens, and installs the click that leaves the scene.
   */
  private void apriPorta() {
    stage.addActor(freccia);
    // setColor's fourth argument is alpha, so the arrow starts invisible before the two-second
    // tween toward 1 begins.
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
        // The listener removes itself, so later clicks during the transition do not call nextLevel
        // again; with NUM_SCENA at 23 the next level is 24.
        freccia.removeListener(this);
        SuoniSingleton.getInstance().playPassi();
        ScreenManager.getInstance().nextLevel(Scene23a.this,NUM_SCENA+1);
      }
    });
    
    freccia.getY();
    // Two 0.7 s tweens, to 0.9 and back to 1 on both values, repeated without limit (count -1) and
    // with no delay between cycles.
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
	  // After the superclass cleanup, releases the door, background and arrow textures, the stage
	  // and the batch.
	  super.dispose();
		Common.dispose(portaTexture);
		Common.dispose(backgroundTexture);
		Common.dispose(frecciaTexture);
	  Common.dispose(stage);
	  Common.dispose(batch);
	}

}
