/*
 * Runs a 3x3 tile puzzle. Clicking a tile toggles it between hidden and shown, and clicking
 * pulsante checks the current pattern against the next row of soluzione. A match advances
 * contatore and slides the button up 50 units; a mismatch sends contatore and the button back to
 * the start. Once all four rows have been confirmed in order, the tiles animate, stop taking
 * touches and the door opens. apriPorta then shows the pulsing arrow to scene 80, while render
 * only advances the tween manager and the stage.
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

public class Scene79a extends GameScreen {
    OrthographicCamera camera;
    SpriteBatch batch;
    Texture backgroundTexture;
    Image background;

    Texture portaTexture;
    TextureRegion[] portaTextureRegions;
    Image[] porta;

    Texture frecciaTexture;
    Image freccia;

    Texture tastoTexture;
    /**
     * Nine tiles, indexed row by row from the top left; situazione holds their shown/hidden state,
     * which checkFinito compares.
     */
    Image[] tasti;
    boolean[] situazione;

    Texture pulsanteTexture;
    Image pulsante;

    int NUM_SCENA = 79;
    String PRE = "data/scene" + NUM_SCENA + "a/";

    /**
     * Each row of soluzione is a pattern that must be confirmed in order. contatore is the index
     * of the next row to confirm and equals soluzione.length once the puzzle is solved.
     */
    boolean[][] soluzione;
    int contatore;

    //default della scena
    float posX = 116, posY = 551;

    public Scene79a() {
        porta = new Image[2];

        tasti = new Image[9];
        situazione = new boolean[9];

        // sequenza di configurazioni da confermare in ordine
        soluzione = new boolean[][]{
                {true, false, false, true, false, false, true, true, true},
                {true, true, true, true, false, false, false, false, false},
                {true, true, true, true, false, false, true, false, false},
                {true, true, true, false, false, true, false, false, true}
        };
        contatore = 0;

        init();
    }

    @Override
    public void init() {
        // Resets progress, so a reused screen and the button height computed in show both start at
        // the first pattern.
        contatore = 0;
        super.init();
    }

    boolean animazioneFinita = true;

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        // Without this update, no tween here moves and checkFinito is never reached, because it
        // runs from a tween callback.
        if (manager != null)
            manager.update(delta);

        camera.update();
        batch.setProjectionMatrix(camera.combined);

        stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
        batch.begin();
        stage.draw();
        batch.end();

        if (Gdx.input.isKeyPressed(Input.Keys.BACK))
            ScreenManager.getInstance().nextLevel(this, -1);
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

        backgroundTexture = new Texture(Gdx.files.internal(PRE + "bg.jpg"));
        background = new Image(backgroundTexture);
        background.setPosition(0, 800 - background.getHeight());
        stage.addActor(background);

        portaTexture = new Texture(Gdx.files.internal(PRE + "porta.jpg"));
        portaTextureRegions = TextureRegion.split(portaTexture, portaTexture.getWidth() / 2, portaTexture.getHeight())[0];
        for (int i = 0; i < porta.length; i++) {
            porta[i] = new Image(new TextureRegionDrawable(portaTextureRegions[i]));
            if (i == 0) {
                porta[i].setPosition(114, 316);
                porta[i].setOrigin(0, 0);
            } else {
                porta[i].setPosition(porta[i - 1].getX() + porta[i - 1].getWidth(), porta[i - 1].getY());
                porta[i].setOrigin(porta[1].getWidth(), 0);
            }
            stage.addActor(porta[i]);
        }

        pulsanteTexture = new Texture(Gdx.files.internal(PRE + "pulsanteGiu.png"));
        pulsante = new Image(pulsanteTexture);
        // The button's height shows progress: 300 plus 50 per confirmed pattern, so 300 at the
        // start and 500 when all four are done.
        pulsante.setPosition(0, 300 + contatore * 50);
        stage.addActor(pulsante);
        pulsante.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                SuoniSingleton.getInstance().playClick1();
                // Once the puzzle is solved, a click only plays the sound.
                if (contatore < soluzione.length) {
                    Timeline.createSequence().beginSequence()
                            .push(Tween.to(pulsante, 3, 0.2f).target(0.95f, 0.95f).ease(Linear.INOUT))
                            .push(Tween.to(pulsante, 3, 0.2f).target(1, 1).ease(Linear.INOUT))
                            .end().setCallback(new TweenCallback() {
                        @Override
                        public void onEvent(int i, BaseTween<?> baseTween) {
                            // Checked again because another click's callback may have solved the
                            // puzzle during this 0.4 s press animation. Each pending callback runs
                            // its own check, so two quick clicks test the same tiles against two
                            // successive rows.
                            if (contatore < soluzione.length)
                                checkFinito();
                        }
                    }).start(manager);
                }
            }
        });

        tastoTexture = new Texture(Gdx.files.internal(PRE + "blocco.jpg"));
        float dimX = 84, dimY = 116;
        for (int i = 0; i < tasti.length; i++) {
            final int indice = i;
            situazione[i] = false;
            // Maps the index to the 3x3 grid. For example, i = 5 gives column 2 and row 1, placed
            // at (116 + 2 * 84, 551 - 116) = (284, 435); rows run downward.
            int x = i % 3, y = i / 3;

            tasti[i] = new Image(tastoTexture);
            // Tiles start hidden, which matches situazione being false.
            Common.setOpacity(tasti[indice], 0);
            tasti[i].setPosition(posX + x * dimX, posY - y * dimY);
            stage.addActor(tasti[i]);

            Common.centraOrigine(tasti[i]);

            tasti[i].addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    SuoniSingleton.getInstance().playClick2();
                    // The toggle keeps opacity in step with situazione: true shows the tile and
                    // false hides it.
                    situazione[indice] = !situazione[indice];
                    if (!situazione[indice])
                        Common.setOpacity(tasti[indice], 0);
                    else
                        Common.setOpacity(tasti[indice], 1);
                }
            });
        }

        frecciaTexture = new Texture(Gdx.files.internal("data/frecciaN.png"));
        freccia = new Image(frecciaTexture);
        freccia.setPosition(143, 339);
        Common.centraOrigine(freccia);

        Common.apriPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);
    }

    /**
     * Compares each tile with soluzione[contatore], so contatore must be below soluzione.length;
     * the click handler and its callback both check this before calling.
     */
    public void checkFinito() {
        boolean finito = true;

        for (int i = 0; i < situazione.length; i++)
            if (situazione[i] != soluzione[contatore][i])
                finito = false;

        // A single mismatch sends progress back to the first pattern rather than one step back.
        if (finito)
            contatore++;
        else
            contatore = 0;

        //particolare animazione
        Timeline.createSequence().beginSequence()
                .push(Tween.to(pulsante, 1, 1.5f).target(0, 300 + contatore * 50).ease(Linear.INOUT))
                .end().setCallback(new TweenCallback() {
            @Override
            public void onEvent(int i, BaseTween<?> baseTween) {

            }
        }).start(manager);

        if (contatore == soluzione.length) {
            SuoniSingleton.getInstance().playCampanelle();
            //tasti che si ridimensionano
            Timeline t = Timeline.createSequence().beginParallel();
            for (int i = 0; i < tasti.length; i++) {
                t.push(Tween.to(tasti[i], 3, 2).target(15, 15).ease(Linear.INOUT));
                t.push(Tween.to(tasti[i], 5, 2).target(0f).ease(Linear.INOUT));
                // Tiles stop taking touches at once, before the 2 s animation, so the final
                // pattern can no longer be toggled.
                tasti[i].setTouchable(Touchable.disabled);
            }
            // The door tweens wait for the tile animation to end, and apriPorta waits for the 1.2
            // s door tweens.
            t.end().setCallback(new TweenCallback() {
                @Override
                public void onEvent(int type, BaseTween<?> source) {
                    SuoniSingleton.getInstance().playAperturaporta();
                    Timeline.createSequence().beginParallel()
                            .push(Tween.to(porta[0], 3, 1.2f).target(0, 1).ease(Linear.INOUT))
                            .push(Tween.to(porta[1], 3, 1.2f).target(0, 1).ease(Linear.INOUT))
                            .end().setCallback(new TweenCallback() {
                        @Override
                        public void onEvent(int type, BaseTween<?> source) {
                            apriPorta();
                        }
                    }).start(manager);
                }
            }).start(manager);
        }
    }

    /**
     * Called only after the door tweens end. It adds the arrow, fades it in, makes a tap on it
     * move to scene 80, and starts an endless pulse.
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
                ScreenManager.getInstance().nextLevel(Scene79a.this, NUM_SCENA + 1);
            }
        });

        freccia.getY();
        // Two 0.7 s tweens, to 0.9 and back to 1, looped with no delay by repeat(-1, 0).
        Timeline.createSequence().beginSequence()
                .push(Tween.to(freccia, 3, 0.7f).target(0.9f, 0.9f).ease(Linear.INOUT))
                .push(Tween.to(freccia, 3, 0.7f).target(1, 1).ease(Linear.INOUT))
                .end().repeat(-1, 0).start(manager);
    }

    @Override
    public void hide() {
    }

//--------------------------------------------------------------------------------------------------------


    @Override
    public void pause() {
    }

    @Override
    public void resume() {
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

        Common.dispose(tastoTexture);
        Common.dispose(pulsanteTexture);
        Common.dispose(batch);
    }
}
