/*
 * Runs floor 17's puzzle: the door opens after the hand image is held down with the first pointer
 * for numeroSecondiPressione seconds. While it is held, render brightens the light image in step
 * with the elapsed time. Releasing early resets the timer and the light. The rug cycles bag slot 0
 * through SaccaSingleton. When that slot reports state 2, each swipe, caught by a gesture detector
 * chained after the stage, fades the dirt image until ten swipes remove it. Once the door tween
 * ends, apriPorta adds an arrow that moves on to scene 18.
 */
package the.floor.escape.scene;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.equations.Linear;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import the.floor.escape.common.Common;
import the.floor.escape.common.SaccaSingleton;
import the.floor.escape.common.SimpleDirectionGestureDetector;
import the.floor.escape.common.SuoniSingleton;

public class Scene17a extends GameScreen {
	int NUM_SCENA = 17;
	/**
	 * Asset prefix data/scene17a/, derived from NUM_SCENA.
	 */
	String PRE = "data/scene" + NUM_SCENA + "a/";

	SpriteBatch batch;
	OrthographicCamera camera;

	Texture backgroundTexture, portaTexture, frecciaTexture, tappetoTexture,
			sporcoTexture, manoTexture, luceTexture;
	Image background, mano, sporco, luce, freccia, tappeto;
	Image[] porta = new Image[2];
	TextureRegion[] portaTextureRegions;

	/**
	 * Counts down from 10 on each counted swipe; it also sets the dirt's alpha in tenths.
	 */
	int contatoreSwipe = 10;
	/**
	 * TimeUtils.nanoTime taken when pointer 0 presses the hand; 0 while it is not held, which
	 * render treats as no press.
	 */
	long tempoStart = 0;
	boolean finito = false;
	int numeroSecondiPressione = 5;

	public Scene17a() {
		init();
	}

	@Override
	public void init() {
		// Called from the constructor and on each reload, so the swipe count, hold timer and
		// solved flag start fresh.
		super.init(); // queste varabili vengono resettate ogni volta che viene
						// caricata la scena
		contatoreSwipe = 10;
		tempoStart = 0;
		finito = false;
		numeroSecondiPressione = 5;
	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		if (manager != null)
			manager.update(delta);
		camera.update();
		batch.setProjectionMatrix(camera.combined);
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
		batch.begin();
		stage.draw();

		batch.end();
		// BACK leaves for level -1 straight from render.
		if (Gdx.input.isKeyPressed(Keys.BACK)) {
			ScreenManager.getInstance().nextLevel(this, -1);
		}

		if (tempoStart != 0 && !finito) {
			// Nanoseconds converted to seconds.
			double deltaTempo = (TimeUtils.nanoTime() - tempoStart) / 1E09;
			// Light alpha rises linearly from 0.2 to 1.0 over the hold; e.g. after 2.5 of 5
			// seconds, 0.8 * 0.5 = 0.4, giving 0.6.
			float alpha = (float) (0.8 * (deltaTempo / numeroSecondiPressione));
				
			// The door opens only on a hold strictly longer than numeroSecondiPressione. Because
			// finito is set at once, later frames skip this block and the opening runs only once.
			if (deltaTempo > numeroSecondiPressione) {				
				finito = true;
				SuoniSingleton.getInstance().playAperturaporta();

				// aperura porta
				Timeline.createSequence().beginParallel()
						.push(Tween.to(porta[0], 3, 1.2f)
								.target(0, 1f).ease(Linear.INOUT))
						.push(Tween.to(porta[1], 3, 1.2f)
								.target(0, 1f).ease(Linear.INOUT)).end()
						.setCallback(new TweenCallback() {
							@Override
							public void onEvent(int type, BaseTween<?> source) {
								apriPorta();
							}
						}).start(manager);
			} else
				luce.setColor(luce.getColor().r, luce.getColor().g, luce
						.getColor().b, 0.2f + alpha);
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

		// Sets up bag slots for this scene on the new stage.
		SaccaSingleton.getInstance().initSacca(stage, this, NUM_SCENA);


		backgroundTexture = new Texture(Gdx.files.internal(PRE + "bg.jpg"));
		background = new Image(backgroundTexture);
		background.setPosition(0, 800   
				- background.getHeight());
		stage.addActor(background);
		
		portaTexture = new Texture(Gdx.files.internal(PRE + "porta.jpg"));
		portaTextureRegions = TextureRegion.split(portaTexture,
				portaTexture.getWidth() / 2, portaTexture.getHeight())[0];
		for (int i = 0; i < porta.length; i++) {
			porta[i] = new Image(new TextureRegionDrawable(
					portaTextureRegions[i]));
			if (i == 0) {
				porta[i].setPosition(119, 327);
				porta[i].setOrigin(0, 0);
			} else {
				porta[i].setPosition(porta[i - 1].getX()
						+ porta[i - 1].getWidth(), porta[i - 1].getY());
				// The right half pivots on its right edge and the left half on its left edge, so
				// folding x scale to 0 closes each toward its outer side.
				porta[i].setOrigin(porta[1].getWidth(), 0); // rotazione della
				// porta
			}

			stage.addActor(porta[i]);
		}

		tappetoTexture = new Texture(Gdx.files.internal(PRE + "tappeto.png"));
		tappeto = new Image(tappetoTexture);
		tappeto.setPosition(146, 238);
		Common.centraOrigine(tappeto);
		stage.addActor(tappeto);

		tappeto.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				SuoniSingleton.getInstance().playClickmetallico2();
				// Reads slot 0's state on each tap: 0 calls inserisciOggetto with the rug, 1 calls
				// selezionaOggetto, 2 calls deselezionaOggetto.
				if (SaccaSingleton.getInstance().getSelezionato(0) == 0)
					SaccaSingleton.getInstance().inserisciOggetto(0, tappeto);
				else if (SaccaSingleton.getInstance().getSelezionato(0) == 1)
					SaccaSingleton.getInstance().selezionaOggetto(0);
				else if (SaccaSingleton.getInstance().getSelezionato(0) == 2)
					SaccaSingleton.getInstance().deselezionaOggetto(0);
			}
		});
		
		manoTexture = new Texture(Gdx.files.internal(PRE + "mano.png"));
		mano = new Image(manoTexture);
		mano.setPosition(406, 459);
		Common.centraOrigine(mano);
		mano.addListener(new InputListener() {
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				// Only the first pointer starts a hold; other fingers are refused.
				if (pointer != 0)
					return false;
				else {
					mano.setScale(1.05f);
					tempoStart = TimeUtils.nanoTime();
					// Returning true makes scene2d send this listener the matching touchUp.
					return true;
				}
			}

			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
			}

			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				if (pointer == 0) {
					mano.setScale(1f);
					// Release cancels the hold, and render stops updating the light.
					tempoStart = 0;
					// Once solved, the light keeps its last brightness instead of dropping back.
					if (!finito)
						luce.setColor(luce.getColor().r, luce.getColor().g,
								luce.getColor().b, 0.2f);
				}
			}
		});
		stage.addActor(mano);
		
		sporcoTexture = new Texture(Gdx.files.internal(PRE + "sporco.png"));
		sporco = new Image(sporcoTexture);
		sporco.setPosition(368, 415);
		Common.centraOrigine(sporco);
		// Added after the hand, so it draws on top of it.
		stage.addActor(sporco);
		
		luceTexture = new Texture(Gdx.files.internal(PRE + "luce1.png"));
		luce = new Image(luceTexture);
		luce.setPosition(224, 680);
		Common.centraOrigine(luce);
		stage.addActor(luce);
		// Starting brightness is alpha 0.2, the same value a release restores.
		luce.setColor(luce.getColor().r, luce.getColor().g, luce.getColor().b, 0.2f);
		
		frecciaTexture = new Texture(Gdx.files.internal("data/freccia.png"));
		freccia = new Image(frecciaTexture);
		freccia.setPosition(201, 417);
		Common.centraOrigine(freccia);
		
		Common.apriPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);
		
		
		// Wraps the stage set earlier, so the stage gets each event first and the gesture detector
		// sees it only when the stage does not handle it.
		InputMultiplexer inputMultiplexer = new InputMultiplexer(Gdx.input.getInputProcessor());
		// All four swipe directions count the same.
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
		Gdx.input.setInputProcessor(inputMultiplexer);
	}
	
	/**
	 * A swipe counts only while slot 0 is in state 2. Each one plays a sound, lowers the count and
	 * sets the dirt's alpha to count * 0.1; e.g. after three swipes it is 0.7, and the tenth
	 * removes the dirt.
	 */
	private void gestisciSwipe() {
		if (SaccaSingleton.getInstance().getSelezionato(0) == 2) {
			SuoniSingleton.getInstance().playSoffio();
			contatoreSwipe--;
			if (contatoreSwipe == 0)
				sporco.remove();
			else
				sporco.setColor(1, 1, 1, contatoreSwipe * 0.1f);
		}
	}

	/**
	 * Shows the exit arrow once the door halves have folded: it fades in over 2 s, then pulses
	 * forever.
	 */
	private void apriPorta() {
		stage.addActor(freccia);
		freccia.setColor(1, 1, 1, 0);
		// tipo 5: trasparenza
		Timeline.createSequence().beginSequence()
				.push(Tween.to(freccia, 5, 2).target(1).ease(Linear.INOUT))
				.end().setCallback(new TweenCallback() {
					@Override
					public void onEvent(int type, BaseTween<?> source) {
					}
				}).start(manager);
		freccia.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				Common.chiudiPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);

				// The listener removes itself so a repeated tap cannot start a second level
				// change.
				freccia.removeListener(this);
				SuoniSingleton.getInstance().playPassi();
				// Moves on to level 18.
				ScreenManager.getInstance().nextLevel(Scene17a.this, NUM_SCENA + 1);
			}
		});

		freccia.getY();
		// tipo 3: scala
		Timeline.createSequence().beginSequence()
				.push(Tween.to(freccia,	3, 0.7f).target(0.9f, 0.9f).ease(Linear.INOUT))
				.push(Tween.to(freccia, 3, 0.7f).target(1, 1).ease(Linear.INOUT))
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
		// Frees this scene's textures, stage and batch.
		super.dispose();
		Common.dispose(portaTexture);
		Common.dispose(backgroundTexture);
		Common.dispose(frecciaTexture);
		Common.dispose(stage);
		Common.dispose(tappetoTexture);
		Common.dispose(sporcoTexture);
		Common.dispose(manoTexture);
		Common.dispose(luceTexture);
		Common.dispose(batch);
	}
}
