/*
 * Runs a two-stage puzzle. While SaccaSingleton slot 0 is in state 2, each swipe in any direction
 * plays a sound and fades the edera image by a tenth. Swipes are caught by a
 * SimpleDirectionGestureDetector chained after the stage, and the tenth removes edera and sets
 * fineEdera. After that, lamp clicks bounce the lamps and are checked against the 11-step
 * soluzione, where 0 is the left lamp and 1 the right; a wrong click resets progress. Completing
 * the pattern opens the door leaves, and apriPorta shows the freccia leading to scene NUM_SCENA +
 * 1.
 */
package the.floor.escape.scene;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.equations.Linear;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import the.floor.escape.common.Common;
import the.floor.escape.common.SaccaSingleton;
import the.floor.escape.common.SimpleDirectionGestureDetector;
import the.floor.escape.common.SuoniSingleton;

/**
 * Uses the inherited stage and manager fields; sequenza, contatoreSwipe and fineEdera carry puzzle
 * progress between input events.
 */
public class Scene28a extends GameScreen {

    SpriteBatch batch;
    OrthographicCamera camera;
    Texture backgroundTexture;
    Image background;

    Texture frecciaTexture;
    Image freccia;

    int NUM_SCENA = 28;
    /**
     * NUM_SCENA is initialized first, so this resolves to data/scene28a/.
     */
    String PRE = "data/scene" + NUM_SCENA + "a/";

    //porta
    Texture portaTexture;
    TextureRegion[] portaTextureRegions;
    Image[] porta = new Image[2];

    Image coltello;
    Texture coltelloTexture;

    Image edera;
    Texture ederaTexture;
    /**
     * Swipes left before edera is removed; edera's alpha is set to contatoreSwipe * 0.1.
     */
    int contatoreSwipe = 10;

    Texture lampTexture;
    Image lamp[] = new Image[2];
    /**
     * Rest positions of the two lamps; every bounce returns a lamp to exactly these coordinates.
     */
    float[] xLamp = {38, 387};
    float[] yLamp = {695, 695};

    int sequenza = 0;
    /**
     * Required click order, one lamp index per step. sequenza counts how many leading entries have
     * been matched so far.
     */
    int[] soluzione = {1, 1, 1, 0, 0, 0, 1, 1, 0, 0, 1};
        
    /**
     * Set when the tenth swipe removes edera; until then the lamps ignore clicks.
     */
    boolean fineEdera = false;
            

    public Scene28a() {
        super();
        init();
    }

    @Override
    public void init() {
        // Resets progress, so a new instance starts with edera intact, no matched steps and ten
        // swipes to go.
        super.init();
        fineEdera = false;
        sequenza = 0;
        contatoreSwipe = 10;
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        if (manager != null) {
            manager.update(delta);
        }
        camera.update();

        batch.setProjectionMatrix(camera.combined);

        // Clamps the actor step to 1/30 s, so a long frame does not push actions far ahead.
        stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1f / 30f));
        batch.begin();
        stage.draw();
        batch.end();


        // Polled every frame while held, calling nextLevel with -1.
        if (Gdx.input.isKeyPressed(Input.Keys.BACK)) {
            ScreenManager.getInstance().nextLevel(this, -1);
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
        // Replaced at the end of show by a multiplexer that wraps this stage.
        Gdx.input.setInputProcessor(stage);
        batch = new SpriteBatch();

        SaccaSingleton.getInstance().initSacca(stage, this, NUM_SCENA);

        backgroundTexture = new Texture(Gdx.files.internal(PRE + "bg.jpg"));

        background = new Image(backgroundTexture);
        background.setPosition(0, 800 - background.getHeight());
        stage.addActor(background);

        portaTexture = new Texture(Gdx.files.internal(PRE + "porta.jpg"));

        // One row of two equal columns; index 0 is the left leaf's region and 1 the right's.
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
                // The right leaf sits flush against the left one, with its origin on its outer
                // edge.
                porta[i].setPosition(porta[i - 1].getX() + porta[i - 1].getWidth(), porta[i - 1].getY());
                porta[i].setOrigin(porta[1].getWidth(), 0);
            }

            // The leaves get no listener here; they open only when the lamp pattern completes.
            stage.addActor(porta[i]);
        }

        ederaTexture = new Texture(Gdx.files.internal(PRE + "edera.png"));
        edera = new Image(ederaTexture);
        edera.setPosition(90, 368);
        Common.centraOrigine(edera);
        // Added after the leaves, so it draws over them.
        stage.addActor(edera);

        coltelloTexture = new Texture(Gdx.files.internal(PRE + "coltello.png"));
        coltello = new Image(coltelloTexture);
        coltello.setPosition(27, 187);
        Common.centraOrigine(coltello);
        stage.addActor(coltello);
        // Each click plays the sound, then branches on slot 0's state: 0 inserts the coltello, 1
        // selects it, 2 deselects it.
        coltello.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                SuoniSingleton.getInstance().playClickmetallico2();
                if (SaccaSingleton.getInstance().getSelezionato(0) == 0) {
                    SaccaSingleton.getInstance().inserisciOggetto(0, coltello);
                } else if (SaccaSingleton.getInstance().getSelezionato(0) == 1) {
                    SaccaSingleton.getInstance().selezionaOggetto(0);
                } else if (SaccaSingleton.getInstance().getSelezionato(0) == 2) {
                    SaccaSingleton.getInstance().deselezionaOggetto(0);
                }
            }
        });

        lampTexture = new Texture(Gdx.files.internal(PRE + "lamp.png"));

        for (int i = 0; i < lamp.length; i++) {

            // Captured per iteration, so each listener compares its own index with soluzione and
            // tweens its own lamp.
            final int indice = i;

            lamp[i] = new Image(lampTexture);
            lamp[i].setPosition(xLamp[i], yLamp[i]);
            Common.centraOrigine(lamp[i]);
            stage.addActor(lamp[i]);

            lamp[i].addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if (fineEdera) {
                        SuoniSingleton.getInstance().playRuota2();  
                            // The lamp dips 20 units and comes back, 0.7 s each way on tween type
                            // 1, whether or not the click is correct.
                            Timeline.createSequence().beginSequence().
                                    push(Tween.to(lamp[indice], 1, 0.7f).target(xLamp[indice], yLamp[indice] - 20).ease(Linear.INOUT)).
                                    push(Tween.to(lamp[indice], 1, 0.7f).target(xLamp[indice], yLamp[indice]).ease(Linear.INOUT)).
                                    end().
                                    start(manager);
                        // The bounds check keeps soluzione[sequenza] from being read past its end.
                        // Clicking the right lamp three times gives sequenza 3; a fourth right
                        // click resets it, because soluzione[3] is 0.
                        if(sequenza<soluzione.length && soluzione[sequenza] == indice){
                            sequenza++;
                            // Only the click that completes step 11 starts the door animation.
                            if(sequenza==soluzione.length){
                                SuoniSingleton.getInstance().playAperturaporta();
                            // Both leaves tween in parallel over 1.2 s; the callback runs
                            // apriPorta once the group completes.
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
                        }else{
                            // A wrong click restarts the pattern and does not count as step one,
                            // even if it matches soluzione[0].
                            sequenza=0;
                        }
                    }
                }
            });
        }

        frecciaTexture = new Texture(Gdx.files.internal("data/" + "freccia.png"));
        freccia = new Image(frecciaTexture);
        freccia.setPosition(201, 417);
        Common.centraOrigine(freccia);

        // Runs after the leaves and their regions exist, since it is given portaTextureRegions.
        Common.apriPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);

        // The stage stays first, then the gesture detector. InputMultiplexer hands each event to
        // its processors in order until one handles it, so stage actors see touches before swipes
        // are read.
        InputMultiplexer inputMultiplexer = new InputMultiplexer(Gdx.input.getInputProcessor());
        // All four directions call the same handler, so the direction of a swipe does not matter.
        inputMultiplexer.addProcessor(new SimpleDirectionGestureDetector(new SimpleDirectionGestureDetector.DirectionListener() {
            @Override
            public void onUp() {
                gestisciSwipe();
            }

            @Override
            public void onRight() {
                gestisciSwipe();
            }

            @Override
            public void onLeft() {
                gestisciSwipe();
            }

            @Override
            public void onDown() {
                gestisciSwipe();
            }
        }));
        // Replaces the stage-only processor set earlier in show.
        Gdx.input.setInputProcessor(inputMultiplexer);
    }

    /**
     * Counts a swipe only while slot 0 is in state 2. From 10, three swipes leave 7 and alpha 0.7;
     * the tenth reaches 0, which removes edera and sets fineEdera instead of changing alpha.
     */
    private void gestisciSwipe() {
        if (SaccaSingleton.getInstance().getSelezionato(0) == 2) {
            SuoniSingleton.getInstance().playTaglio();
            contatoreSwipe--;

            if (contatoreSwipe == 0) {
                edera.remove();
                fineEdera = true;
            } else {
                edera.setColor(1,1,1,contatoreSwipe * 0.1f);
            }
        }
    }

    /**
     * Called only after the door tweens complete. Fades freccia in over 2 s on tween type 5,
     * attaches the exit listener and starts the endless pulse.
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
                // The listener detaches itself so later taps cannot call nextLevel again.
                freccia.removeListener(this);
                SuoniSingleton.getInstance().playPassi();
                ScreenManager.getInstance().nextLevel(Scene28a.this,NUM_SCENA+1);
            }
        });

        float y = freccia.getY();
        // Loops the 0.7 s shrink-and-restore with no delay for as long as the manager is updated.
        Timeline.createSequence()
                .beginSequence()
                .push(Tween.to(freccia, 3, 0.7f).target(0.9f,
                        0.9f).ease(Linear.INOUT))
                .push(Tween.to(freccia, 3, 0.7f).target(1,
                        1).ease(Linear.INOUT))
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
        // After the base cleanup, releases each texture, the stage and the batch that show
        // created.
        super.dispose();

        Common.dispose(portaTexture);
        Common.dispose(backgroundTexture);
        Common.dispose(frecciaTexture);
        Common.dispose(stage);

        Common.dispose(ederaTexture);
        Common.dispose(coltelloTexture);
        Common.dispose(lampTexture);
        Common.dispose(batch);
    }
}
