/*
 * Builds a scene on a 480x800 stage where the door opens once the glass breaks, either from a
 * device shake or from the SPACE key. render() calls detectShake before drawing, and detectShake
 * samples the accelerometer and calls rompiVetro. rompiVetro swaps the glass images, starts the
 * smoke effect and opens the door, whose tween callback calls apriPorta to fade in the arrow to
 * scene 6. vetroRotto, cleared by init, limits the break to once per play.
 */
package the.floor.escape.scene;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.equations.Linear;
import aurelienribon.tweenengine.equations.Sine;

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

public class Scene5a extends GameScreen {

	int NUM_SCENA=5;
	String PRE="data/scene"+NUM_SCENA+"a/"; 

	SpriteBatch batch;
	OrthographicCamera camera;

	Texture backgroundTexture;
	Image background; // l'immagine dello sfondo

	Image[] porta = new Image[2]; // le due immagini della porta
	Texture portaTexture; // la texture da cui vengono ricavate le porte
	TextureRegion[] portaTextureRegions; // le regioni della texture utilizzate da porta

	Image freccia; // Freccia di avanzamento avanti
	Texture frecciaTexture; // Texture della freccia di avanzamento

	/**
	 * Set by the first rompiVetro call and cleared by init. It stops repeated shakes or a held
	 * SPACE key from replaying the break.
	 */
	boolean vetroRotto=false;
	Texture vetro1Texture;
	Image vetro1;
	Texture vetro2Texture;
	Image vetro2;

	/**
	 * Loaded in show, positioned and started in rompiVetro, drawn through the ParticleEffectActor
	 * on the stage and released in dispose.
	 */
	public ParticleEffect particleEffect;
	
	Image telefono;
	Texture telefonoTexture;
	
	public Scene5a(){
		super();
		init();
	}

	@Override
	public void init() {
		super.init();
		// Clearing the flag lets the glass break again when the scene is replayed.
		vetroRotto=false;
	}

	@Override
	public void render(float delta) {
		// Shake detection runs first, so a break on this frame has its door tween advanced by the
		// manager update below.
		detectShake();

		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		if (manager != null)
			manager.update(delta);
		camera.update();

		batch.setProjectionMatrix(camera.combined);

		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));

		//disegno
		batch.begin();
		stage.draw();
		batch.end();

		// Gestione uscita
		if (Gdx.input.isKeyPressed(Keys.BACK))
			ScreenManager.getInstance().nextLevel(this, -1);
		
		// isKeyPressed is true on every frame the key is held; vetroRotto makes only the first
		// call take effect.
		if(Gdx.input.isKeyPressed(Keys.SPACE))
			rompiVetro();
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
		// Carico singletone sacca
		SaccaSingleton.getInstance().initSacca(stage, this, NUM_SCENA);

		// ===== BACKGROUND =====
		backgroundTexture = new Texture(Gdx.files.internal(PRE+"bg.jpg"));
		background = new Image(backgroundTexture);
		background.setPosition(0, 800 - background.getHeight());
		stage.addActor(background);

		// ===== PORTA =====
		portaTexture = new Texture(Gdx.files.internal(PRE+"porta.jpg"));
		// Divido la texture in due section e la inserisco in una asse orizontale.
		portaTextureRegions = TextureRegion.split(portaTexture, portaTexture.getWidth() / 2, portaTexture.getHeight())[0];
		for (int i = 0; i < porta.length; i++) {
			// Creo un drawable
			porta[i] = new Image(new TextureRegionDrawable(portaTextureRegions[i]));
			if (i == 0) {
				// Sistemo correttamente la prima anta della porta
				porta[i].setPosition(119, 327);
				porta[i].setOrigin(0, 0);
			} else {
				// Sistemo correttamente la seconda anta della porta (porto la
				// sua coordinata X alla destra della prima anta e la sua
				// coordinata Y alla stessa della prima anta)
				porta[i].setPosition(porta[i - 1].getX()
						+ porta[i - 1].getWidth(), porta[i - 1].getY());
				// Setto un nuovo punto di ancoraggio che sarà dato dalla
				// dimensione della suddetta anta
				porta[i].setOrigin(porta[1].getWidth(), 0);
			}
			stage.addActor(porta[i]);
		}

		vetro1Texture=new Texture(Gdx.files.internal(PRE+"vetro1.png"));
		vetro1=new Image(vetro1Texture);
		vetro1.setPosition(155,287);
		Common.centraOrigine(vetro1);
		stage.addActor(vetro1);
		// The intact glass starts visible and the broken one hidden, until rompiVetro swaps them.
		vetro1.setVisible(true);
		
		vetro2Texture=new Texture(Gdx.files.internal(PRE+"vetro2.png"));
		vetro2=new Image(vetro2Texture);
		vetro2.setPosition(10,183);
		Common.centraOrigine(vetro2);
		stage.addActor(vetro2);
		vetro2.setVisible(false);
		
		telefonoTexture=new Texture(Gdx.files.internal(PRE+"telefono.png"));
		telefono=new Image(telefonoTexture);
		telefono.setPosition(370, 710);
		// Pivot on the bottom edge at half the texture height across. Starting from 30, tween type
		// 4 goes to -30 and then back to 30, 1 s each with sine easing, repeating in yoyo forever.
		telefono.setOrigin(telefonoTexture.getHeight()/2, 0);
		telefono.setRotation(30);
		
		Timeline.createSequence()
				.beginSequence()
				.push(Tween.to(telefono, 4, 1).target(-30).ease(Sine.INOUT))
				.push(Tween.to(telefono, 4, 1).target(30).ease(Sine.INOUT)).end().repeatYoyo(-1,0).start(manager);
		stage.addActor(telefono);

		// Freccia per il passaggio allo schermo successivo
		frecciaTexture = new Texture(Gdx.files.internal("data/freccia.png"));
		freccia = new Image(frecciaTexture);
		freccia.setPosition(201, 417);
		// Created and placed here, but added to the stage only by apriPorta.
		Common.centraOrigine(freccia);
		
		
		//Caricamento particle system per effetto fumo
		particleEffect=new ParticleEffect();
		particleEffect.load(
				Gdx.files.internal("data/particle/smoke.p"),
				Gdx.files.internal("data/particle")
		);
		ParticleEffectActor particleEffectActor=new ParticleEffectActor();
		particleEffectActor.setEffect(particleEffect);
		stage.addActor(particleEffectActor);
		// The smoke actor is added after the others, so it is made untouchable to keep it from
		// catching touches meant for actors beneath it.
		particleEffectActor.setTouchable(Touchable.disabled);
		
		Common.apriPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);
	}

	/**
	 * Adds the arrow at alpha 0 and fades it in over 2 s with tween type 5. A click closes the
	 * door through Common, drops its own listener so one tap advances only once, and moves to
	 * scene NUM_SCENA + 1, here 6. A repeating type-3 tween pulses the arrow between 0.9 and 1.
	 */
	private void apriPorta() {
		stage.addActor(freccia);
		freccia.setColor(1, 1, 1, 0);
		Timeline.createSequence()
				.beginSequence()
				.push(Tween.to(freccia, 5, 2.0f).target(1f)
						.ease(Linear.INOUT)).end()
				.setCallback(new TweenCallback() {
					public void onEvent(int type, BaseTween<?> source) {
					}
				}).start(manager);

		freccia.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				
				Common.chiudiPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);

				// Rimuovo il listener al click
				freccia.removeListener(this);
				SuoniSingleton.getInstance().playPassi();
				ScreenManager.getInstance()
						.nextLevel(Scene5a.this, NUM_SCENA + 1);
			}
		});

		freccia.getY();
        Timeline.createSequence().beginSequence()
                .push(Tween.to(freccia, 3, 0.7f).target(0.9f,0.9f).ease(Linear.INOUT))
                .push(Tween.to(freccia, 3, 0.7f).target(1f,1f).ease(Linear.INOUT))
                .end().repeat(-1,0).start(manager);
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

	/**
	 * Latest accelerometer reading and the one from the previous sample, both kept between frames
	 * for detectShake.
	 */
	private float x;
	private float y;
	private float z;
	private float last_x;
	private float last_y;
	private float last_z;

	/**
	 * Times in milliseconds of the last sample and of the last accepted shake; -1 means none yet.
	 */
	private long lastUpdate = -1;
	private long lastShakeTime = -1;

	/**
	 * Samples at most once per 100 ms and measures how fast the sum of the three axes changed. For
	 * example, a change of 25 over 110 ms gives 25 / 110 * 10000 ≈ 2273, above 2000, so rompiVetro
	 * runs unless a shake was accepted in the last 1500 ms. On the first call lastUpdate is -1, so
	 * the elapsed time is the whole clock value; the speed is near 0 and that sample only primes
	 * last_*.
	 */
	private void detectShake() {
		long curTime = System.currentTimeMillis();
		// only allow one update every 100ms.
		if ((curTime - lastUpdate) > 100) {
			long diffTime = (curTime - lastUpdate);
			lastUpdate = curTime;

			x = Gdx.input.getAccelerometerX();
			y = Gdx.input.getAccelerometerY();
			z = Gdx.input.getAccelerometerZ();

			float speed = Math.abs(x + y + z - last_x - last_y - last_z) / diffTime * 10000;

			if (speed > 2000 && (curTime - lastShakeTime) > 1500) {
				lastShakeTime = curTime;
				rompiVetro();
			}

			// The previous values are stored on every sample, shake or not, so each comparison
			// spans one sampling interval.
			last_x = x;
			last_y = y;
			last_z = z;
		}
	}

	/**
	 * Runs its body once until init clears vetroRotto. It plays the glass sound, swaps in the
	 * broken glass and starts the smoke at (246, 239). It then opens both door leaves in parallel
	 * with tween type 3 to (0, 1) over 1.2 s, and that timeline's callback calls apriPorta.
	 */
	private void rompiVetro() {
		if (!vetroRotto) {
			vetroRotto=true;
			SuoniSingleton.getInstance().playVetro();
			vetro1.setVisible(false);
			vetro2.setVisible(true);

			particleEffect.setPosition(246, 239);
			particleEffect.start();

			SuoniSingleton.getInstance().playAperturaporta();
			Timeline.createSequence()
					.beginParallel()
					.push(Tween.to(porta[0], 3, 1.2f).target(0.0f,1f).ease(Linear.INOUT))
					.push(Tween.to(porta[1], 3, 1.2f).target(0.0f,1f).ease(Linear.INOUT))
					.end().setCallback(new TweenCallback() {
						@Override
						public void onEvent(int type, BaseTween<?> source) {
							apriPorta();
						}
					}).start(manager);
		}
	}

	/**
	 * Releases the textures, stage, particle effect and batch created in show. Anything new loaded
	 * there needs a matching line here.
	 */
	@Override
	public void dispose() {
		super.dispose();
		Common.dispose(portaTexture);
		Common.dispose(backgroundTexture);
		Common.dispose(frecciaTexture);
		Common.dispose(stage);
		Common.dispose(vetro1Texture);
		Common.dispose(vetro2Texture);
		Common.dispose(telefonoTexture);
		Common.dispose(particleEffect);
		Common.dispose(batch);
	}
}
