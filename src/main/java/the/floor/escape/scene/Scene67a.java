/*
 * Runs a four-image order puzzle. Tapping the pulsanti in the order held in soluzione (indices 0,
 * 2, 3, 1) makes them grow and fade, the two porta halves shrink to zero width, and freccia
 * appears; its tap calls nextLevel with 68. Progress lives in the single counter sequenza, which
 * each tap either advances or resets. show must run before render to create the camera, stage,
 * batch and actors. All tweens run on the inherited manager that render advances.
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

public class Scene67a extends GameScreen {
	int NUM_SCENA = 67;
	/**
	 * PRE becomes "data/scene67a/".
	 */
	String PRE = "data/scene" + NUM_SCENA + "a/";
	SpriteBatch batch;
	OrthographicCamera camera;
	Texture backgroundTexture;
	Image background;
	Texture portaTexture;
	TextureRegion[] portaTextureRegions;
	Image[] porta = new Image[2];
	Texture frecciaTexture;
	Image freccia;
	Texture pulsantiTexture;
	TextureRegion[] pulsantiTextureRegions;
	
	/**
	 * Bottom-left position of each pulsanti image, index-aligned with the regions cut from the
	 * texture.
	 */
	float[] xPulsanti = new float[]{21,155,280,416};
	float[] yPulsanti = new float[]{364,396,509,437};
	Image[] pulsanti = new Image[4];

	/**
	 * Number of correct taps in a row; it equals soluzione.length once the puzzle is solved.
	 */
	int sequenza = 0;
	int[] soluzione = new int[]{0,2,3,1};

	public Scene67a() {
		super();
		init();
	}

	@Override
	public void init() {
		// Zeroed here too, so every init call restarts the order from the first step.
		sequenza = 0;
		super.init();
	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		if (manager != null) manager.update(delta);
		camera.update();
		batch.setProjectionMatrix(camera.combined);
		// Caps the stage step at 1/30 s; tweens still receive the raw delta through manager.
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
		// Two equal-width halves from the texture's single row: index 0 left, 1 right.
		portaTextureRegions = TextureRegion.split(portaTexture, portaTexture.getWidth() / 2, portaTexture.getHeight())[0];
		for (int i = 0; i < porta.length; i++) {
			porta[i] = new Image(new TextureRegionDrawable(portaTextureRegions[i]));
			if (i == 0) {
				porta[i].setPosition(114, 316);
				// Bottom-left origin makes this half shrink toward its left edge when x scales to
				// 0.
				porta[i].setOrigin(0, 0);
			} else {
				porta[i].setPosition(porta[i-1].getX() + porta[i-1].getWidth(), porta[i-1].getY());
				// Right-edge origin makes the second half shrink toward the right.
				porta[i].setOrigin(porta[1].getWidth(), 0);
			}
			stage.addActor(porta[i]);
		}
		
		// tween type 3 scales, type 5 fades
		pulsantiTexture = new Texture(Gdx.files.internal(PRE + "tubi.png"));
		// Cuts four equal-width regions in a row, so image i shows the i-th quarter from the left.
		pulsantiTextureRegions = TextureRegion.split(pulsantiTexture, pulsantiTexture.getWidth()/4, pulsantiTexture.getHeight())[0];
		for (int i = 0; i < pulsanti.length; i++) {
			// Per-iteration copy of i for the listener.
			final int indice = i;
			pulsanti[i] = new Image(new TextureRegionDrawable(pulsantiTextureRegions[i]));
			pulsanti[i].setPosition(xPulsanti[i], yPulsanti[i]);
			Common.centraOrigine(pulsanti[i]);
			stage.addActor(pulsanti[i]);
			pulsanti[i].addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					SuoniSingleton.getInstance().playClick1();
					// A 0.2 s press to 95% and a 0.2 s return, played on every tap, right or
					// wrong.
					Timeline.createSequence()
						.beginSequence()
							.push(Tween.to(pulsanti[indice], 3, 0.2f).target(0.95f, 0.95f).ease(Linear.INOUT))
							.push(Tween.to(pulsanti[indice], 3, 0.2f).target(1, 1).ease(Linear.INOUT))
							.end()
							.start(manager);
					// Once solved, taps still click and pulse but leave sequenza unchanged.
					if (sequenza != soluzione.length) {
						if (indice == soluzione[sequenza]) {
							sequenza++;
						} else {
							// A wrong tap resets to 0 without counting as a fresh first step:
							// after 0 and 2, a tap on 0 leaves sequenza at 0, so 0 must be tapped
							// again.
							sequenza = 0;
						}
						// Checked right after the increment, so the fourth correct tap starts the
						// win chain.
						if (sequenza == soluzione.length) {
							SuoniSingleton.getInstance().playCampanelle();
							// Grow and fade tweens for all four images run in parallel; the
							// callback fires after 2 s.
							Timeline t = Timeline.createSequence().beginParallel();
							for (int i = 0; i < pulsanti.length; i++) {
								// ingigantisce
								t.push(Tween.to(pulsanti[i], 3, 2f).target(15f,15f).ease(Linear.INOUT));			
								// sparisce
								t.push(Tween.to(pulsanti[i], 5, 2f).target(0f).ease(Linear.INOUT));
								// Blocks further taps while the images grow and fade.
								pulsanti[i].setTouchable(Touchable.disabled);
							}
							t
								.end()
								.setCallback(new TweenCallback() {
									@Override
									public void onEvent(int type, BaseTween<?> source) {
										SuoniSingleton.getInstance().playAperturaporta();
										// Both porta halves scale x to 0 over 1.2 s before
										// apriPorta runs.
										Timeline.createSequence().beginParallel()
											.push(Tween.to(porta[0], 3, 1.2f).target(0f,1f).ease(Linear.INOUT))
											.push(Tween.to(porta[1], 3, 1.2f).target(0f,1f).ease(Linear.INOUT))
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
				}
			});
		}

		// Kept off the stage until apriPorta adds it.
		frecciaTexture = new Texture(Gdx.files.internal("data/frecciaN.png"));
		freccia = new Image(frecciaTexture);
		freccia.setPosition(143, 339);
		Common.centraOrigine(freccia);

		Common.apriPortaInizale(stage, manager, NUM_SCENA,portaTextureRegions);
	}

	/**
	 * Adds freccia transparent, fades it in over 2 s, and pulses its scale between 0.9 and 1
	 * forever; its tap listener works at once, before the fade ends.
	 */
	private void apriPorta() {
		stage.addActor(freccia);
		freccia.setColor(1, 1, 1, 0);
		Timeline.createSequence()
			.beginSequence()
				.push(Tween.to(freccia, 5, 2f).target(1f).ease(Linear.INOUT))
				.end()
				.setCallback(new TweenCallback() {
					@Override
					public void onEvent(int type, BaseTween<?> source) {
					}
				})
				.start(manager);
		freccia.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Common.chiudiPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);
				// Removing the listener inside clicked keeps a second tap from calling nextLevel
				// again.
				freccia.removeListener(this);
				SuoniSingleton.getInstance().playPassi();
				ScreenManager.getInstance().nextLevel(Scene67a.this, NUM_SCENA + 1);
			}
		});
		freccia.getY();
		Timeline.createSequence()
			.beginSequence()
				.push(Tween.to(freccia, 3, 0.7f).target(0.9f, 0.9f).ease(Linear.INOUT))
				.push(Tween.to(freccia, 3, 0.7f).target(1f, 1f).ease(Linear.INOUT))
				.end()
				.repeat(-1, 0f)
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
		// Releases the textures, stage and batch made in show.
		super.dispose();
		Common.dispose(portaTexture);
		Common.dispose(backgroundTexture);
		Common.dispose(frecciaTexture);
		Common.dispose(stage);
		Common.dispose(pulsantiTexture);
		Common.dispose(batch);
	}
}
