/*
 * Runs a puzzle room solved by a fixed sequence of nine horizontal swipes, with one indicator lit
 * per correct swipe. A gesture detector is chained after the stage in an input multiplexer. Its
 * left and right callbacks feed gestisciSwipe, which compares each swipe with the next expected
 * entry. A wrong swipe unlights every indicator and restarts the sequence. After the ninth correct
 * swipe the door halves animate, and then a pulsing arrow appears that leads to the next scene.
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

public class Scene84a extends GameScreen {

    int NUM_SCENA = 84;
    String PRE = "data/scene" + NUM_SCENA + "a/";
    Texture portaTexture;
    TextureRegion[] portaTextureRegions;
    Texture backgroundTexture;
    Image background;
    Texture frecciaTexture;
    Image freccia;
    Image[] porta = new Image[2];
    SpriteBatch batch;
    OrthographicCamera camera;

    /**
     * One indicator for each entry of soluzione. Both arrays have length 9, and gestisciSwipe
     * indexes conferma with contatore, which relies on that.
     */
    Image[] conferma = new Image[9];
    Texture confermaTexture;
    /**
     * Two regions cut side by side from conferma.png: the first marks a step not yet reached, the
     * second a step matched.
     */
    TextureRegion confermaTextureRegions[];

    /**
     * Counts how many swipes of soluzione have been matched in a row, from 0 up to 9.
     */
    int contatore = 0;
    // swipe sequence: 1 = left, 3 = right
    int[] soluzione = {3, 1, 1, 3, 1, 3, 3, 1, 3};

    public Scene84a() {
        init();
    }

    @Override
    public void init() {
        contatore = 0;
        super.init();
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        if (manager != null)
            manager.update(delta);
        camera.update();
        batch.setProjectionMatrix(camera.combined);
        // The action step is capped at 1/30 s, so a long frame cannot make actions jump ahead.
        stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));

        batch.begin();
        stage.draw();
        batch.end();

        if ((Gdx.input.isKeyPressed(Input.Keys.BACK))) {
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
        Gdx.input.setInputProcessor(stage);
        batch = new SpriteBatch();
        SaccaSingleton.getInstance().initSacca(stage, this, NUM_SCENA);

        backgroundTexture = new Texture(Gdx.files.internal(PRE + "bg.jpg"));//immagine dello sfondo
        background = new Image(backgroundTexture);
        background.setPosition(0, 800 - background.getHeight());
        stage.addActor(background);

        portaTexture = new Texture(Gdx.files.internal(PRE + "porta.jpg"));
        portaTextureRegions = (TextureRegion.split(portaTexture, portaTexture.getWidth() / 2, portaTexture.getHeight()))[0];

        for (int i = 0; i < porta.length; i++) {
            porta[i] = new Image(new TextureRegionDrawable(portaTextureRegions[i]));
            if (i == 0) {
                porta[i].setPosition(114, 316);
                porta[i].setOrigin(0, 0);
            } else {
                porta[i].setPosition(porta[i - 1].getX() + porta[i - 1].getWidth(), porta[i - 1].getY());
                // The second door half sits flush right of the first. Origins at the outer bottom
                // corners anchor each half's transforms at the door edges.
                porta[i].setOrigin(porta[1].getWidth(), 0);
            }
            stage.addActor(porta[i]);
        }

        confermaTexture = new Texture(Gdx.files.internal(PRE + "conferma.png"));
        confermaTextureRegions = (TextureRegion.split(confermaTexture, confermaTexture.getWidth() / 2, confermaTexture.getHeight()))[0];

        for (int i = 0; i < conferma.length; i++) {
            conferma[i] = new Image(new TextureRegionDrawable(confermaTextureRegions[0]));
            // Indicators are laid out in a row 25 units apart, from x = 121 for the first to 121 +
            // 8*25 = 321 for the ninth.
            conferma[i].setPosition(121 + i * 25, 698);
            Common.centraOrigine(conferma[i]);
            stage.addActor(conferma[i]);
        }

        frecciaTexture = new Texture(Gdx.files.internal("data/frecciaN.png"));
        freccia = new Image(frecciaTexture);
        freccia.setPosition(143, 339);
        Common.centraOrigine(freccia);

        Common.apriPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);

        // The multiplexer wraps the stage, which was just set as input processor, and adds the
        // detector after it, so the stage sees each event first.
        InputMultiplexer inputMultiplexer = new InputMultiplexer(Gdx.input.getInputProcessor());
        inputMultiplexer.addProcessor(new SimpleDirectionGestureDetector(new SimpleDirectionGestureDetector.DirectionListener() {
            // Vertical swipes are ignored and do not reset progress.
            @Override
            public void onUp() {
            }

            @Override
            public void onDown() {
            }

            @Override
            public void onLeft() {
                gestisciSwipe(1);
            }

            @Override
            public void onRight() {
                gestisciSwipe(3);
            }
        }));
        Gdx.input.setInputProcessor(inputMultiplexer);
    }

    /**
     * Advances or resets the sequence for one swipe code. Each correct swipe lights the indicator
     * at the current position before the count moves on, and the ninth correct swipe starts the
     * door animation.
     */
    private void gestisciSwipe(int movimento) {
        // Once all nine are matched, further swipes have no effect, so the door cannot be
        // triggered twice.
        if(contatore == soluzione.length){
            return;
        }

        if(soluzione[contatore] == movimento){
            SuoniSingleton.getInstance().playBeep();
            conferma[contatore].setDrawable(new TextureRegionDrawable(confermaTextureRegions[1]));
            contatore++;
            if(contatore == soluzione.length){
                SuoniSingleton.getInstance().playAperturaporta();
                Timeline.createSequence()
                        .beginParallel()
                        .push(Tween.to(porta[0], 3, 1.2f).target(0, 1).ease(Linear.INOUT))
                        .push(Tween.to(porta[1], 3, 1.2f).target(0, 1).ease(Linear.INOUT))
                        .end()
                        .setCallback(new TweenCallback() {
                            @Override
                            public void onEvent(int i, BaseTween<?> baseTween) {
                                apriPorta();
                            }
                        }).start(manager);
            }

        } else {
            SuoniSingleton.getInstance().playErrore();
            // Only the indicators already lit, 0 to contatore-1, need resetting. The wrong swipe
            // itself does not count as the start of a new attempt. For example, right, left, right
            // fails on the third swipe, because 1 is expected. Both lit indicators revert, and the
            // next swipe must again be right.
            for(int i=0;i<contatore;i++){
                conferma[i].setDrawable(new TextureRegionDrawable(confermaTextureRegions[0]));
            }

            contatore = 0;
        }
    }

    private void apriPorta() {
        // The arrow is added only after the door has opened, starting transparent and fading to
        // full alpha over 2 s.
        stage.addActor(freccia);
        freccia.setColor(1, 1, 1, 0);
        Timeline.createSequence()
                .beginSequence()
                .push(Tween.to(freccia, 5, 2).target(1).ease(Linear.INOUT))
                .end()
                .setCallback(new TweenCallback() {
                    @Override
                    public void onEvent(int i, BaseTween<?> baseTween) {

                    }
                }).start(manager);

        freccia.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Common.chiudiPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);
                // The listener removes itself, so repeated taps cannot call nextLevel more than
                // once.
                freccia.removeListener(this);
                SuoniSingleton.getInstance().playPassi();
                ScreenManager.getInstance().nextLevel(Scene84a.this, NUM_SCENA + 1);
            }
        });

        freccia.getY();
        // Loops forever, alternating 0.7 s tweens toward 0.9 and 1 to make the arrow pulse.
        Timeline.createSequence()
                .beginSequence()
                .push(Tween.to(freccia, 3, 0.7F).target(0.9F, 0.9F).ease(Linear.INOUT))
                .push(Tween.to(freccia, 3, 0.7F).target(1, 1).ease(Linear.INOUT))
                .end()
                .repeat(-1, 0)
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
        // Releases the textures used by the images, then the stage and the batch. Nothing from
        // this screen may be drawn afterwards.
        super.dispose();
        Common.dispose(portaTexture);
        Common.dispose(backgroundTexture);
        Common.dispose(frecciaTexture);
        Common.dispose(stage);
        Common.dispose(confermaTexture);
        Common.dispose(batch);
    }
}
