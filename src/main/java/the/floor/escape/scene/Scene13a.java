/*
 * Runs a two-digit combination screen: two tappable labels each count from 0 to 9 and wrap, and
 * the door opens once they read 5 and 6. show builds the stage, the two-half door and the labels,
 * and every tap advances one digit and calls checkOK. On a match the labels are tweened and
 * locked, then the door halves tween open, and then apriPorta shows an arrow that leads to the
 * next scene. Each of these steps starts from the callback of the timeline before it.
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
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import the.floor.escape.common.Common;
import the.floor.escape.common.SaccaSingleton;
import the.floor.escape.common.SuoniSingleton;

public class Scene13a extends GameScreen {
	
	Image background;
	Texture backgroundTexture;
	SpriteBatch batch;
	OrthographicCamera camera;
	Image freccia;
	Texture frecciaTexture;
	Texture portaTexture;
	TextureRegion [] portaTextureRegions;
	int NUM_SCENA = 13;
	String PRE = "data/scene" + NUM_SCENA + "a/";
	Image [] porta = new Image[2];
	BitmapFont font;
	
	int [] posizioneNumeroX = {50, 401};
	int [] posizioneNumeroY = {224, 224};
	/**
	 * Sizes follow posizioneNumeroX, which has two entries. Java runs field initialisers in
	 * textual order, so this array and situazione must stay below the arrays they measure.
	 */
	Label[] numero = new Label[posizioneNumeroX.length];
	
	/**
	 * Current digit of each label; show resets each one to 0.
	 */
	int [] situazione = new int[numero.length];
	
	/**
	 * Target digit per label: starting from 0, the left label needs 5 taps and the right one needs
	 * 6.
	 */
	int [] numeroRotazioni = {5, 6};
	
	public Scene13a() {
		init();
	}

	@Override
	public void init() {
		super.init();
	}

	@Override
	public void render (float delta) {

		Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		// Advances every tween on manager, including the chained success animations.
		if (manager != null) {
			manager.update(delta);
		}

		camera.update();
		batch.setProjectionMatrix(camera.combined);

		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));

		// Render
		batch.begin();
		stage.draw();
		batch.end();

		// BACK asks the screen manager for level -1 rather than for a scene number.
		if (Gdx.input.isKeyPressed(Keys.BACK)) {
			ScreenManager.getInstance().nextLevel(this, -1);
		}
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

		backgroundTexture = new Texture(Gdx.files.internal(PRE + "bg.jpg"));
		background = new Image(backgroundTexture);
		background.setPosition(0, 800 - background.getHeight());
		stage.addActor(background);
	
		portaTexture = new Texture(Gdx.files.internal(PRE + "porta.jpg"));
		// Cuts the door image into equal left and right halves; row 0 holds both of them.
		portaTextureRegions = TextureRegion.split(portaTexture, portaTexture.getWidth() / 2, portaTexture.getHeight())[0];
		for (int i = 0; i < porta.length; i++) {
			porta[i] = new Image(new TextureRegionDrawable(portaTextureRegions[i]));
			if (i == 0) {
				porta[i].setPosition(119, 327);
				porta[i].setOrigin(0, 0);
			} else {
				porta[i].setPosition(porta[i - 1].getX() + porta[i - 1].getWidth(), porta[i - 1].getY());
				// Pivots sit at the outer bottom corners of the two halves.
				porta[i].setOrigin(porta[1].getWidth(), 0);
			}
			stage.addActor(porta[i]);
		}
		
		// Loaded on every show and released in dispose.
		font = new BitmapFont(Gdx.files.internal("data/font/f50.fnt"), Gdx.files.internal("data/font/f50.png"), false);
		
		for (int i = 0; i < numero.length; i++) {
			final int indice = i;
			situazione[i] = 0;
			numero[i] = new Label(situazione[i] + "", new Label.LabelStyle(font, Color.BLACK));
			numero[i].setPosition(posizioneNumeroX[i], posizioneNumeroY[i]);
			numero[i].addListener(new ClickListener() {
				public void clicked(InputEvent event, float x, float y) {
					SuoniSingleton.getInstance().playClick2();
					// Wraps 9 back to 0, so tapping past the target takes ten more taps to return
					// to it.
					situazione[indice] = (situazione[indice] + 1) % 10;
					numero[indice].setText(situazione[indice] + "");
					// Runs after every tap, on either label.
					checkOK();
				}
			});
			stage.addActor(numero[i]);
			Common.centraOrigine(numero[i]);
		}
		
		frecciaTexture = new Texture(Gdx.files.internal("data/freccia.png"));
		freccia = new Image(frecciaTexture);
		freccia.setPosition(201, 417);
		Common.centraOrigine(freccia);

		Common.apriPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);
	}
	
	/**
	 * Stops at the first label whose digit differs from its target.
	 */
	private void checkOK() {
		boolean finito = true;
		for (int i = 0; i < situazione.length; i++) {
			if (situazione[i] != numeroRotazioni[i]) {
				finito = false;
				break;
			}
		}
		
		if (finito) {
			SuoniSingleton.getInstance().playCampanelle();
			// One parallel group, filled by the loop with two 2 s tweens per label.
			Timeline t = Timeline.createSequence().beginParallel();
			for (int i = 0; i < numero.length; i++) {
				t.push(Tween.to(numero[i], 3, 2.0f).target(15, 15).ease(Linear.INOUT));
				t.push(Tween.to(numero[i], 5, 2.0f).target(0).ease(Linear.INOUT));
				// Locking the labels keeps taps during the animation from changing the digits.
				numero[i].setTouchable(Touchable.disabled);
			}
			// The door starts only after the label tweens finish, and apriPorta runs only after
			// the door tweens finish.
			t.end().setCallback(new TweenCallback() {
				@Override
				public void onEvent(int type, BaseTween<?> source) {
					SuoniSingleton.getInstance().playAperturaporta();
					Timeline.createSequence()
					.beginParallel()
						.push(Tween.to(porta[0], 3, 1.2f).target(0, 1).ease(Linear.INOUT))
						.push(Tween.to(porta[1], 3, 1.2f).target(0, 1).ease(Linear.INOUT))
					.end()
					.setCallback(new TweenCallback() {
						@Override
						public void onEvent(int type, BaseTween<?> source) {
							apriPorta();
						}
					})
					.start(manager);
				}
			})
			.start(manager);
		}
	}
	
	private void apriPorta() {
		
		stage.addActor(freccia);
		// The arrow starts fully transparent, then a 2 s tween runs on it.
		freccia.setColor(1, 1, 1, 0);
		
		Timeline.createSequence()
		.beginSequence()
			.push(Tween.to(freccia, 5, 2.0f).target(1).ease(Linear.INOUT))
		.end()
		.setCallback(new TweenCallback() {
			@Override
			public void onEvent(int type, BaseTween<?> source) {				
			}
		})
		.start(manager);
		
		freccia.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				
				Common.chiudiPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);
				// Removing the listener keeps a repeated tap from requesting the next level twice.
				freccia.removeListener(this);
				
				SuoniSingleton.getInstance().playPassi();
				// Moves on to scene 14.
				ScreenManager.getInstance().nextLevel(Scene13a.this, NUM_SCENA + 1);
			}
		});
		
		float posY = freccia.getY();
		// Loops two 0.7 s steps toward 0.9 and back to 1 with no end.
		Timeline.createSequence()
		.beginSequence()
			.push(Tween.to(freccia, 3, 0.7f).target(0.9f, 0.9f).ease(Linear.INOUT))
			.push(Tween.to(freccia, 3, 0.7f).target(1f, 1f).ease(Linear.INOUT))
		.end()
		.repeat(-1, 0f)
		.start(manager);
		
	}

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
		// Releases the base resources first, then the textures, stage, batch and font loaded in
		// show.
		super.dispose();
		
		Common.dispose(portaTexture);
		Common.dispose(backgroundTexture);
		Common.dispose(frecciaTexture);
		
		Common.dispose(stage);
		Common.dispose(batch);
		Common.dispose(font);
	}
}
