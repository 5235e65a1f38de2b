/*
 * Runs a puzzle room with four cages, one button and a number label. A repeating timer picks a
 * random cage index every second and shows it, one-based, on the label. Each press of the button
 * advances that cage's step, moves the cage down to match, then checks all four steps against the
 * solution. When they match, the timer is released, the button is disabled and faded, the door
 * halves animate, and a pulsing arrow appears. Tapping the arrow leads to the next scene; the back
 * key leaves with -1.
 */
package the.floor.escape.scene;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.equations.Linear;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import java.util.Random;

import the.floor.escape.common.Common;
import the.floor.escape.common.FontManager;
import the.floor.escape.common.SaccaSingleton;
import the.floor.escape.common.SuoniSingleton;

public class Scene83a extends GameScreen {

    /**
     * NUM_SCENA also builds the asset folder PRE ("data/scene83a/"), and NUM_SCENA + 1 is the
     * level opened when the arrow is tapped.
     */
    int NUM_SCENA = 83;
    String PRE = "data/scene" + NUM_SCENA + "a/";
    Texture portaTexture;
    TextureRegion[] portaTextureRegions;
    Texture pulsanteTexture;
    Image pulsante;
    Texture backgroundTexture;
    Image background;
    Texture frecciaTexture;
    Image freccia;
    Texture gabbiaTexture;
    Image[] porta = new Image[2];
    SpriteBatch batch;
    OrthographicCamera camera;
    Label numero;
    Timer timer;

    Image[] gabbia = new Image[4];

    /**
     * Resting positions of the four cages, left to right, 117 units apart. yGabbia is the top of
     * their travel, and each step of stato moves a cage 30 units lower.
     */
    float xGabbia[] = {34, 151, 268, 385};
    float yGabbia[] = {715, 715, 715, 715};
    /**
     * stato holds each cage's step, always kept in 0–3 by the modulo in the button listener. The
     * puzzle is solved only when every entry equals the matching entry of soluzione, so the first
     * cage needs three presses, the second one, the third two and the fourth none or four.
     */
    int stato[] = new int[4];
    int soluzione[] = {3,1,2,0};
    /**
     * Index of the cage the button acts on. Only the timer task changes it, to a value in 0–3.
     */
    int iterazione = 0;

    public Scene83a() {
        init();
    }

    public void init() {
        // Any timer left from a previous showing is passed to Common.dispose before the index is
        // reset to 0.
        Common.dispose(timer);
        iterazione = 0;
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
        // Caps the action step at 1/30 s, so one long frame cannot make actions jump far ahead.
        stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));

        batch.begin();
        stage.draw();
        batch.end();

        if ((Gdx.input.isKeyPressed(Input.Keys.BACK))) {
            // The timer is released before leaving, as on the solved path.
            Common.dispose(timer);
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
        // split returns a grid of regions, and row 0 holds the left and right halves of porta.jpg.
        portaTextureRegions = (TextureRegion.split(portaTexture, portaTexture.getWidth() / 2, portaTexture.getHeight()))[0];

        for (int i = 0; i < porta.length; i++) {
            porta[i] = new Image(new TextureRegionDrawable(portaTextureRegions[i]));
            if (i == 0) {
                porta[i].setPosition(114, 316);
                porta[i].setOrigin(0, 0);
            } else {
                // The second half sits flush against the right edge of the first. Its origin is
                // its bottom-right corner, while the first half's origin is its bottom-left, so
                // transforms on each half are anchored at the door's outer edges.
                porta[i].setPosition(porta[i - 1].getX() + porta[i - 1].getWidth(), porta[i - 1].getY());
                porta[i].setOrigin(porta[1].getWidth(), 0);
            }
            stage.addActor(porta[i]);
        }

        pulsanteTexture = new Texture(Gdx.files.internal(PRE + "pulsante.png"));
        pulsante = new Image(pulsanteTexture);
        pulsante.setPosition(-2, 459);
        stage.addActor(pulsante);
        pulsante.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                SuoniSingleton.getInstance().playRuota();
                // The step wraps around. At stato 3, a press gives (3+1)%4 = 0 and the cage goes
                // back up to 715. At stato 1, a press gives 2 and the target y is 715 - 2*30 =
                // 655.
                stato[iterazione] = (stato[iterazione]+1)%4;
                Timeline.createSequence()
                        .beginSequence()
                        .push(Tween.to(gabbia[iterazione], 1, 2.0f).target(xGabbia[iterazione], yGabbia[iterazione]-stato[iterazione] * 30).ease(Linear.INOUT))
                        .end().start(manager);
                // The check runs straight after stato changes, so the solution is recognised
                // before the cage tween finishes.
                checkFinito();
                return super.touchDown(event, x, y, pointer, button);
            }
        });

        gabbiaTexture = new Texture(Gdx.files.internal(PRE + "lamp2.png"));
        for (int i = 0; i < gabbia.length; i++) {
            gabbia[i] = new Image(gabbiaTexture);
            gabbia[i].setPosition(xGabbia[i], yGabbia[i]);
            Common.centraOrigine(gabbia[i]);
            stage.addActor(gabbia[i]);
            // Every showing starts with all steps at 0, which matches the cages placed at their
            // top positions above.
            stato[i]=0;
        }

        // every second the button switches to a random cage
        timer = new Timer();
        // The first run has no delay, then the task repeats every second. nextInt(4) can pick the
        // same cage twice in a row, and the label shows the index plus one, so 0 is shown as 1.
        timer.scheduleTask(new Timer.Task() {
            @Override
            public void run() {
                iterazione = new Random().nextInt(4);
                numero.setText(""+(iterazione+1));
            }
        },0, 1f, 999999);
        timer.start();

        frecciaTexture = new Texture(Gdx.files.internal("data/frecciaN.png"));
        freccia = new Image(frecciaTexture);
        freccia.setPosition(143, 339);
        Common.centraOrigine(freccia);

        Label.LabelStyle labelStyle = new Label.LabelStyle(FontManager.getInstance().getBig(), Color.WHITE);
        // Until the timer task first runs, the label holds the raw value of iterazione, 0 after
        // init.
        numero = new Label("" + iterazione, labelStyle);
        numero.setPosition(21, 466);
        stage.addActor(numero);
        Common.centraOrigine(numero);
        // The label does not take touches, so it never consumes taps meant for actors beneath it.
        numero.setTouchable(Touchable.disabled);

        Common.apriPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);
    }

    /**
     * Compares each of the four steps with soluzione, then triggers the opening once they all
     * match.
     */
    private void checkFinito() {
        boolean finito = true;
        for(int i=0;i<stato.length;i++){
            if(stato[i]!=soluzione[i]){
                finito=false;
            }
        }

        if(finito){
            Common.dispose(timer);
            // Disabling the button stops further presses from changing stato, or from starting new
            // checks, after the puzzle is solved.
            pulsante.setTouchable(Touchable.disabled);
            Common.dispose(timer);
            numero.setVisible(false);
            SuoniSingleton.getInstance().playAperturaporta();
            // Both door halves and the button are tweened in parallel over 1.2 s. The callback
            // fires once the whole timeline ends, and only then is the arrow shown.
            Timeline.createSequence()
                    .beginParallel()
                    .push(Tween.to(porta[0], 3, 1.2f).target(0, 1).ease(Linear.INOUT))
                    .push(Tween.to(porta[1], 3, 1.2f).target(0, 1).ease(Linear.INOUT))
                    .push(Tween.to(pulsante, 5, 1.2f).target(0).ease(Linear.INOUT))
                    .end()
                    .setCallback(new TweenCallback() {
                        @Override
                        public void onEvent(int i, BaseTween<?> baseTween) {
                            apriPorta();
                        }
                    }).start(manager);
        }
    }

    private void apriPorta() {
        // The arrow joins the stage only here, so it cannot be tapped before the door has opened.
        // It starts fully transparent and fades in over 2 s.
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
                // The listener removes itself on the first tap, so a second tap cannot call
                // nextLevel again.
                freccia.removeListener(this);
                SuoniSingleton.getInstance().playPassi();
                ScreenManager.getInstance().nextLevel(Scene83a.this, NUM_SCENA + 1);
            }
        });

        freccia.getY();
        // Repeats forever, alternating 0.7 s tweens toward 0.9 and back to 1, which gives the
        // arrow a steady pulse.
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
        // Releases the textures behind every Image here, along with the stage, the timer and the
        // batch. None of these actors may be drawn after this call.
        super.dispose();
        Common.dispose(portaTexture);
        Common.dispose(backgroundTexture);
        Common.dispose(frecciaTexture);
        Common.dispose(stage);
        Common.dispose(timer);
        Common.dispose(pulsanteTexture);
        Common.dispose(gabbiaTexture);
        Common.dispose(batch);
    }
}
