/*
 * Builds a combination-lock room: a 2x3 grid of tiles that only flash, six buttons cut from one
 * strip image, and a two-leaf door. Each button press plays a short tween and then checks the
 * press against soluzione using contatore. A full match blows up and fades all tiles and buttons,
 * opens the door, and shows a pulsing arrow through apriPorta. Clicking the arrow moves to scene
 * NUM_SCENA+1. Progress is kept in contatore and reset by init or by any wrong press.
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

public class Scene80a extends GameScreen {
   Image background, freccia;
   Texture backgroundTexture, frecciaTexture;

   SpriteBatch batch;
   OrthographicCamera camera;

   int NUM_SCENA=80;
   String PRE="data/scene"+NUM_SCENA+"a/";

   Texture portaTexture, tastoTexture;
   TextureRegion[] portaTextureRegions;
   Image[] porta= new Image[2];
   Image[] tasti= new Image[6];
   Image[] pulsanti= new Image[6];
   
   /**
    * Counts how many leading entries of soluzione have been matched in a row; 6 means solved.
    */
   int contatore=0;
   // order in which the buttons must be pressed to open the door
   int soluzione[]={4,2,1,3,0,5};
   
   Texture pulsantiTexture;
   TextureRegion[] pulsantiTextureRegions;

   public Scene80a() {
      super();
      init();
   }

   public void init() {
      // Resetting here means a screen created through the constructor always starts at the
      // beginning of the sequence.
      contatore=0;

      super.init();
   }

   @Override
   public void render(float delta) {
      Gdx.gl.glClearColor(0, 0, 0, 1);
      Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

      if(manager!=null)

         manager.update(delta);

      camera.update();
      batch.setProjectionMatrix(camera.combined);

      stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1/30f));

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

      // attach to the input system
      camera=new OrthographicCamera();
      camera.setToOrtho(false, 480, 800);

      stage=new Stage(new StretchViewport(480, 800));

      Gdx.input.setInputProcessor(stage);
      // Releases any batch from an earlier show before making a new one. dispose sets batch to
      // null, which pairs with this.
      Common.dispose(batch);
      batch=new SpriteBatch();
      
      SaccaSingleton.getInstance().initSacca(stage, this, NUM_SCENA);

      backgroundTexture= new Texture(Gdx.files.internal(PRE+"bg.jpg"));
      background=new Image(backgroundTexture);
      background.setPosition(0, 800-background.getHeight());
      stage.addActor(background);

      portaTexture= new Texture(Gdx.files.internal(PRE+"porta.jpg"));
      portaTextureRegions=TextureRegion.split(portaTexture, portaTexture.getWidth()/2,portaTexture.getHeight())[0]; 
      for(int i=0;i<porta.length;i++) {
         porta[i]=new Image(new TextureRegionDrawable(portaTextureRegions[i]));
         if(i==0) {
            porta[i].setPosition(114, 316);
            porta[i].setOrigin(0, 0);
         }
         else {
            porta[i].setPosition(porta[i-1].getX()+porta[i-1].getWidth(), porta[i-1].getY());
            porta[i].setOrigin(porta[1].getWidth(), 0);
         }
         stage.addActor(porta[i]);
      }

      tastoTexture= new Texture(Gdx.files.internal(PRE+"tessera.jpg"));
      // Column i%2 and row i/2 place the tiles in a 2x3 grid with 125 px steps to the right and
      // 116 px steps down. For example, tile 0 sits at (114, 546), tile 1 at (239, 546) and tile 5
      // at (239, 314).
      float pX=114, pY=673-127;
      float lX=125, lY=116;     
      for(int i=0;i<tasti.length;i++) {
         // A final copy of i is needed because the listener below refers to its own tile by index.
         final int indice=i;
         int x=i%2; int y=i/2;
         
         tasti[i]=new Image(tastoTexture);
         tasti[i].setPosition(x*lX+pX, pY-y*lY);
         stage.addActor(tasti[i]);
         Common.centraOrigine(tasti[i]);
         tasti[i].addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
               SuoniSingleton.getInstance().playClick2();
               
               // The tile dims with type 5 to 0.2 over 0.5 s and snaps back to 1 in 0.1 s. Tiles
               // play no part in the code check.
               Timeline.createSequence().beginSequence().push(Tween.to(tasti[indice],5,0.5f).target(0.2f).ease(Linear.INOUT))
                     .push(Tween.to(tasti[indice],5,0.1f).target(1).ease(Linear.INOUT)).end().start(manager);
             
            }
         });
      }
      
      pulsantiTexture= new Texture(Gdx.files.internal(PRE+"fiocchi.png"));
      // The strip is cut into six equal-width regions in one row, one per button, so button i
      // shows region i.
      pulsantiTextureRegions=TextureRegion.split(pulsantiTexture, pulsantiTexture.getWidth()/6,
            pulsantiTexture.getHeight())[0];
      // With a 405 px column step, the even buttons sit at x = -15 and the odd ones at x = 390,
      // stepping down 122 px per row. For example, button 0 is at (-15, 558) and button 5 at (390,
      // 314).
      float p1X=-15, p1Y=673-115;
      float l1X=405, l1Y=122;
      
      for(int i=0;i<pulsanti.length;i++) {
         final int indice=i;
         int x=i%2; int y=i/2;
         
         pulsanti[i]=new Image(new TextureRegionDrawable(pulsantiTextureRegions[i]));
         pulsanti[i].setPosition(x*l1X+p1X, p1Y-y*l1Y);
         stage.addActor(pulsanti[i]);
         Common.centraOrigine(pulsanti[i]);
         pulsanti[i].addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
               SuoniSingleton.getInstance().playClick1();
               
               // The press is judged in the callback, after both 0.2 s steps end. Rapid taps are
               // therefore counted in the order their animations finish.
               Timeline.createSequence().beginSequence().push(Tween.to(pulsanti[indice],3,0.2f).target(0.95f,0.95f).
                     ease(Linear.INOUT))
                     .push(Tween.to(pulsanti[indice],3,0.2f).target(1,1).ease(Linear.INOUT)).end().setCallback(new TweenCallback() {
                        
                        @Override
                        public void onEvent(int type, BaseTween<?> source) {
                           // Once solved, further presses still animate but no longer change
                           // contatore or restart the finale.
                           if(contatore!=soluzione.length) {
                              // A wrong press drops the count to 0, even when the pressed index is
                              // soluzione[0]. For example, pressing 4, 2, 4 leaves contatore at 0
                              // rather than 1.
                              if(soluzione[contatore]==indice) contatore++;
                              else contatore=0;
                              
                              // Reached on the sixth correct press in a row, for example 4, 2, 1,
                              // 3, 0, 5.
                              if(contatore==soluzione.length) {
                                 SuoniSingleton.getInstance().playCampanelle();
                                 
                                  Timeline t=Timeline.createSequence().beginParallel();

                                 for(int i=0;i<tasti.length;i++) {
                                    t.push(Tween.to(tasti[i],3,2).target(15,15).ease(Linear.INOUT));
                                    t.push(Tween.to(tasti[i],5,2f).target(0).ease(Linear.INOUT));
                                    
                                    t.push(Tween.to(pulsanti[i],3,2).target(15,15).ease(Linear.INOUT));
                                    t.push(Tween.to(pulsanti[i],5,2f).target(0).ease(Linear.INOUT));
                                    
                                    // Only the tiles lose touch; the buttons stay clickable but
                                    // are held off by the guard above.
                                    tasti[i].setTouchable(Touchable.disabled);
                                 }
                                 // The door opens only after the whole parallel group of 2 s
                                 // tweens ends. Its own callback then calls apriPorta once both
                                 // leaves finish.
                                 t.end().setCallback(new TweenCallback() {
                                    
                                    @Override
                                    public void onEvent(int type, BaseTween<?> source) {
                                       SuoniSingleton.getInstance().playAperturaporta();
                                       
                                       Timeline.createSequence().beginParallel()
                                             .push(Tween.to(porta[0],3,1.2f).target(0,1).ease(Linear.INOUT))
                                             .push(Tween.to(porta[1],3,1.2f).target(0,1).ease(Linear.INOUT)).end().setCallback(new TweenCallback() {
                                                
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
                     }).start(manager);
            }
         });
        
      }
      
      frecciaTexture= new Texture(Gdx.files.internal("data/frecciaN.png"));
      freccia= new Image(frecciaTexture);
      freccia.setPosition(143,339);
      Common.centraOrigine(freccia);
      // Runs after the door leaves are built, using the same regions the leaves were cut from.
      Common.apriPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);

   }
   
   /**
    * The arrow joins the stage only when the door has opened, so it draws above all other actors.
    * It then fades in from alpha 0.
    */
   private void apriPorta() {
      stage.addActor(freccia);
      freccia.setColor(1,1,1,0);
      Timeline.createSequence().beginSequence().push(Tween.to(freccia,5,2).target(1).ease(Linear.INOUT)).end().setCallback(new TweenCallback() {
         
         @Override
         public void onEvent(int type, BaseTween<?> source) {
            
         }
      }).start(manager);
      freccia.addListener(new ClickListener() {
         public void clicked(InputEvent event, float x, float y) {
         
            Common.chiudiPortaInizale(stage,manager,NUM_SCENA, portaTextureRegions);
            // The listener removes itself on the first click, so the move to scene 81 cannot be
            // triggered twice.
            freccia.removeListener(this);
            SuoniSingleton.getInstance().playPassi();
            ScreenManager.getInstance().nextLevel(Scene80a.this,NUM_SCENA+1);
         }
      });
      
      freccia.getY();
      // Loops two 0.7 s steps toward 0.9 and back to 1 without end, for as long as the manager is
      // updated.
      Timeline.createSequence().beginSequence().push(Tween.to(freccia,3,0.7f).target(0.9f,0.9f).ease(Linear.INOUT))
            .push(Tween.to(freccia,3,0.7f).target(1,1)
      .ease(Linear.INOUT)).end().repeat(-1, 0).start(manager);
      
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
      super.dispose();
      Common.dispose(portaTexture);
      Common.dispose(backgroundTexture);
      Common.dispose(frecciaTexture);
      Common.dispose(stage);
      Common.dispose(tastoTexture);
      Common.dispose(pulsantiTexture);
      Common.dispose(batch);
      // Cleared so the Common.dispose call at the start of show only acts on a batch that has not
      // already been released.
      batch=null;
   }

}
