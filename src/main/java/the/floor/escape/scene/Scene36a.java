/*
 * Runs the switch puzzle of scene 36: six switches, all off at first, each toggle on tap. show
 * builds the stage, door halves and switches; each tap flips its switch in stato, swaps its image
 * and calls checkFinito. When stato equals soluzione exactly, checkFinito disables the switches,
 * tweens them away one by one, opens the door halves and calls apriPorta, whose arrow sends the
 * player to scene 37. render and dispose follow the same per-frame and cleanup pattern as the
 * other scenes.
 */
package the.floor.escape.scene;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.equations.Linear;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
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

public class Scene36a extends GameScreen {

	public Scene36a() {
		super();
		init();
	}

	@Override
	public void init() {
		super.init();
	}

	OrthographicCamera camera;
	SpriteBatch batch;

	Texture backgroundTexture;
	Image background;

	Texture portaTexture;
	TextureRegion portaTextureRegions[];
	
	Texture frecciaTexture;
	Image freccia;
	
	int NUM_SCENA = 36;
	String PRE = "data/scene" + NUM_SCENA + "a/";
	
	Image porta[] = new Image[2];
	Image interruttori[] = new Image[6];
	
	/**
	 * Switch positions by index; the top row holds switches 0 to 3 at y 582, the lower row holds 4
	 * and 5 at y 428.
	 */
	float xInterruttori[] = { 124, 187, 258, 315, 187, 258 };
	float yInterruttori[] = { 582, 582, 582, 582, 428, 428 };
	
	boolean stato[] = new boolean[6]; // false = off, true = on
	
	Texture interruttoreTexture;
	TextureRegion interruttoreTextureRegions[];
	
	/**
	 * Required state per switch; 0, 3, 4 and 5 must be on, and 1 and 2 off.
	 */
	boolean soluzione[] = { true, false, false, true, true, true };
	
	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		if (manager != null)
			manager.update(delta);

		camera.update();

		batch.setProjectionMatrix(camera.combined);

		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
		batch.begin();
		stage.draw();
		batch.end();

		if (Gdx.input.isKeyPressed(Keys.BACK)) {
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

		backgroundTexture = new Texture(Gdx.files.internal(PRE + "bg.jpg"));
		background = new Image(backgroundTexture);
		background.setPosition(0, 800 - background.getHeight());
		stage.addActor(background);

		portaTexture = new Texture(Gdx.files.internal(PRE + "porta.jpg"));
		portaTextureRegions = TextureRegion.split(portaTexture, portaTexture.getWidth() / 2, portaTexture.getHeight())[0];

		for (int i = 0; i < porta.length; i++) {
			porta[i] = new Image(new TextureRegionDrawable(portaTextureRegions[i]));
			if (i == 0) {
				porta[i].setPosition(119, 327);
				porta[i].setOrigin(0, 0);
			} else {
				porta[i].setPosition(porta[i - 1].getX() + porta[i - 1].getWidth(), porta[i - 1].getY());
				porta[i].setOrigin(porta[1].getWidth(), 0);
			}
			stage.addActor(porta[i]);
		}
		
		interruttoreTexture = new Texture(Gdx.files.internal(PRE + "offOn.png"));
		// The strip is split into two equal halves: region 0 is the off image and region 1 the on
		// image.
		interruttoreTextureRegions = TextureRegion.split(interruttoreTexture, interruttoreTexture.getWidth() / 2, interruttoreTexture.getHeight())[0];
		
		for (int i = 0; i < interruttori.length; i++) {
			final int indice = i;
			// Resets every switch to off on each show, matching the off image set on the next
			// line.
			stato[i] = false;
			interruttori[i] = new Image(new TextureRegionDrawable(interruttoreTextureRegions[0]));
			interruttori[i].setPosition(xInterruttori[i], yInterruttori[i]);
			interruttori[i].addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					SuoniSingleton.getInstance().playInterruttore();
					// Toggles the state and its image together, so the drawable always mirrors
					// stato.
					if (stato[indice]) {
						stato[indice] = false;
						interruttori[indice].setDrawable(new TextureRegionDrawable(interruttoreTextureRegions[0]));
					}
					else {
						stato[indice] = true;
						interruttori[indice].setDrawable(new TextureRegionDrawable(interruttoreTextureRegions[1]));
					}
					
					// Checked after every toggle, so the puzzle completes on the exact tap that
					// makes the last switch match.
					checkFinito();
				}
			});
			stage.addActor(interruttori[i]);	
		}
		
		frecciaTexture = new Texture(Gdx.files.internal("data/freccia.png"));
		freccia = new Image(frecciaTexture);
		freccia.setPosition(201, 417);
		Common.centraOrigine(freccia);
		
		Common.apriPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);
	}

	private void checkFinito() {
		boolean finito = true;
		
		// Compares all six with no early exit; finito stays true only on an exact match. Example:
		// tapping 0, 3, 4 and 5 once each, in any order, solves it.
		for (int i = 0; i < stato.length; i++) {
			if (stato[i] != soluzione[i])
				finito = false;
		}

		if (finito) {
			SuoniSingleton.getInstance().playCampanelle();
			
			Timeline t =
			Timeline.createSequence()
			.beginSequence();
			
			// The six switches fade one after another, each with a 0.5 s type-5 tween to 0, 3 s in
			// total, and touch is disabled at once so no tap can re-enter checkFinito.
			for (int i = 0; i < interruttori.length; i++) {
				t.push(Tween.to(interruttori[i], 5, 0.5f).target(0).ease(Linear.INOUT));
				interruttori[i].setTouchable(Touchable.disabled);
			}
			t.end()
			.setCallback(new TweenCallback() {
				@Override
				public void onEvent(int type, BaseTween<?> source) {
					// Runs when the fade completes; both door halves take type 3 to (0, 1) over
					// 1.2 s before apriPorta shows the arrow.
					SuoniSingleton.getInstance().playAperturaporta();
					Timeline
					.createSequence()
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
		// Adds the arrow only now, invisible at alpha 0, then a 2 s tween of type 5 takes it to 1.
		stage.addActor(freccia);
		freccia.setColor(1f, 1f, 1f, 0f);

		Timeline
		.createSequence()
		.beginSequence()
		.push(Tween.to(freccia, 5, 2).target(1f).ease(Linear.INOUT))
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
				// The listener removes itself on the first tap so the next level is requested only
				// once.
				freccia.removeListener(this);
				SuoniSingleton.getInstance().playPassi();
				ScreenManager.getInstance().nextLevel(Scene36a.this, NUM_SCENA + 1);
			}
		});

		freccia.getY();
		// Pulses the arrow on tween type 3 between 0.9 and 1, 0.7 s each way, repeating with no
		// end.
		Timeline
		.createSequence()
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
		// The base class is disposed first, then every texture, the stage and the batch this scene
		// created in show.
		super.dispose();
		
		Common.dispose(portaTexture);
		Common.dispose(backgroundTexture);
		Common.dispose(frecciaTexture);
		Common.dispose(stage);
		Common.dispose(interruttoreTexture);
		Common.dispose(batch);
	}
}
