/*
 * Runs an accelerometer-driven scene. Each frame, render draws the stage and then, while
 * decodificaMovimento reports BASSO, lowers the corda image one unit at a time until it reaches
 * maxCordaY, which hooks the key. Any other reading raises the corda back toward minCordaY with
 * the hooked key trailing 25 units below, and reaching the top sets fineAggancio. Only after that
 * does a click on the key hand it to SaccaSingleton slot 0; with slot 0 in state 2, clicking a
 * door leaf runs the door tweens and apriPorta shows a pulsing freccia whose click moves on to
 * scene NUM_SCENA + 1. show builds every actor and must run before render, which reads camera,
 * batch, corda and key.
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
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import the.floor.escape.common.Common;
import the.floor.escape.common.SaccaSingleton;
import the.floor.escape.common.SuoniSingleton;

/**
 * Uses the inherited stage and manager fields; chiaveAgganciata and fineAggancio carry progress
 * from frame to frame.
 */
public class Scene27a extends GameScreen {

    SpriteBatch batch;
    OrthographicCamera camera;
    Texture backgroundTexture;
    Image background;

    // input accellerometro
    int NUM_SCENA = 27, SINISTRA = 0, CENTRO = 1, DESTRA = 2, BASSO = 4, NIENTE = 5;
    /**
     * Tolerance passed with every axis check in decodificaMovimento.
     */
    float tolleranza = 2f;

    Texture frecciaTexture;
    Image freccia;

    Texture cordaTexture;
    Image corda;
    /**
     * Vertical bounds for corda: it starts at 749 (minCordaY) and can go down to 207 (maxCordaY).
     * minCordaY is the larger value, so render lowers while y > maxCordaY and raises while y <
     * minCordaY.
     */
    float minCordaY = 749f, maxCordaY = 207f;

    Texture keyTexture;
    Image key;

    /**
     * Field initializers run in declaration order, so NUM_SCENA is already set and this resolves
     * to data/scene27a/.
     */
    String PRE = "data/scene" + NUM_SCENA + "a/";

    //porta
    Texture portaTexture;
    /**
     * The two halves of porta.jpg, filled in show and also passed to Common.apriPortaInizale and
     * chiudiPortaInizale.
     */
    TextureRegion[] portaTextureRegions;
    Image[] porta = new Image[2];

    /**
     * chiaveAgganciata turns true when corda reaches its lowest point. fineAggancio turns true
     * when corda then gets back to the top with the key attached. During play both only move from
     * false to true.
     */
    boolean chiaveAgganciata = false, fineAggancio = false;

    public Scene27a() {
        super();
        init();
    }

    @Override
    public void init() {
        // Clears both flags, so a new instance starts with the key unhooked and ignoring clicks.
        super.init();
        chiaveAgganciata = false;
        fineAggancio = false;
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        if (manager != null) {
            // The manager drives every Timeline started in this class; while it is null those
            // tweens simply do not advance.
            manager.update(delta);
        }
        camera.update();

        batch.setProjectionMatrix(camera.combined);

        // Caps the actor step at 1/30 s: a 0.1 s stall advances actions by only about 0.033 s.
        stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
        batch.begin();
        stage.draw();
        batch.end();

        // Tilt handling runs after drawing, so position changes show on the next frame. Corda
        // moves one unit per rendered frame, not per second: going from 749 to 207 takes 542 BASSO
        // frames.
        if (decodificaMovimento() == BASSO && !fineAggancio) {
            if (corda.getY() > maxCordaY) {
                corda.setY(corda.getY() - 1);
                if (chiaveAgganciata) {
                    // Only a hooked key follows, 25 units below corda.
                    key.setY(corda.getY() - 25);
                }
            } else {
                // Hooking happens once, at the bottom; the flag keeps the sound from replaying on
                // every frame the tilt is held.
                if (!chiaveAgganciata) {
                    SuoniSingleton.getInstance().playAggancio();
                    chiaveAgganciata = true;
                }
            }
        } else {
            // Any reading other than BASSO, NIENTE included, lets corda rise again, so the tilt
            // must be held all the way down.
            if (!fineAggancio) {
                if (corda.getY() < minCordaY) {
                    corda.setY(corda.getY() + 1);
                } else {
                    // At the top, corda only ends the sequence if the key is attached; otherwise
                    // it just rests at 749.
                    if (chiaveAgganciata) {
                        SuoniSingleton.getInstance().playAggancio();
                        fineAggancio = true;
                    }
                }
                if (chiaveAgganciata) {
                    // For example, corda at 500 puts the key at 475. On the frame fineAggancio is
                    // set, this still runs, leaving the key at 724; later frames skip the whole
                    // block.
                    key.setY(corda.getY() - 25);
                }
            }
        }
        if (Gdx.input.isKeyPressed(Input.Keys.BACK)) {
            // Polled every frame, so holding Back keeps calling nextLevel with -1.
            ScreenManager.getInstance().nextLevel(this, -1);
        }
    }

    @Override
    public void resize(int width, int height) {
    }

    @Override
    public void show() {

        camera = new OrthographicCamera();
        // The camera and StretchViewport both use a 480×800 world, so every position below is in
        // that space whatever the screen size.
        camera.setToOrtho(false, 480, 800);

        stage = new Stage(new StretchViewport(480, 800));
        // The stage is the only input processor here; the door, key and freccia listeners all
        // receive touches through it.
        Gdx.input.setInputProcessor(stage);
        batch = new SpriteBatch();

        // Sets up SaccaSingleton for this stage before any listener calls getSelezionato.
        SaccaSingleton.getInstance().initSacca(stage, this, NUM_SCENA);

        backgroundTexture = new Texture(Gdx.files.internal(PRE + "bg.jpg"));

        background = new Image(backgroundTexture);
        // Aligns the background's top edge with the top of the 800-unit world.
        background.setPosition(0, 800 - background.getHeight());
        stage.addActor(background);

        portaTexture = new Texture(Gdx.files.internal(PRE + "porta.jpg"));

        // Splits the texture into one row of two equal columns; [0] takes that row, so index 0 is
        // the left half and 1 the right.
        portaTextureRegions = TextureRegion.split(
                portaTexture,
                portaTexture.getWidth() / 2,
                portaTexture.getHeight())[0];

        for (int i = 0; i < porta.length; i++) {

            porta[i] = new Image(new TextureRegionDrawable(portaTextureRegions[i]));

            if (i == 0) {
                porta[i].setPosition(119, 327);
                porta[i].setOrigin(0, 0);

            } else {
                // The right leaf sits flush against the left one. Each origin is on the leaf's
                // outer edge (0 for the left, its width for the right), so scaling or rotation
                // about the origin works from the outer sides.
                porta[i].setPosition(porta[i - 1].getX() + porta[i - 1].getWidth(), porta[i - 1].getY());
                porta[i].setOrigin(porta[1].getWidth(), 0);

            }

            stage.addActor(porta[i]);

            // Each leaf has its own listener, but either one opens both.
            porta[i].addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Acts only when slot 0 reports state 2; any other state ignores the click.
                    if (SaccaSingleton.getInstance().getSelezionato(0) == 2) {
                        // Both leaves are disabled, and both leaves animate.
                        porta[0].setTouchable(Touchable.disabled);
                        porta[1].setTouchable(Touchable.disabled);

                        SuoniSingleton.getInstance().playAperturaporta();

                        // Both leaves tween on type 3 toward (0, 1) in parallel over 1.2 s. The
                        // callback fires once the group completes, so apriPorta waits for the door
                        // animation.
                        Timeline.createSequence().beginParallel()
                                .push(Tween.to(porta[0], 3, 1.2f).target(0, 1).ease(Linear.INOUT))
                                .push(Tween.to(porta[1], 3, 1.2f).target(0, 1).ease(Linear.INOUT))
                                .end().setCallback(new TweenCallback() {
                            @Override
                            public void onEvent(int arg, BaseTween<?> baseTween) {
                                apriPorta();
                            }
                        }).
                                start(manager);
                    }
                }
            });
        }

        cordaTexture = new Texture(Gdx.files.internal(PRE + "corda.png"));
        corda = new Image(cordaTexture);
        // Starts at minCordaY, so render leaves it at rest until a BASSO reading.
        corda.setPosition(30, 749);
        Common.centraOrigine(corda);
        stage.addActor(corda);

        keyTexture = new Texture(Gdx.files.internal(PRE + "key.png"));
        key = new Image(keyTexture);
        // The key stays at 185 until it is hooked; after that render keeps it 25 below corda.
        key.setPosition(21, 185);
        Common.centraOrigine(key);
        stage.addActor(key);
        key.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Clicks are ignored until corda has brought the key back to the top.
                if (fineAggancio) {
                    SuoniSingleton.getInstance().playClickmetallico2();
                    // Branches on slot 0's state: 0 stores the key, 1 selects it, 2 deselects it;
                    // any other value does nothing.
                    if (SaccaSingleton.getInstance().getSelezionato(0) == 0) {
                        SaccaSingleton.getInstance().inserisciOggetto(0, key);
                    } else if (SaccaSingleton.getInstance().getSelezionato(0) == 1) {
                        SaccaSingleton.getInstance().selezionaOggetto(0);
                    } else if (SaccaSingleton.getInstance().getSelezionato(0) == 2) {
                        SaccaSingleton.getInstance().deselezionaOggetto(0);
                    }
                }
            }
        });

        // Loaded from the shared data folder, not PRE. It is created here but added to the stage
        // only by apriPorta.
        frecciaTexture = new Texture(Gdx.files.internal("data/" + "freccia.png"));
        freccia = new Image(frecciaTexture);
        freccia.setPosition(201, 417);
        Common.centraOrigine(freccia);

        // Runs after the door leaves and their regions exist, since it is given
        // portaTextureRegions.
        Common.apriPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);
    }

    /**
     * Called only from the door Timeline callback. Fades freccia in from alpha 0 to 1 over 2 s on
     * tween type 5, attaches the exit listener, then starts an endless pulse. The pulse runs 0.7 s
     * each way between (0.9, 0.9) and (1, 1) on type 3.
     */
    private void apriPorta() {
        //animazioni finale

        stage.addActor(freccia);
        freccia.setColor(1, 1, 1, 0);

        Timeline.createSequence()
                .beginSequence()
                .push(Tween.to(freccia, 5, 2f).target(1).ease(Linear.INOUT))
                .end()
                .setCallback(new TweenCallback() {
                    @Override
                    public void onEvent(int arg, BaseTween<?> baseTween) {
                    }
                }).start(manager);
        freccia.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Common.chiudiPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);
                // The listener removes itself so later taps cannot call nextLevel again.
                freccia.removeListener(this);
                SuoniSingleton.getInstance().playPassi();
                ScreenManager.getInstance().nextLevel(Scene27a.this,NUM_SCENA+1);
            }
        });

        float y = freccia.getY();
        // repeat(-1, 0) loops the pulse with no delay for as long as the manager is updated.
        Timeline.createSequence()
                .beginSequence()
                .push(Tween.to(freccia, 3, 0.7f).target(0.9f,
                        0.9f).ease(Linear.INOUT))
                .push(Tween.to(freccia, 3, 0.7f).target(1,
                        1).ease(Linear.INOUT))
                .end().repeat(-1, 0).start(manager);
    }

    /**
     * Maps the accelerometer reading to a direction constant by checking pairs in order; the first
     * match wins. The pairs are (-10, 0) SINISTRA, (0, 10) CENTRO, (10, 0) DESTRA and (0, -10)
     * BASSO, each compared with tolleranza through Common.inRange; if none matches, the result is
     * NIENTE.
     */
    private int decodificaMovimento() {
        int res;
        float x = Common.getAccelerometerX(), y = Common.getAccelerometerY();

        if (Common.inRange(-10, x, tolleranza) && Common.inRange(0, y, tolleranza)) {
            res = SINISTRA;
        } else if (Common.inRange(0, x, tolleranza) && Common.inRange(10, y, tolleranza)) {
            res = CENTRO;
        } else if (Common.inRange(10, x, tolleranza) && Common.inRange(0, y, tolleranza)) {
            res = DESTRA;
        } else if (Common.inRange(0, x, tolleranza) && Common.inRange(-10, y, tolleranza)) {
            res = BASSO;
        } else {
            res = NIENTE;
        }
        return res;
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
        // After the base cleanup, releases the textures, stage and batch that show created.
        super.dispose();
        Common.dispose(portaTexture);
        Common.dispose(backgroundTexture);
        Common.dispose(frecciaTexture);
        Common.dispose(stage);
        Common.dispose(keyTexture);
        Common.dispose(cordaTexture);
        Common.dispose(batch);
    }
}
