/*
 * Runs a four-digit combination puzzle. Four labels each show a digit that one click advances, and
 * after every click checkOK compares all four against numeroRotazioni. On a match the labels tween
 * out and become untouchable, then the two door halves animate open and a pulsing arrow appears;
 * clicking it moves to the next scene. show builds the camera, batch, stage and font that render
 * and dispose rely on, and manager drives every tween.
 */
package the.floor.escape.scene;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.equations.Linear;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import the.floor.escape.common.Common;
import the.floor.escape.common.SaccaSingleton;
import the.floor.escape.common.SuoniSingleton;

public class Scene54a extends GameScreen {
   Image background;
   Texture backgroundTexture;
   SpriteBatch batch;
   OrthographicCamera camera;
   BitmapFont font = null;
   Image freccia;
   Texture frecciaTexture;
   Texture portaTexture;
   TextureRegion[] portaTextureRegions;
   int NUM_SCENA = 54;
   String PRE = "data/scene" + this.NUM_SCENA + "a/";
   Image[] porta = new Image[2];
   /**
    * Stage positions of the four labels, paired by index with posizioneNumeroY: two on a top row
    * and two on a lower row.
    */
   int[] posizioneNumeroX = new int[]{155, 305, 151, 316};
   int[] posizioneNumeroY = new int[]{607, 607, 354, 354};
   Label[] numero = new Label[4];
   /**
    * Current digit for each label, from 0 to 9. numeroRotazioni holds the digits the four labels
    * must show at the same time to solve the puzzle.
    */
   int[] situazione = new int[4];
   int[] numeroRotazioni = new int[]{3, 6, 1, 4};

   public Scene54a() {
      this.init();
   }

   public void init() {
      super.init();
   }

   public void render(float delta) {
      Gdx.gl.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
      Gdx.gl.glClear(16384);
      // Tweens advance before the stage acts, so tweened values are in place for this frame's
      // draw.
      if(this.manager != null) {
         this.manager.update(delta);
      }

      this.camera.update();
      this.batch.setProjectionMatrix(this.camera.combined);
      // Stage updates are capped at 1/30 s per frame, so a long frame does not jump actions
      // forward.
      this.stage.act(Math.min(Gdx.graphics.getDeltaTime(), 0.033333335F));
      this.batch.begin();
      this.stage.draw();
      this.batch.end();
      // Key code 4 is the Android back key, which leaves through nextLevel with -1.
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
      // Splits the door texture into left and right halves; index 0 is the left leaf.
      this.portaTextureRegions = TextureRegion.split(this.portaTexture, this.portaTexture.getWidth() / 2, this.portaTexture.getHeight())[0];

      int i;
      for(i = 0; i < this.porta.length; ++i) {
         this.porta[i] = new Image(new TextureRegionDrawable(this.portaTextureRegions[i]));
         // The left leaf has its origin on its left edge. The right leaf, placed against it, has
         // its origin on its right edge.
         if(i == 0) {
            this.porta[i].setPosition(119.0F, 327.0F);
            this.porta[i].setOrigin(0.0F, 0.0F);
         } else {
            this.porta[i].setPosition(this.porta[i - 1].getX() + this.porta[i - 1].getWidth(), this.porta[i - 1].getY());
            this.porta[i].setOrigin(this.porta[1].getWidth(), 0.0F);
         }

         this.stage.addActor(this.porta[i]);
      }

      // The font is loaded on each show and released in dispose.
      this.font = new BitmapFont(Gdx.files.internal("data/font/f50.fnt"), Gdx.files.internal("data/font/f50.png"), false);

      for(i = 0; i < this.numero.length; ++i) {
         // Per-iteration copy of the index for the click listener.
         int indice = i;
         this.situazione[i] = 0;
         this.numero[i] = new Label("" + this.situazione[i], new Label.LabelStyle(this.font, Color.WHITE));
         this.numero[i].setPosition(this.posizioneNumeroX[i], this.posizioneNumeroY[i]);
         this.numero[i].addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
            	 SuoniSingleton.getInstance().playClick2();
                // Cycles from 0 to 9 and wraps. Example: the first label needs three clicks from 0
                // to reach 3, and a click on 9 returns it to 0.
                Scene54a.this.situazione[indice] = (Scene54a.this.situazione[indice] + 1) % 10;
                Scene54a.this.numero[indice].setText("" + Scene54a.this.situazione[indice]);
                Scene54a.this.checkOK();
            }
         });
         this.stage.addActor(this.numero[i]);
         Common.centraOrigine(this.numero[i]);
      }

      this.frecciaTexture = new Texture(Gdx.files.internal("data/freccia.png"));
      this.freccia = new Image(this.frecciaTexture);
      this.freccia.setPosition(201.0F, 417.0F);
      Common.centraOrigine(this.freccia);
      Common.apriPortaInizale(this.stage, this.manager, this.NUM_SCENA, this.portaTextureRegions);
   }

   private void checkOK() {
      boolean finito = true;

      int indice;
      for(indice = 0; indice < this.situazione.length; ++indice) {
         // Stops at the first label that does not match, so finito stays true only when all four
         // match.
         if(this.situazione[indice] != this.numeroRotazioni[indice]) {
            finito = false;
            break;
         }
      }

      if(finito) {
         SuoniSingleton.getInstance().playCampanelle();
         // All label tweens run in parallel for 2 s: for each label, type 3 moves towards 15,15
         // and type 5 towards 0.
         Timeline t = Timeline.createSequence().beginParallel();

         for(indice = 0; indice < this.numero.length; ++indice) {
            t.push(Tween.to(this.numero[indice], 3, 2.0F).target(new float[]{15.0F, 15.0F}).ease(Linear.INOUT));
            t.push(Tween.to(this.numero[indice], 5, 2.0F).target(new float[]{0.0F}).ease(Linear.INOUT));
            // Touch is disabled at once, so further clicks cannot change a solved combination
            // while it animates.
            this.numero[indice].setTouchable(Touchable.disabled);
         }

         // Three stages are chained through callbacks: the doors start opening only after the
         // labels finish, and the exit arrow appears only after the doors finish.
         t.end().setCallback(new TweenCallback() {
            public void onEvent(int type, BaseTween<?> source) {
            	SuoniSingleton.getInstance().playAperturaporta();
               Timeline.createSequence().beginParallel().push(Tween.to(Scene54a.this.porta[0], 3, 1.2F).target(new float[]{0.0F, 1.0F}).ease(Linear.INOUT)).push(Tween.to(Scene54a.this.porta[1], 3, 1.2F).target(new float[]{0.0F, 1.0F}).ease(Linear.INOUT)).end().setCallback(new TweenCallback() {
                  public void onEvent(int type, BaseTween<?> source) {
                     Scene54a.this.apriPorta();
                  }
               }).start(Scene54a.this.manager);
            }
         }).start(this.manager);
      }

   }

   private void apriPorta() {
      this.stage.addActor(this.freccia);
      // The arrow is added fully transparent and fades in over two seconds; its click works as
      // soon as it is on the stage.
      this.freccia.setColor(1.0F, 1.0F, 1.0F, 0.0F);
      Timeline.createSequence().beginSequence().push(Tween.to(this.freccia, 5, 2.0F).target(new float[]{1.0F}).ease(Linear.INOUT)).end().setCallback(new TweenCallback() {
         public void onEvent(int type, BaseTween<?> source) {
         }
      }).start(this.manager);
      // The listener removes itself on the first click, so a repeated tap cannot call nextLevel
      // twice. The next scene is NUM_SCENA + 1, which is 55.
      this.freccia.addListener(new ClickListener() {
         public void clicked(InputEvent event, float x, float y) {
            Common.chiudiPortaInizale(Scene54a.this.stage, Scene54a.this.manager, Scene54a.this.NUM_SCENA, Scene54a.this.portaTextureRegions);
            Scene54a.this.freccia.removeListener(this);
            SuoniSingleton.getInstance().playPassi();
            ScreenManager.getInstance().nextLevel(Scene54a.this, Scene54a.this.NUM_SCENA + 1);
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

   public void dispose() {
      // After the base cleanup, releases what show created, including the font.
      super.dispose();
      Common.dispose(this.portaTexture);
      Common.dispose(this.backgroundTexture);
      Common.dispose(this.frecciaTexture);
      Common.dispose(this.stage);
      Common.dispose(this.batch);
      Common.dispose(this.font);
   }
}
