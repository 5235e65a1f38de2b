/*
 * Runs a shake-triggered timed puzzle. Each accelerometer shake, sampled every frame, resets eight
 * draggable balls to their home spots and starts a five-second countdown on a shrinking hole
 * image. While the countdown runs, each ball released inside a square around the centre is
 * swallowed and marked in stato. Once all eight are marked, the two door halves animate open and a
 * pulsing arrow appears; clicking it advances to the next scene. show must run before render,
 * because render uses the camera, batch and stage built there, and manager drives every tween.
 */
package the.floor.escape.scene;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.equations.Linear;

import com.badlogic.gdx.Gdx;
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

public class Scene53a extends GameScreen {
   Image background;
   Texture backgroundTexture;
   SpriteBatch batch;
   Image buco;
   Texture bucoTexture;
   OrthographicCamera camera;
   Image freccia;
   Texture frecciaTexture;
   /**
    * Accelerometer readings from the previous accepted sample. They start at zero, and detectShake
    * compares the sum of the new readings against their sum.
    */
   private float last_x;
   private float last_y;
   private float last_z;
   Texture pallaTexture;
   Texture portaTexture;
   TextureRegion[] portaTextureRegions;
   Timeline timeline;
   private float x;
   private float y;
   private float z;
   int NUM_SCENA = 53;
   String PRE = "data/scene" + this.NUM_SCENA + "a/";
   Image[] porta = new Image[2];
   Image[] palla = new Image[8];
   /**
    * One flag per ball, true once that ball has been swallowed during the current countdown;
    * checkFinito needs all eight true.
    */
   boolean[] stato = new boolean[8];
   /**
    * Home positions of the balls, paired by index with yPalla: indices 0 to 3 sit on the left
    * side, 4 to 7 on the right. Balls tween back here on a miss and on each new shake.
    */
   float[] xPalla = new float[]{3.0F, 3.0F, 98.0F, 3.0F, 400.0F, 400.0F, 304.0F, 400.0F};
   float[] yPalla = new float[]{585.0F, 500.0F, 220.0F, 220.0F, 585.0F, 500.0F, 220.0F, 220.0F};
   /**
    * Target square for checkOK: a ball counts when its lower-left corner lies within delta of
    * (xCentro, yCentro) on both axes, that is x from 150 to 250 and y from 400 to 500.
    */
   float xCentro = 200.0F;
   float yCentro = 450.0F;
   float delta = 50.0F;
   /**
    * fineLivello blocks any further shake once the puzzle is solved. animazioneAttiva is true only
    * while the hole countdown runs, and it is what lets checkOK accept a drop.
    */
   boolean fineLivello = false;
   boolean animazioneAttiva = false;
   /**
    * Length in seconds of the countdown tween on the hole in gestisciShake.
    */
   float durata = 5.0F;
   /**
    * Timestamps in milliseconds. -1 makes the first detectShake call pass both the 100 ms gate and
    * the shake cooldown.
    */
   private long lastUpdate = -1L;
   private long lastShakeTime = -1L;

   public Scene53a() {
      this.init();
   }

   public void init() {
      super.init();
      // Kills any countdown timeline still held, so its callback cannot later clear
      // animazioneAttiva. The flags are then reset for a fresh attempt.
      if(this.timeline != null) {
         this.timeline.free();
         this.timeline.kill();
      }

      this.fineLivello = false;
      this.animazioneAttiva = false;
   }

   public void render(float delta) {
      // Shake sampling is called every frame but only acts when 100 ms or more have passed; see
      // detectShake.
      this.detectShake();
      Gdx.gl.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
      // 16384 is GL_COLOR_BUFFER_BIT, clearing to the black set above.
      Gdx.gl.glClear(16384);
      // The tween manager advances first, so values set by tweens are in place before the stage
      // acts and draws.
      if(this.manager != null) {
         this.manager.update(delta);
      }

      this.camera.update();
      this.batch.setProjectionMatrix(this.camera.combined);
      // Actor updates are capped at 1/30 s, so a long frame does not jump actions forward.
      this.stage.act(Math.min(Gdx.graphics.getDeltaTime(), 0.033333335F));
      this.batch.begin();
      this.stage.draw();
      this.batch.end();
      // Key code 4 is the Android back key; it leaves the scene through nextLevel with -1.
      if(Gdx.input.isKeyPressed(4)) {
         ScreenManager.getInstance().nextLevel(this, -1);
      }

   }

   public void resize(int width, int height) {
   }

   public void show() {
      this.camera = new OrthographicCamera();
      this.camera.setToOrtho(false, 480.0F, 800.0F);
      this.stage = new Stage(new StretchViewport(480.0F, 800.0F));
      Gdx.input.setInputProcessor(this.stage);
      this.batch = new SpriteBatch();
      SaccaSingleton.getInstance().initSacca(this.stage, this, this.NUM_SCENA);
      this.backgroundTexture = new Texture(Gdx.files.internal(this.PRE + "bg.jpg"));
      this.background = new Image(this.backgroundTexture);
      this.background.setPosition(0.0F, 800.0F - this.background.getHeight());
      this.stage.addActor(this.background);
      this.portaTexture = new Texture(Gdx.files.internal(this.PRE + "porta.jpg"));
      // Splits the door texture into left and right halves in one row; index 0 is the left leaf.
      this.portaTextureRegions = TextureRegion.split(this.portaTexture, this.portaTexture.getWidth() / 2, this.portaTexture.getHeight())[0];

      int i;
      for(i = 0; i < this.porta.length; ++i) {
         this.porta[i] = new Image(new TextureRegionDrawable(this.portaTextureRegions[i]));
         // The left leaf has its origin on its own left edge. The right leaf is placed flush
         // against it with its origin on its right edge, so transforms on each door are anchored
         // at the outer side.
         if(i == 0) {
            this.porta[i].setPosition(119.0F, 327.0F);
            this.porta[i].setOrigin(0.0F, 0.0F);
         } else {
            this.porta[i].setPosition(this.porta[i - 1].getX() + this.porta[i - 1].getWidth(), this.porta[i - 1].getY());
            this.porta[i].setOrigin(this.porta[1].getWidth(), 0.0F);
         }

         this.stage.addActor(this.porta[i]);
      }

      this.bucoTexture = new Texture(Gdx.files.internal(this.PRE + "pulsante.png"));
      this.buco = new Image(this.bucoTexture);
      this.buco.setPosition(149.0F, 393.0F);
      Common.centraOrigine(this.buco);
      this.stage.addActor(this.buco);
      // The hole stays hidden until a shake starts a countdown, and it is hidden again when the
      // puzzle is solved.
      this.buco.setVisible(false);
      this.pallaTexture = new Texture(Gdx.files.internal(this.PRE + "x.png"));

      for(i = 0; i < this.palla.length; ++i) {
         this.stato[i] = false;
         // Copy of the loop index for the listener closures, since i itself keeps changing.
         int indice = i;
         this.palla[i] = new Image(this.pallaTexture) {
            {
               this.addListener(new InputListener() {
                  public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                     // Accepting only the first pointer means drag and up events for this ball
                     // come only from that finger's touch.
                     return pointer == 0;
                  }

                  public void touchDragged(InputEvent event, float x, float y, int pointer) {
                     if(pointer == 0) {
                        // Subtracting half the size centres the ball under the finger in stage
                        // coordinates.
                        float newX = event.getStageX() - getWidth() / 2.0F;
                        float newY = event.getStageY() - getHeight() / 2.0F;
                        setPosition(newX, newY);
                     }
                  }
                  public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                     if(pointer == 0) {
                        // Example: if the ball is released with its corner at x 240, y 410 while
                        // the countdown runs, it is swallowed. At x 260 it fails and slides back
                        // home in 0.2 s.
                        if(Scene53a.this.checkOK(indice)) {
                        	SuoniSingleton.getInstance().playIngoia();
                           Scene53a.this.stato[indice] = true;
                           Scene53a.this.palla[indice].setVisible(false);
                           // Disabled touch keeps a hidden ball from being grabbed until
                           // gestisciShake enables it again.
                           Scene53a.this.palla[indice].setTouchable(Touchable.disabled);
                           Scene53a.this.checkFinito();
                        } else {
                           Scene53a.this.stato[indice] = false;
                           Tween.to(Scene53a.this.palla[indice], 1, 0.2F).target(new float[]{Scene53a.this.xPalla[indice], Scene53a.this.yPalla[indice]}).ease(Linear.INOUT).start(Scene53a.this.manager);
                        }
                     }
                  }
               });
            }
         };
         this.palla[i].setPosition(this.xPalla[i], this.yPalla[i]);
         this.stage.addActor(this.palla[i]);
      }

      this.frecciaTexture = new Texture(Gdx.files.internal("data/freccia.png"));
      this.freccia = new Image(this.frecciaTexture);
      this.freccia.setPosition(201.0F, 417.0F);
      Common.centraOrigine(this.freccia);
      Common.apriPortaInizale(this.stage, this.manager, this.NUM_SCENA, this.portaTextureRegions);
   }

   private void checkFinito() {
      boolean finito = true;

      // Scans every flag; a single false keeps the level open.
      for(int i = 0; i < this.stato.length; ++i) {
         if(!this.stato[i]) {
            finito = false;
         }
      }

      if(finito) {
         this.fineLivello = true;
         this.buco.setVisible(false);
         SuoniSingleton.getInstance().playAperturaporta();
         // Both door leaves tween together over 1.2 s, and apriPorta shows the exit arrow only
         // after both finish.
         Timeline.createSequence().beginParallel().push(Tween.to(this.porta[0], 3, 1.2F).target(new float[]{0.0F, 1.0F}).ease(Linear.INOUT)).push(Tween.to(this.porta[1], 3, 1.2F).target(new float[]{0.0F, 1.0F}).ease(Linear.INOUT)).end().setCallback(new TweenCallback() {
            public void onEvent(int type, BaseTween<?> source) {
               Scene53a.this.apriPorta();
            }
         }).start(this.manager);
      }

   }

   private boolean checkOK(int i) {
      // Returns false whenever the countdown is not running. Otherwise it checks the ball's
      // lower-left corner against the square, with both bounds inclusive.
      return !this.animazioneAttiva?false:(this.palla[i].getX() > this.xCentro + this.delta?false:(this.palla[i].getX() < this.xCentro - this.delta?false:(this.palla[i].getY() > this.yCentro + this.delta?false:this.palla[i].getY() >= this.yCentro - this.delta)));
   }

   private void apriPorta() {
      // The arrow starts fully transparent and fades in over two seconds, but it is clickable as
      // soon as it is added.
      this.stage.addActor(this.freccia);
      this.freccia.setColor(1.0F, 1.0F, 1.0F, 0.0F);
      Timeline.createSequence().beginSequence().push(Tween.to(this.freccia, 5, 2.0F).target(new float[]{1.0F}).ease(Linear.INOUT)).end().setCallback(new TweenCallback() {
         public void onEvent(int type, BaseTween<?> source) {
         }
      }).start(this.manager);
      // The listener removes itself on the first click, so a second tap during the scene change
      // does not call nextLevel again.
      this.freccia.addListener(new ClickListener() {
         public void clicked(InputEvent event, float x, float y) {
            Common.chiudiPortaInizale(Scene53a.this.stage, Scene53a.this.manager, Scene53a.this.NUM_SCENA, Scene53a.this.portaTextureRegions);
            Scene53a.this.freccia.removeListener(this);
            SuoniSingleton.getInstance().playPassi();
            ScreenManager.getInstance().nextLevel(Scene53a.this, Scene53a.this.NUM_SCENA + 1);
         }
      });
      this.freccia.getY();
      // Type 3 values pulse between 0.9 and 1.0 endlessly, 0.7 s each way.
      Timeline.createSequence().beginSequence().push(Tween.to(this.freccia, 3, 0.7F).target(new float[]{0.9F, 0.9F}).ease(Linear.INOUT)).push(Tween.to(this.freccia, 3, 0.7F).target(new float[]{1.0F, 1.0F}).ease(Linear.INOUT)).end().repeat(-1, 0.0F).start(this.manager);
   }

   public void hide() {
   }

   public void pause() {
   }

   public void resume() {
   }

   private void detectShake() {
      long curTime = System.currentTimeMillis();
      // Samples at most every 100 ms, and diffTime is the real gap. Example: if the reading sum
      // changes by 25 over 125 ms, speed is 25 / 125 * 10000 = 2000, which is not above the
      // threshold, so no shake is detected.
      if(curTime - this.lastUpdate > 100L) {
         long diffTime = curTime - this.lastUpdate;
         this.lastUpdate = curTime;
         this.x = Gdx.input.getAccelerometerX();
         this.y = Gdx.input.getAccelerometerY();
         this.z = Gdx.input.getAccelerometerZ();
         float speed = Math.abs(this.x + this.y + this.z - this.last_x - this.last_y - this.last_z) / (float)diffTime * 10000.0F;
         // After a detected shake, further shakes are ignored for 1.5 s, so one motion does not
         // retrigger.
         if(speed > 2000.0F && curTime - this.lastShakeTime > 1500L) {
            this.lastShakeTime = curTime;
            this.gestisciShake();
         }

         // Stored on every sample, shaken or not, so the next comparison uses the latest reading.
         this.last_x = this.x;
         this.last_y = this.y;
         this.last_z = this.z;
      }

   }

   private void gestisciShake() {
      // Ignored while a countdown already runs or after the level is solved. Otherwise every ball
      // is revealed, made touchable, unmarked and tweened home, which restarts the round.
      if(!this.animazioneAttiva && !this.fineLivello) {
         SuoniSingleton.getInstance().playBeep();
         this.buco.setVisible(true);
         Timeline t = Timeline.createSequence().beginParallel();

         for(int i = 0; i < this.palla.length; ++i) {
            this.palla[i].setVisible(true);
            this.palla[i].setTouchable(Touchable.enabled);
            this.stato[i] = false;
            t.push(Tween.to(this.palla[i], 1, 0.2F).target(new float[]{this.xPalla[i], this.yPalla[i]}).ease(Linear.INOUT));
         }

         t.end().start(this.manager);
         this.animazioneAttiva = true;
         // The countdown sets the hole to 1,1 and tweens it to 0,0 over durata. When it ends, an
         // error sound plays and drops stop counting, so all eight balls must be swallowed within
         // those five seconds.
         this.timeline = Timeline.createSequence().beginSequence().push(Tween.set(this.buco, 3).target(new float[]{1.0F, 1.0F})).push(Tween.to(this.buco, 3, this.durata).target(new float[]{0.0F, 0.0F}).ease(Linear.INOUT)).end().setCallback(new TweenCallback() {
            public void onEvent(int type, BaseTween<?> source) {
               SuoniSingleton.getInstance().playErrore();
               Scene53a.this.animazioneAttiva = false;
            }
         }).start(this.manager);
      }
   }

   public void dispose() {
      // After the base class cleanup, frees the textures, stage and batch created in show.
      super.dispose();
      Common.dispose(this.portaTexture);
      Common.dispose(this.backgroundTexture);
      Common.dispose(this.frecciaTexture);
      Common.dispose(this.stage);
      Common.dispose(this.bucoTexture);
      Common.dispose(this.pallaTexture);
      Common.dispose(this.batch);
   }
}
