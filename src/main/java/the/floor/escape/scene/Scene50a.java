/*
 * Runs a puzzle screen with a background, a two-leaf door, a looping animated button, an overlay
 * tied to device tilt, and ten digit labels that act as a keypad. Tapping the digits in the order
 * held in soluzione raises contatore, and a wrong tap sets it back to zero. When the whole code is
 * entered, the keypad is removed and both door leaves are tweened, and then apriPorta shows an
 * arrow that leads to the next scene. show creates the camera, stage and batch that render uses,
 * and render drives every timeline through manager.
 */
package the.floor.escape.scene;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.equations.Linear;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import the.floor.escape.common.Common;
import the.floor.escape.common.SaccaSingleton;
import the.floor.escape.common.SuoniSingleton;

public class Scene50a extends GameScreen {

	/**
	 * porta holds the left and right door leaves, built in show from the two halves of one
	 * texture.
	 */
	Image background, porta[], freccia, pulsante, bg2;
	OrthographicCamera camera;
	BitmapFont font;
	SpriteBatch batch;
	Texture backgroundTexture, portaTexture, frecciaTexture, pulsanteTexture, bg2Texture;
	TextureRegion[] portaTextureRegions;
	/**
	 * Codes returned by decodificaMovimento; render only acts on BASSO.
	 */
	int
	NUM_SCENA = 50,
			SINISTRA = 0,
	CENTRO = 1,
	DESTRA = 2,
	BASSO = 4,
	NIENTE = 5;
	/**
	 * Tolerance passed to Common.inRange for each accelerometer check.
	 */
	float tolleranza = 2f;

	/**
	 * NUM_SCENA is declared above, so it already holds 50 here and PRE becomes "data/scene50a/".
	 */
	String PRE = "data/scene" + NUM_SCENA + "a/";

	public Scene50a () {
		// Two slots to match the two halves that show splits from porta.jpg.
		porta = new Image[2];
		init();
	}

	@Override
	public void init(){

		super.init();

		// Starts the code entry from its first digit.
		contatore = 0;
	}

	@Override
	public void render (float deltaTime) {

		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		// manager advances all tweens started in this screen, so nothing animates while it is
		// null.
		if (manager!=null) manager.update(deltaTime);

		camera.update();
		batch.setProjectionMatrix(camera.combined);
		// The act delta is capped at 1/30 s, so after a long frame actors move at most one
		// thirtieth of a second.
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
		batch.begin();
		stage.draw();
		batch.end();		

		// bg2 is re-checked every frame and is visible only while the tilt decodes as BASSO.
		if (decodificaMovimento()==BASSO) bg2.setVisible(true); else bg2.setVisible(false);

		if (Gdx.input.isKeyPressed(Keys.BACK)) ScreenManager.getInstance().nextLevel(this, -1);
	}

	@Override
	public void resize (int width, int height) {

	}

	@Override
	public void show () {

		camera = new OrthographicCamera();
		camera.setToOrtho(false, 480, 800);

		stage = new Stage(new StretchViewport(480, 800));

		Gdx.input.setInputProcessor(stage);

		batch = new SpriteBatch();

		SaccaSingleton.getInstance().initSacca(stage, this, NUM_SCENA);

		backgroundTexture = new Texture(Gdx.files.internal(PRE+"bg.jpg"));
		background = new Image(backgroundTexture);
		// The image's top edge sits at the top of the 800-unit-high view, so y = 800 - height.
		background.setPosition(0, 800-background.getHeight());
		stage.addActor(background);

		portaTexture = new Texture(Gdx.files.internal(PRE+"porta.jpg"));
		// Splits the texture into one row of two equal regions; for a width of 240, each leaf
		// region is 120 wide.
		portaTextureRegions = TextureRegion.split(portaTexture, portaTexture.getWidth()/2, portaTexture.getHeight())[0];
		for (int i=0; i<porta.length; i++) {
			porta[i] = new Image(new TextureRegionDrawable(portaTextureRegions[i]));
			if (i==0) {
				// The left leaf's origin is its left edge.
				porta[i].setPosition(119, 327);
				porta[i].setOrigin(0, 0);
			} else {
				// The right leaf starts where the left one ends, and its origin is its own right
				// edge.
				porta[i].setPosition(porta[i-1].getX()+porta[i-1].getWidth(), porta[i-1].getY());
				porta[i].setOrigin(porta[1].getWidth(), 0);
			}
			stage.addActor(porta[i]);
		}

		pulsanteTexture = new Texture(Gdx.files.internal(PRE+"pulsante.png"));
		pulsante = new Image(pulsanteTexture);
		pulsante.setPosition(391, 478);
		Common.centraOrigine(pulsante);
		stage.addActor(pulsante);

		// Alternates the button between two type-3 targets every 0.7 s, repeating with no end.
		Timeline.createSequence()
		.beginSequence()
		.push(Tween.to(pulsante, 3, 0.7f).target(0.9f, 0.9f).ease(Linear.INOUT))
		.push(Tween.to(pulsante, 3, 0.7f).target(1f, 1f).ease(Linear.INOUT))
		.end()
		.repeat(Tween.INFINITY, 0f)
		.start(manager);

		bg2Texture = new Texture(Gdx.files.internal(PRE+"bg2.png"));
		bg2 = new Image(bg2Texture);
		bg2.setPosition(0, 327);
		Common.centraOrigine(bg2);
		stage.addActor(bg2);

		font = new BitmapFont(Gdx.files.internal("data/font/f50.fnt"), Gdx.files.internal("data/font/f50.png"), false);

		for (int i=0; i<numero.length; i++) {
			// The final copy lets each listener know which digit it belongs to.
			final int indice = i;
			numero[i] = new Label(""+i, new LabelStyle(font, Color.WHITE));
			numero[i].setPosition(posizioneNumeroX[i], posizioneNumeroY[i]);
			numero[i].addListener(new ClickListener () {
				@Override
				public void clicked (InputEvent event, float x, float y) {

					SuoniSingleton.getInstance().playClick1();

					Timeline.createSequence()
					.beginSequence()
					.push(Tween.to(numero[indice], 3, 0.2f).target(0.5f, 0.5f).ease(Linear.INOUT))
					.push(Tween.to(numero[indice], 3, 0.2f).target(1f, 1f).ease(Linear.INOUT))
					.end()
					.start(manager);

					// Once contatore equals soluzione.length, later taps change nothing.
					if (contatore<soluzione.length) {

						// Check sequenza
						if (indice==soluzione[contatore]) contatore++;
						else contatore = 0;

						// Spostamento porte
						if (contatore==soluzione.length) {

							// Removing the labels stops any further input once the code is
							// complete.
							for (int i=0; i<numero.length; i++) numero[i].remove();

							SuoniSingleton.getInstance().playAperturaporta();

							// Both leaves tween together over 1.2 s, and the callback fires
							// apriPorta once the timeline completes.
							Timeline.createSequence()
							.beginParallel()
							.push(Tween.to(porta[0], 3, 1.2f).target(0, 1f).ease(Linear.INOUT))
							.push(Tween.to(porta[1], 3, 1.2f).target(0, 1f).ease(Linear.INOUT))
							.end()
							.setCallback(new TweenCallback() {
								@Override
								public void onEvent(int type, BaseTween<?> source) {
									apriPorta();
								}
							})
							.start(manager);

						}

					}
				}
			});
			stage.addActor(numero[i]);
			Common.centraOrigine(numero[i]);
		}

		// The arrow is created here but added to the stage only in apriPorta.
		frecciaTexture = new Texture(Gdx.files.internal("data/freccia.png"));
		freccia = new Image(frecciaTexture);
		freccia.setPosition(201, 417);
		Common.centraOrigine(freccia);

		Common.apriPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);
	}

	/**
	 * Adds the arrow with alpha 0 and tweens type 5 to 1 over 2 s. A tap on it leads to scene
	 * NUM_SCENA + 1, and the arrow also repeats the button's two-step cycle.
	 */
	private void apriPorta () {

		stage.addActor(freccia);
		freccia.setColor(1, 1, 1, 0);
		Timeline.createSequence()
		.beginSequence()
		.push(Tween.to(freccia, 5, 2f).target(1).ease(Linear.INOUT))
		.end()
		.setCallback(new TweenCallback() {
			@Override
			public void onEvent(int type, BaseTween<?> source) {
			}
		})
		.start(manager);

		freccia.addListener(new ClickListener () {
			@Override
			public void clicked (InputEvent event, float x, float y) {

				Common.chiudiPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);

				// Dropping the listener keeps a second tap from calling nextLevel again.
				freccia.removeListener(this);

				SuoniSingleton.getInstance().playPassi();

				ScreenManager.getInstance().nextLevel(Scene50a.this, NUM_SCENA + 1);

			}
		});

		float freccia_basse_y = freccia.getY();

		Timeline.createSequence()
		.beginSequence()
		.push(Tween.to(freccia, 3, 0.7f).target(0.9f, 0.9f).ease(Linear.INOUT))
		.push(Tween.to(freccia, 3, 0.7f).target(1f, 1f).ease(Linear.INOUT))
		.end()
		.repeat(Tween.INFINITY, 0f)
		.start(manager);

	}

	/* gestione serratura */

	int[] soluzione = {1,0,1,3};

	/**
	 * Entries are indexed by digit, so digit 0 sits alone at (228, 365) and digits 1 to 3 form the
	 * row at y = 597.
	 */
	int[]
			posizioneNumeroX = {228, 156, 228, 301, 156, 228, 301, 156, 228, 301},
			posizioneNumeroY = {365, 597, 597, 597, 519, 519, 519, 442, 442, 442};
	Label[] numero = new Label[10];

	int contatore = 0;

	/**
	 * Tests the readings against four expected pairs in order, and the first pair within
	 * tolleranza decides the result. With no match it returns NIENTE.
	 */
	private int decodificaMovimento () {
		int movimento = 0;
		float accelX = Common.getAccelerometerX();
		float accelY = Common.getAccelerometerY();
		if (Common.inRange(-10, accelX, tolleranza) && Common.inRange(0, accelY, tolleranza)) movimento = SINISTRA;
		else if (Common.inRange(0, accelX, tolleranza) && Common.inRange(10, accelY, tolleranza)) movimento = CENTRO;
		else if (Common.inRange(10, accelX, tolleranza) && Common.inRange(0, accelY, tolleranza)) movimento = DESTRA;
		else if (Common.inRange(0, accelX, tolleranza) && Common.inRange(-10, accelY, tolleranza)) movimento = BASSO;
		else movimento = NIENTE;
		return movimento;
	}

	/* altro */

	@Override
	public void hide () {
		
	}

	@Override
	public void pause () {
		
	}

	@Override
	public void resume () {
		
	}

	@Override
	public void dispose () {

		// Runs the parent's disposal first, then frees each texture, the stage, the batch and the
		// font that show created.
		super.dispose();

		Common.dispose(portaTexture);
		Common.dispose(backgroundTexture);
		Common.dispose(frecciaTexture);
		Common.dispose(stage);
		Common.dispose(bg2Texture);
		Common.dispose(pulsanteTexture);
		Common.dispose(batch);
		Common.dispose(font);

	}
}
