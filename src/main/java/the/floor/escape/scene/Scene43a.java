/*
 * Runs a door puzzle scene in which shaking the device, or holding SPACE, swaps the closed door
 * overlay for a lever, and clicking the lever scatters four stars that spin for 2.5 seconds.
 * Touching every star before that timeline ends opens the two door halves and shows a pulsing
 * arrow that leads to scene 44. Otherwise the timeline callback hides the stars and lever and
 * returns to state 0. The field stato, read by the shake handler, the lever listener, the star
 * listeners and the timeline callbacks, is the single gate that keeps these steps in order, so
 * show() must build every actor before any input arrives.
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
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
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
import the.floor.escape.common.ParticleEffectActor;
import the.floor.escape.common.SaccaSingleton;
import the.floor.escape.common.SuoniSingleton;

public class Scene43a extends GameScreen {
  SpriteBatch batch;
  OrthographicCamera camera;
  int NUM_SCENA = 43;
  String PRE = "data/scene" + NUM_SCENA + "a/";
  Image background;
  Texture backgroundTexture;
  Texture portaTexture;
  TextureRegion[] portaTextureRegions;
  /**
   * Left and right door halves, cut from the two side-by-side regions of porta1.jpg.
   */
  Image[] porta=new Image[2];
  Image leva;
  Texture levaTexture;
  TextureRegion[] levaTextureRegions;
  Texture porta2Texture;
  Image porta2;
  Texture stelleTexture;
  Image freccia;
  Texture frecciaTexture;
  Image[] stelle=new Image[4];
  int stato=0;
  //0 chiusa
  //1 leva alta
  //2 leva bassa
  //3 aperta
  boolean[] colpita=new boolean[4];

  /**
   * Latest accelerometer sample, taken at most once per 100 ms by detectShake().
   */
  private float x, y, z;
  private float last_x, last_y, last_z;
  /**
   * Starting at -1 makes the first sample's time gap huge, so the first speed value is tiny and
   * never counts as a shake.
   */
  private long lastUpdate = -1;
  private long lastShakeTime = -1;

  public ParticleEffect particleEffect;

  public Scene43a() {
    init();
  }

  @Override
  public void init() {
    // The puzzle is reset to the closed state before the base screen initialises.
    stato=0;
    super.init();
  }

  @Override
  public void render(float delta) {
    // Shake detection is polled once per frame, before drawing.
    detectShake();
    Gdx.gl.glClearColor(0, 0, 0, 1);
    Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
    if (manager != null)
      manager.update(delta);

    camera.update();
    batch.setProjectionMatrix(camera.combined);
    // The time step is capped at 1/30 s so a long frame does not make actors jump forward.
    stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));

    batch.begin();
    stage.draw();
    batch.end();

    if (Gdx.input.isKeyPressed(Input.Keys.BACK))
      ScreenManager.getInstance().nextLevel(this, -1);
    // Holding SPACE triggers the same transition as a shake. It is called every frame while held,
    // but gestisciShake only acts in state 0.
    if(Gdx.input.isKeyPressed(Input.Keys.SPACE)){
      gestisciShake();
    }
  }

  @Override
  public void resize(int width, int height) {
  }

  @Override
  public void show() {
    camera = new OrthographicCamera();
    camera.setToOrtho(false, 480, 800);

    stage = new Stage(new StretchViewport(480, 800));
    Gdx.input.setInputProcessor(stage);
    batch = new SpriteBatch();
    SaccaSingleton.getInstance().initSacca(stage, this, NUM_SCENA);



    backgroundTexture=new Texture(Gdx.files.internal(PRE + "bg.jpg"));
    background=new Image(backgroundTexture);
    background.setPosition(0, 800 - background.getHeight());

    stage.addActor(background);

    portaTexture=new Texture(Gdx.files.internal(PRE + "porta1.jpg"));
    // Splits the texture into two equal halves across one row, giving exactly two regions.
    portaTextureRegions=TextureRegion.split(portaTexture, portaTexture.getWidth()/2, portaTexture.getHeight())[0];

    for(int i=0; i<porta.length; i++){
      porta[i]=new Image(new TextureRegionDrawable(portaTextureRegions[i]));
      // The left half pivots on its bottom-left corner. The right half sits flush against it and
      // pivots on its own bottom-right corner, so the halves can swing outward from the outer
      // edges.
      if(i==0) {
        porta[i].setPosition(119, 327);
        porta[i].setOrigin(0, 0);
      }else{
        porta[i].setPosition(porta[i-1].getX()+(porta[i-1].getWidth()), porta[i-1].getY());
        porta[i].setOrigin(porta[1].getWidth(), 0);
      }
      stage.addActor(porta[i]);
    }

    levaTexture=new Texture(Gdx.files.internal(PRE + "leva.png"));
    levaTextureRegions=TextureRegion.split(levaTexture, levaTexture.getWidth()/2, levaTexture.getHeight())[0];
    leva=new Image(new TextureRegionDrawable(levaTextureRegions[0]));
    leva.setPosition(17, 440);
    Common.centraOrigine(leva);
    stage.addActor(leva);
    leva.setVisible(false);
    // The lever only reacts in state 1, after a shake. Its second region and its new position show
    // it pulled down.
    leva.addListener(new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
        if(stato==1) {
          stato = 2;
          SuoniSingleton.getInstance().playClick2();
          leva.setDrawable(new TextureRegionDrawable(levaTextureRegions[1]));
          leva.setPosition(16, 494);
          Timeline t=Timeline.createSequence().beginParallel();
          for(int j=0; j<stelle.length; j++){
            stelle[j].setVisible(true);
            stelle[j].setTouchable(Touchable.enabled);
            // Each star gets a random spot, with x in 0..439 and y in 285..764.
            int posX=new Random().nextInt(440);
            int posY=new Random().nextInt(480)+285;
            float durata=2.5f;
            // Tween types 3, 1 and 4 are first set instantly to their start values. Types 3 and 4
            // then animate in parallel over 2.5 s, type 3 towards (0,0) and type 4 towards 360.
            t.push(Tween.set(stelle[j], 3).target(1,1).ease(Linear.INOUT));
            t.push(Tween.set(stelle[j], 1).target(posX,posY).ease(Linear.INOUT));
            t.push(Tween.set(stelle[j], 4).target(0).ease(Linear.INOUT));
            t.push(Tween.to(stelle[j], 3, durata).target(0,0).ease(Linear.INOUT));
            t.push(Tween.to(stelle[j], 4, durata).target(360).ease(Linear.INOUT));
          }
          // When the stars' timeline ends, the round is reset to state 0 unless every star was
          // touched first. That would have set stato to 3, which skips the reset.
          t.end().setCallback(new TweenCallback(){
              @Override
              public void onEvent(int type, BaseTween<?> source){
                if(stato!=3) {
                  porta2.setVisible(true);
                  leva.setVisible(false);
                  for(int j=0; j<stelle.length; j++){
                    stelle[j].setVisible(false);
                    stelle[j].setTouchable(Touchable.disabled);
                    colpita[j]=false;
                  }
                  leva.setDrawable(new TextureRegionDrawable(levaTextureRegions[0]));
                  leva.setPosition(17, 440);
                  stato=0;
                }
              }
              }).start(manager);
          }
        }
      });

    porta2Texture=new Texture(Gdx.files.internal(PRE + "porta.jpg"));
    porta2=new Image(porta2Texture);
    Common.centraOrigine(porta2);
    // The closed door overlay takes no touches. It is hidden on a shake and shown again on a
    // failed round.
    porta2.setTouchable(Touchable.disabled);
    porta2.setPosition(119, 327);
    stage.addActor(porta2);

    stelleTexture=new Texture(Gdx.files.internal(PRE + "stella.png"));
      for(int i=0; i<stelle.length; i++){
      final int indice=i;
      stelle[i]=new Image(stelleTexture);
      Common.centraOrigine(stelle[i]);
      stelle[i].setTouchable(Touchable.disabled);
      colpita[i]=false;
      stelle[i].addListener(new ClickListener(){
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button){
          // Touches count only while the stars are live (state 2). The colpita check stops a star
          // from scoring twice.
          if(stato==2) {
            if (!colpita[indice]) {
              // The hit burst is centred on the star by adding half its width and height to its
              // corner position.
              particleEffect.setPosition(stelle[indice].getX() + stelle[indice].getWidth() / 2,
                      stelle[indice].getY() + stelle[indice].getHeight() / 2);
              particleEffect.start();
              colpita[indice] = true;
              SuoniSingleton.getInstance().playSchiaccia2();
              stelle[indice].setVisible(false);
              checkFinito();
            }
          }
          // The parent handler still runs, so the click tracking of the listener is kept.
          return super.touchDown(event, x, y, pointer, button);
        }
      });
      stage.addActor(stelle[i]);
      stelle[i].setVisible(false);
    }

    frecciaTexture=new Texture(Gdx.files.internal("data/freccia.png"));
    freccia=new Image(frecciaTexture);
    freccia.setPosition(201, 417);
    Common.centraOrigine(freccia);

    // One shared effect serves all four stars and is moved to each hit star before it restarts.
    particleEffect=new ParticleEffect();
    particleEffect.load(Gdx.files.internal("data/particle/colpo.p"), Gdx.files.internal("data/particle"));
    ParticleEffectActor particleEffectActor=new ParticleEffectActor();
    particleEffectActor.setEffect(particleEffect);
    stage.addActor(particleEffectActor);
    particleEffectActor.setTouchable(Touchable.disabled);

    // Plays the shared opening door animation with the two door regions.
    Common.apriPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);
  }
  private void checkFinito(){
    boolean finito=true;
    // The scene is finished only when all four flags are true. A single false flag keeps it
    // unfinished.
    for(int i=0; i<colpita.length; i++)
      if(!colpita[i]) finito=false;
    if(finito) {
      // Setting state 3 right away stops the lever timeline callback from resetting the scene
      // while the doors open.
      stato=3;
      SuoniSingleton.getInstance().playAperturaporta();
      Timeline.createSequence()
              .beginParallel()
                .push(Tween.to(porta[0], 3, 1.2f).target(0, 1).ease(Linear.INOUT))
                .push(Tween.to(porta[1], 3, 1.2f).target(0, 1).ease(Linear.INOUT))
              .end().setCallback(new TweenCallback() {
                @Override
                public void onEvent(int type, BaseTween<?> arg1) {
                  apriPorta();
                }
              }).start(manager);
    }
  }
  /**
   * Called once the door halves have finished animating. It adds the arrow, fades it in, and makes
   * it the way out.
   */
  private void apriPorta() {
    stage.addActor(freccia);
    // Alpha starts at 0 so that the 2 s tween of type 5 to 1 fades the arrow in.
    freccia.setColor(1, 1, 1, 0);

    Timeline.createSequence()
            .beginSequence()
            .push(Tween.to(freccia, 5, 2f).target(1f).ease(Linear.INOUT))
            .end()
            .setCallback(new TweenCallback() {
              public void onEvent(int type, BaseTween<?> arg1) {
              }
            }).start(manager);

    freccia.addListener(new ClickListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {
        Common.chiudiPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);
        // The listener removes itself so that a second click cannot request the next level again.
        freccia.removeListener(this);
        SuoniSingleton.getInstance().playPassi();
        // NUM_SCENA+1 is 44, the scene that follows.
        ScreenManager.getInstance().nextLevel(Scene43a.this, NUM_SCENA+1);
      }
    });

    freccia.getY();
    // A pulse of two 0.7 s steps, towards 0.9 and back to 1 on tween type 3. The repeat count -1
    // makes it loop with no delay.
    Timeline.createSequence()
            .beginSequence()
            .push(Tween.to(freccia, 3, 0.7f).target(0.9f,0.9f).ease(Linear.INOUT))
            .push(Tween.to(freccia, 3, 0.7f).target(1,1).ease(Linear.INOUT))
            .end()
            .repeat(-1, 0)
            .start(manager);
  }

  private void detectShake() {
    long curTime = System.currentTimeMillis();

    // Samples are spaced at least 100 ms apart, so diffTime is always over 100.
    if ((curTime - lastUpdate) > 100) {
      long diffTime = (curTime - lastUpdate);
      lastUpdate = curTime;
      x = Gdx.input.getAccelerometerX();
      y = Gdx.input.getAccelerometerY();
      z = Gdx.input.getAccelerometerZ();

      // Speed is the change in the summed axes per millisecond, times 10000. For example, a change
      // of 25 over 110 ms gives about 2272, which is above the 2000 threshold.
      float speed = Math.abs(x + y + z - last_x - last_y - last_z) / diffTime * 10000;
      if (speed > 2000) {
        // After a shake, further shakes are ignored for 1.5 s.
        if ((curTime - lastShakeTime) > 1500) {
          lastShakeTime = curTime;
          // Agito il telefono!
          gestisciShake();
        }
      }
      // The sample is stored after the test so the next sample is compared with this one.
      last_x = x;
      last_y = y;
      last_z = z;
    }
  }

  /**
   * Only the closed state advances: the door overlay is hidden and the lever appears. In any other
   * state, shaking does nothing.
   */
  private void gestisciShake(){
    if(stato==0) {
      stato = 1;
      porta2.setVisible(false);
      leva.setVisible(true);
    }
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
    // The base screen is disposed first, then the textures, the stage and the batch that show()
    // created.
    super.dispose();
    Common.dispose(portaTexture);
    Common.dispose(backgroundTexture);
    Common.dispose(frecciaTexture);
    Common.dispose(stage);
    Common.dispose(levaTexture);
    Common.dispose(stelleTexture);
    Common.dispose(porta2Texture);
    Common.dispose(batch);
  }
}
