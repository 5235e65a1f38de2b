/*
 * Runs a scene in which a device shake or the SPACE key plays a one-time animation that moves
 * sacca, mazza and palla into place. Afterwards mazza can be stored in the shared bag, and while
 * slot 0 of the bag reports 2, each rightward fling on palla pushes it 30 units. When render sees
 * palla at x 422 or more, it opens both door halves, fades the ball and button out, and then
 * apriPorta shows a pulsing arrow that leads to scene 79. show builds every actor and must run
 * before render, because render advances the tween manager that drives every animation and
 * callback here.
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
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import the.floor.escape.common.Common;
import the.floor.escape.common.SaccaSingleton;
import the.floor.escape.common.SuoniSingleton;

/**
 * Extends GameScreen, which supplies the stage, manager, init and dispose used below.
 */
public class Scene78a extends GameScreen {
    OrthographicCamera camera;
    SpriteBatch batch;
    Texture backgroundTexture, saccaTexture;
    Image background, sacca;

    Texture portaTexture, mazzaTexture, pallaTexture, pulsanteTexture;
    /**
     * Left and right halves of the door picture, cut in show and also handed to the Common door
     * open and close calls.
     */
    TextureRegion[] portaTextureRegions;
    Image[] porta;
    Image mazza, palla, pulsante;

    Texture frecciaTexture;
    Image freccia;

    /**
     * Builds the asset folder path, data/scene78a/, and the next level number, 79, used when
     * leaving.
     */
    int NUM_SCENA = 78;
    String PRE = "data/scene" + NUM_SCENA + "a/";

    /**
     * finito starts the door animation only once, after palla passes the threshold; shakeFatto
     * lets rompiSfera run its animation only once.
     */
    boolean finito, shakeFatto;

    /**
     * The door array must exist before show fills it with the two halves.
     */
    public Scene78a() {
        porta = new Image[2];
        finito = false;
        shakeFatto = false;
        init();
    }

    @Override
    public void init() {
        // Resetting both flags lets a reused screen replay the shake and the door sequence from
        // the start.
        finito = false;
        shakeFatto = false;
        super.init();
    }

    @Override
    public void render(float delta) {
        // Polled every frame, but detectShake takes at most one reading every 100 ms.
        detectShake();

        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);


        // Without this update, no timeline started on manager moves and none of their callbacks
        // fire.
        if (manager != null)
            manager.update(delta);

        camera.update();
        batch.setProjectionMatrix(camera.combined);

        // Actor time is capped at 1/30 s, so a 0.1 s frame hitch advances actors by only about
        // 0.033 s.
        stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
        batch.begin();
        stage.draw();
        batch.end();

        if (Gdx.input.isKeyPressed(Input.Keys.BACK))
            ScreenManager.getInstance().nextLevel(this, -1);

        // Gives the keyboard the same path as a shake; shakeFatto means repeated or held presses
        // have no further effect.
        if (Gdx.input.isKeyPressed(Input.Keys.SPACE))
            rompiSfera();

        // The threshold is x 422. palla starts at 38, rompiSfera moves it to 202, and each fling
        // adds 30, so eight completed flings bring it to 442. finito keeps later frames from
        // restarting the animation.
        if (palla.getX() >= 333 + 89 && !finito) {
            finito = true;
            SuoniSingleton.getInstance().playAperturaporta();
            // The four 1.2 s tweens run in parallel, and apriPorta runs only after all of them
            // end.
            Timeline.createSequence().beginParallel()
                    .push(Tween.to(porta[0], 3, 1.2f).target(0, 1).ease(Linear.INOUT))
                    .push(Tween.to(porta[1], 3, 1.2f).target(0, 1).ease(Linear.INOUT))
                    .push(Tween.to(palla, 5, 1.2f).target(0).ease(Linear.INOUT))
                    .push(Tween.to(pulsante, 5, 1.2f).target(0).ease(Linear.INOUT))
                    .end().setCallback(new TweenCallback() {
                @Override
                public void onEvent(int type, BaseTween<?> source) {
                    apriPorta();

                }
            }).start(manager);
        }
    }

    @Override
    public void resize(int width, int height) {
    }

    @Override
    public void show() {
        camera = new OrthographicCamera();
        // The camera and the viewport share a 480 by 800 virtual space, so every position below is
        // in those units whatever the screen size.
        camera.setToOrtho(false, 480, 800);
        stage = new Stage(new StretchViewport(480, 800));
        // Routing input to the stage is what delivers events to every click and fling listener in
        // this scene.
        Gdx.input.setInputProcessor(stage);


        batch = new SpriteBatch();
        // Takes the stage that was just built, so it must come after the Stage is constructed.
        SaccaSingleton.getInstance().initSacca(stage, this, NUM_SCENA);


        backgroundTexture = new Texture(Gdx.files.internal(PRE + "bg.jpg"));
        background = new Image(backgroundTexture);
        // Places the background's top edge at the top of the 800-unit view.
        background.setPosition(0, 800 - background.getHeight());
        stage.addActor(background);

        portaTexture = new Texture(Gdx.files.internal(PRE + "porta.jpg"));
        // Splits the door picture into two equal columns; index [0] takes the single row, which
        // gives the left and right halves.
        portaTextureRegions = TextureRegion.split(portaTexture, portaTexture.getWidth() / 2, portaTexture.getHeight())[0];
        for (int i = 0; i < porta.length; i++) {
            porta[i] = new Image(new TextureRegionDrawable(portaTextureRegions[i]));
            if (i == 0) {
                // The left half's origin is its bottom-left corner and the right half's is its
                // bottom-right corner, so both halves are anchored at their outer edges.
                porta[i].setPosition(114, 316);
                porta[i].setOrigin(0, 0);
            } else {
                // Puts the right half flush against the left half's right edge, at the same
                // height.
                porta[i].setPosition(porta[i - 1].getX() + porta[i - 1].getWidth(), porta[i - 1].getY());
                porta[i].setOrigin(porta[1].getWidth(), 0);
            }
            stage.addActor(porta[i]);
        }

        mazzaTexture = new Texture(Gdx.files.internal(PRE + "mazza.png"));
        mazza = new Image(mazzaTexture);
        mazza.setPosition(16, 332);
        Common.centraOrigine(mazza);
        stage.addActor(mazza);

        pulsanteTexture = new Texture(Gdx.files.internal(PRE + "pulsante.png"));
        pulsante = new Image(pulsanteTexture);
        pulsante.setPosition(416, 228);
        Common.centraOrigine(pulsante);
        stage.addActor(pulsante);

        pallaTexture = new Texture(Gdx.files.internal(PRE + "palla.png"));
        palla = new Image(pallaTexture);
        // Starts at (38, 445); rompiSfera later tweens it to (202, 233).
        palla.setPosition(38, 345 + 100);
        Common.centraOrigine(palla);
        stage.addActor(palla);

        saccaTexture = new Texture(Gdx.files.internal(PRE + "sacca.png"));
        sacca = new Image(saccaTexture);
        sacca.setPosition(1, 273);
        Common.centraOrigine(mazza);
        stage.addActor(sacca);

        // The arrow is created here but added to the stage only in apriPorta, so it cannot be seen
        // or touched until the door opens.
        frecciaTexture = new Texture(Gdx.files.internal("data/frecciaN.png"));
        freccia = new Image(frecciaTexture);
        freccia.setPosition(143, 339);
        Common.centraOrigine(freccia);

        Common.apriPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);
    }

    /**
     * Called from the door timeline callback in render. It adds the arrow, fades it in over 2 s,
     * makes a tap on it leave for the next scene, and starts an endless pulse.
     */
    private void apriPorta() {
        stage.addActor(freccia);

        //animazione ingresso
        freccia.setColor(1, 1, 1, 0); //comincia trasparente
        Timeline.createSequence().beginSequence()
                .push(Tween.to(freccia, 5, 2).target(1).ease(Linear.INOUT))
                .end().setCallback(new TweenCallback() {
            @Override
            public void onEvent(int i, BaseTween<?> timeline) {

            }
        }).start(manager);

        //gestione click
        freccia.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Common.chiudiPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);
                // Removing the listener inside its own handler keeps a second tap from closing the
                // door and changing level twice.
                freccia.removeListener(this);
                SuoniSingleton.getInstance().playPassi();
                ScreenManager.getInstance().nextLevel(Scene78a.this, NUM_SCENA + 1);
            }
        });

        freccia.getY();
        // Two 0.7 s tweens, to 0.9 and back to 1; repeat(-1, 0) loops them with no delay for as
        // long as the manager keeps being updated.
        Timeline.createSequence().beginSequence()
                .push(Tween.to(freccia, 3, 0.7f).target(0.9f, 0.9f).ease(Linear.INOUT))
                .push(Tween.to(freccia, 3, 0.7f).target(1, 1).ease(Linear.INOUT))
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

    /**
     * The newest accelerometer reading and the previous one, kept between frames so their change
     * can be measured.
     */
    private float x, y, z, last_x, last_y, last_z;
    /**
     * A start value of -1 lets the first check pass at once. Because that first diffTime is huge,
     * the first speed is near zero, so the first reading only fills in last_x, last_y and last_z.
     */
    private long lastUpdate = -1, lastShakeTime = -1;


    private void detectShake() {

        long curTime = System.currentTimeMillis();
        // only allow one update every 100ms.
        if ((curTime - lastUpdate) > 100) {
            long diffTime = (curTime - lastUpdate);
            lastUpdate = curTime;

            x = Gdx.input.getAccelerometerX();
            y = Gdx.input.getAccelerometerY();
            z = Gdx.input.getAccelerometerZ();

            // Change of the summed axes per millisecond, times 10000. For example, a change of 25
            // over 120 ms gives 25 / 120 * 10000 ≈ 2083, which is above the 2000 threshold.
            float speed = Math.abs(x + y + z - last_x - last_y - last_z) / diffTime * 10000;

            if (speed > 2000) {
                // After a shake is accepted, further shakes within 1500 ms are ignored.
                if ((curTime - lastShakeTime) > 1500) {
                    lastShakeTime = curTime;
                    rompiSfera();
                }
            }
            // Stored after the check, so the next reading is compared with this one.
            last_x = x;
            last_y = y;
            last_z = z;
        }
    }

    /**
     * Runs the 2 s parallel animation of sacca, mazza and palla, then makes mazza and palla react
     * to input. shakeFatto lets either a shake or SPACE trigger it, but only once.
     */
    private void rompiSfera() {
        if (!shakeFatto) {
            shakeFatto = true;
            Timeline.createSequence().beginParallel()
                    .push(Tween.to(sacca, 4, 2).target(-90).ease(Linear.INOUT))
                    .push(Tween.to(mazza, 4, 2).target(-90).ease(Linear.INOUT))
                    .push(Tween.to(mazza, 1, 2).target(89, 197).ease(Linear.INOUT))
                    .push(Tween.to(palla, 1, 2).target(202, 233).ease(Linear.INOUT))
                    .end().setCallback(new TweenCallback() {
                @Override
                public void onEvent(int i, BaseTween<?> baseTween) {
                    SuoniSingleton.getInstance().playEplosione();
                    // Listeners are attached only when the animation ends, so neither mazza nor
                    // palla reacts while moving.
                    mazza.addListener(new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            SuoniSingleton.getInstance().playClickmetallico2();
                            //inserisco nella sacca
                            if (SaccaSingleton.getInstance().getSelezionato(0) == 0) { //inserimento
                                mazza.setRotation(0);
                                SaccaSingleton.getInstance().inserisciOggetto(0, mazza);
                            } else if (SaccaSingleton.getInstance().getSelezionato(0) == 1) //seleziono se presente
                                SaccaSingleton.getInstance().selezionaOggetto(0);
                            else if (SaccaSingleton.getInstance().getSelezionato(0) == 2)
                                SaccaSingleton.getInstance().deselezionaOggetto(0);
                        }
                    });
                    //sposto palla a destra
                    palla.addListener(new ActorGestureListener() {
                        @Override
                        public void fling(InputEvent event, float velocityX, float velocityY, int button) {
                            // Only a mostly horizontal fling counts; a mostly vertical one skips
                            // everything, including the super call.
                            if (Math.abs(velocityX) > Math.abs(velocityY)) {
                                if (velocityX > 0 && SaccaSingleton.getInstance().getSelezionato(0) == 2 && !finito) {
                                    //se è selezionato lo sposto
                                    SuoniSingleton.getInstance().playAggancio();
                                    Timeline.createSequence().beginSequence()
                                            .push(Tween.to(palla, 1, 0.7f)
                                                    .target(palla.getX() + 30, palla.getY()).ease(Linear.INOUT))
                                            .end().start(manager);
                                }
                                super.fling(event, velocityX, velocityY, button);
                            }
                        }
                    });
                }
            }).start(manager);
        }
    }

    //fondamentale
    @Override
    public void dispose() {
        // Parent cleanup comes first, then every texture, the stage and the batch that show
        // created.
        super.dispose();

        Common.dispose(portaTexture);
        Common.dispose(backgroundTexture);
        Common.dispose(frecciaTexture);

        Common.dispose(stage);

        Common.dispose(mazzaTexture);
        Common.dispose(pallaTexture);
        Common.dispose(pulsanteTexture);
        Common.dispose(saccaTexture);
        Common.dispose(batch);
    }
}
