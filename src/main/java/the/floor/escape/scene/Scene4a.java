/*
 * Runs a single-item scene: the player puts the estintore image into bag slot 0, selects it, then
 * clicks the lower middle of the background to stop one particle effect, start another and open
 * the two door halves. SaccaSingleton holds the state of slot 0, which both click listeners read;
 * the background listener acts only when that state is 2. The door timeline leads to apriPorta,
 * which fades in a pulsing arrow whose click moves on to scene NUM_SCENA+1. render advances the
 * inherited tween manager and the stage every frame.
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
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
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
import the.floor.escape.common.ParticleEffectActor;
import the.floor.escape.common.SaccaSingleton;
import the.floor.escape.common.SuoniSingleton;

public class Scene4a extends GameScreen {
	OrthographicCamera camera;
	SpriteBatch batch;

	/**
	 * Picks the asset folder in PRE and is passed to the bag and door helpers; the arrow leads to
	 * scene 5.
	 */
	int NUM_SCENA = 4;

	String PRE = "data/scene" + NUM_SCENA + "a/";

	Image background;
	Texture backgroundTexture;

	Image freccia;
	Texture frecciaTexture;

	TextureRegion[] portaTextureRegions;
	Texture portaTexture;
	Image porta[] = new Image[2];

	Image estintore;
	Texture estintoreTexture;

	/**
	 * Both are created at the end of show; the background click stops particleEffect and starts
	 * particleEffect2.
	 */
	ParticleEffect particleEffect;
	ParticleEffect particleEffect2;

	public Scene4a() {
		init();
	}

	public void init() {
		super.init();
	}


	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		// Tweens get the raw delta, while the stage's act delta is capped at 1/30 s, so a 0.1 s
		// hitch advances actors only about 0.033 s.
		if (manager != null) manager.update(delta);
		camera.update();
		batch.setProjectionMatrix(camera.combined);

		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));

		batch.begin();
		stage.draw();
		batch.end();

		// Checked every frame, so holding BACK keeps requesting nextLevel with -1.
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

		// The stage is created first because initSacca takes it.
		stage = new Stage(new StretchViewport(480, 800));
		Gdx.input.setInputProcessor(stage);
		batch = new SpriteBatch();

		SaccaSingleton.getInstance().initSacca(stage, this, NUM_SCENA);

		backgroundTexture = new Texture(Gdx.files.internal(PRE + "bg.jpg"));
		background = new Image(backgroundTexture);
		background.setPosition(0, 800 - background.getHeight());
		stage.addActor(background);

		portaTexture = new Texture(Gdx.files.internal(PRE + "porta.jpg"));
		// Splits the door image into equal left and right halves.
		portaTextureRegions = TextureRegion.split(portaTexture, portaTexture.getWidth() / 2, portaTexture.getHeight())[0];
		for (int i = 0; i < porta.length; i++) {
			porta[i] = new Image(new TextureRegionDrawable(portaTextureRegions[i]));
			if (i == 0) {
				porta[i].setPosition(119, 327);
				// Origins sit at the outer edges: the left half's at its left edge, the right
				// half's at its right edge.
				porta[i].setOrigin(0, 0);
			} else {
				// The right half sits flush against the left half at the same y.
				porta[i].setPosition(porta[i - 1].getX() + porta[i - 1].getWidth(), porta[i - 1].getY());
				porta[i].setOrigin(porta[1].getWidth(), 0);
			}
			stage.addActor(porta[i]);
		}

		estintoreTexture = new Texture(Gdx.files.internal(PRE + "estintore.png"));
		estintore = new Image(estintoreTexture);
		estintore.setPosition(8, 411);
		Common.centraOrigine(estintore);
		stage.addActor(estintore);

		estintore.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {

				SuoniSingleton.getInstance().playClickmetallico2();

				// The state of slot 0 picks the action: 0 puts the image in the bag, 1 selects it,
				// 2 deselects it; any other value only plays the click sound.
				if (SaccaSingleton.getInstance().getSelezionato(0) == 0) {
					SaccaSingleton.getInstance().inserisciOggetto(0, estintore);
				} else if (SaccaSingleton.getInstance().getSelezionato(0) == 1) {
					SaccaSingleton.getInstance().selezionaOggetto(0);
				} else if (SaccaSingleton.getInstance().getSelezionato(0) == 2) {
					SaccaSingleton.getInstance().deselezionaOggetto(0);
				}
			}
		});

		background.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Hit box in background-local coordinates around (240, 143): x strictly between
				// 120 and 360, y strictly between -7 and 293.
				if (Math.abs(x - 240) < 120 && Math.abs(y - 143) < 150) {
					// Acts only while the state of slot 0 is 2; clicks in any other state do
					// nothing here.
					if (SaccaSingleton.getInstance().getSelezionato(0) == 2) {
						// Disabling the background makes this a one-time trigger, so the doors and
						// apriPorta cannot be started twice.
						background.setTouchable(Touchable.disabled);

						SuoniSingleton.getInstance().playSoffio();
						// The fire effect stops emitting here, as the smoke effect starts; dispose()
						// later passes it to Common.dispose.
						particleEffect.allowCompletion();
						particleEffect2.start();

						SuoniSingleton.getInstance().playAperturaporta();
						// Both halves tween in parallel for 1.2 s to (0, 1) about their outer-edge
						// origins; apriPorta runs when the timeline completes.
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
								})
								.start(manager);

					}
				}
			}
		});

		frecciaTexture = new Texture(Gdx.files.internal("data/freccia.png"));
		// Built now but added to the stage only in apriPorta.
		freccia = new Image(frecciaTexture);
		freccia.setPosition(201, 417);
		Common.centraOrigine(freccia);

		Common.apriPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);

		// The effects are added after the doors and the estintore image, so their actors draw on
		// top; both actors are untouchable, so clicks reach the background below.
		particleEffect = new ParticleEffect();
		// The second path is the folder the effect's images are loaded from.
		particleEffect.load(Gdx.files.internal("data/particle/fireballs.p"), Gdx.files.internal("data/particle"));
		particleEffect.setPosition(145, 290);
		ParticleEffectActor particleEffectActor = new ParticleEffectActor();
		particleEffectActor.setEffect(particleEffect);
		stage.addActor(particleEffectActor);
		particleEffectActor.setTouchable(Touchable.disabled);

		particleEffect2 = new ParticleEffect();
		particleEffect2.load(Gdx.files.internal("data/particle/smokebig.p"), Gdx.files.internal("data/particle"));
		particleEffect2.setPosition(236, 299);
		ParticleEffectActor particleEffectActor2 = new ParticleEffectActor();
		particleEffectActor2.setEffect(particleEffect2);
		stage.addActor(particleEffectActor2);
		particleEffectActor2.setTouchable(Touchable.disabled);

	}

	private void apriPorta() {

		// Added last, so the arrow is drawn over every other actor, starting from zero alpha.
		stage.addActor(freccia);
		freccia.setColor(1, 1, 1, 0.0f);

		// Tween type 5 toward 1.0 over 2 s, from the zero alpha set above.
		Timeline.createSequence()
				.beginSequence()
				.push(Tween.to(freccia, 5, 2.0f).target(1.0f).ease(Linear.INOUT))
				.end()
				.setCallback(new TweenCallback() {

					@Override
					public void onEvent(int type, BaseTween<?> source) {

					}
				})
				.start(manager);

		// The listener removes itself on its first click, so this listener requests nextLevel only
		// once.
		freccia.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Common.chiudiPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);
				freccia.removeListener(this);

				SuoniSingleton.getInstance().playPassi();
				ScreenManager.getInstance().nextLevel(Scene4a.this, NUM_SCENA + 1);

			}

		});
		float originY = freccia.getY();
		// Endless pulse with no delay: 0.7 s to (0.9, 0.9), then 0.7 s back to (1, 1).
		Timeline.createSequence()
				.beginSequence()
				.push(Tween.to(freccia, 3, 0.7f).target(0.9f, 0.9f).ease(Linear.INOUT))
				.push(Tween.to(freccia, 3, 0.7f).target(1f, 1f).ease(Linear.INOUT))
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
		// The parent is disposed first; the textures, stage, both particle effects and the batch
		// then go through Common.dispose.
		super.dispose();

		Common.dispose(portaTexture);
		Common.dispose(backgroundTexture);
		Common.dispose(frecciaTexture);

		Common.dispose(stage);

		Common.dispose(estintoreTexture);

		Common.dispose(particleEffect);
		Common.dispose(particleEffect2);
		Common.dispose(batch);
	}
}
