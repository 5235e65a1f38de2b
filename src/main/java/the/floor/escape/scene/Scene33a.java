/*
 * Runs a reflex puzzle scene. Three items cross the screen, and the player must tap them in
 * element order 0 to 6 to open the two-part door. Each of the three Timers repeatedly gives one
 * item a random element from the seven-frame strip and sends it across at a random height and
 * speed. Taps advance or reset the shared sequenza counter and show or hide the matching risultato
 * markers. When the count reaches 7, the door tweens run, and their callback calls apriPorta,
 * which shows the arrow that leads to the next scene.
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
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import java.util.Random;

import the.floor.escape.common.Common;
import the.floor.escape.common.SaccaSingleton;
import the.floor.escape.common.SuoniSingleton;

public class Scene33a extends GameScreen {

	OrthographicCamera camera;
	SpriteBatch batch;

	Texture backgroundTexture, portaTexture, frecciaTexture, sequenzaTexture;
	Image background, freccia;
	TextureRegion[] portaTextureRegions, sequenzaTextureRegions;

	int NUM_SCENA = 33;
	String PRE = "data/scene" + NUM_SCENA + "a/";

	/**
	 * porta holds the two door halves, risultato the seven progress markers, and itemCasuale the
	 * three moving items that can be tapped.
	 */
	Image[] porta = new Image[2], risultato = new Image[7], itemCasuale = new Image[3];

	/**
	 * Each timer drives the itemCasuale entry with the same index, on its own period from durata.
	 */
	Timer[] timer = new Timer[3];

	/**
	 * This counts the elements tapped in order: 0 to 7 during play, then 8 once the door opens,
	 * after which no tap can match again.
	 */
	int sequenza = 0;
	/**
	 * numElemento[i] is the element (0 to 6) that itemCasuale[i] currently shows, set by its
	 * timer. It starts at 0 for every item.
	 */
	int[] numElemento = new int[3];

	int posX = 190 ;
	int posY = 215 ;
	
	float[] durata = new float[]{4f, 5f, 6f};
	
	public Scene33a() {
		init();
	}

	@Override
	public void init() {
		super.init();
		for(int i=0; i<timer.length; i++) {
			Common.dispose(timer[i]);
		}
		sequenza = 0;
	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		if(manager != null) manager.update(delta);
		camera.update();
		batch.setProjectionMatrix(camera.combined);
		// Capping the step at 1/30 s keeps a long frame from making actors jump.
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
		batch.begin();
		stage.draw();
		batch.end();
		if (Gdx.input.isKeyPressed(Keys.BACK)) {
			// The timers are stopped before leaving so that their tasks do not keep moving items
			// on a scene that is no longer shown.
			for(int i=0; i<timer.length; i++) {
				Common.dispose(timer[i]);
			}
			ScreenManager.getInstance().nextLevel(this, -1);
			return;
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
		/*
		 * SFONDO
		 * Porte
		 * portaA
		 * portaB
		 */
		backgroundTexture = new Texture(Gdx.files.internal(PRE + "bg.jpg"));
		background = new Image(backgroundTexture);
		background.setPosition(0, 800 - background.getHeight());
		stage.addActor(background);
		portaTexture = new Texture(Gdx.files.internal(PRE + "porta.jpg"));
		// Splits the door image into two halves side by side: region 0 is the left half and region
		// 1 is the right half.
		portaTextureRegions = TextureRegion.split(portaTexture, portaTexture.getWidth() / 2, portaTexture.getHeight())[0];
		for(int i=0; i<porta.length; i++) {
			porta[i] = new Image(new TextureRegionDrawable(portaTextureRegions[i]));
			if(i == 0) {
				porta[i].setPosition(119, 327);
				porta[i].setOrigin(0, 0);
			} else {
				// Places the right half flush against the left one, with its origin at its own
				// right edge. The two halves therefore pivot about their outer edges.
				porta[i].setPosition(porta[i-1].getX() + porta[i-1].getWidth(), porta[i-1].getY());
				porta[i].setOrigin(porta[1].getWidth(), 0);
			}
			stage.addActor(porta[i]);
		}

		//item buttati sullo schermo
		
		sequenzaTexture = new Texture(Gdx.files.internal(PRE + "sequenza.png"));
		// Seven equal columns, where region i is element i. The same regions are used for both the
		// markers and the moving items.
		sequenzaTextureRegions = TextureRegion.split(sequenzaTexture, sequenzaTexture.getWidth() / 7, sequenzaTexture.getHeight())[0];
		
		for(int i=0; i<risultato.length; i++) {
			risultato[i] = new Image(new TextureRegionDrawable(sequenzaTextureRegions[i]));
			// The markers stack 10 units apart from (190, 215), so marker 6 sits at y 275. All
			// stay hidden until earned.
			risultato[i].setPosition(posX, posY + i*10);
			Common.centraOrigine(risultato[i]);
			stage.addActor(risultato[i]);
			risultato[i].setVisible(false);

		}
		
		for(int i=0; i<itemCasuale.length; i++) {
			final int indice = i;
			// Every item starts showing element 0, off screen at x = -200, until its timer first
			// runs.
			itemCasuale[i] = new Image(new TextureRegionDrawable(sequenzaTextureRegions[0]));
			Common.centraOrigine(itemCasuale[i]);
			stage.addActor(itemCasuale[i]);
			itemCasuale[i].setDrawable(new TextureRegionDrawable(sequenzaTextureRegions[0]));
			itemCasuale[i].setPosition(-200, 400);
			itemCasuale[i].addListener(new ClickListener() {
				@Override
				public boolean touchDown(InputEvent event, float x, float y,
						int pointer, int button) {
					// This tween plays on every tap, whether or not the tap is correct.
					Timeline.createSequence().beginParallel()
					.push(Tween.set(itemCasuale[indice], 4).target(0).ease(Linear.INOUT))
					.push(Tween.to(itemCasuale[indice], 4, 0.5f).target(360).ease(Linear.INOUT))
					.end().start(manager);
					// For example, with sequenza at 2, tapping an item whose numElemento is 2
					// reveals risultato[2] and sets sequenza to 3. Tapping one showing 5 plays the
					// error sound, hides every marker and sets sequenza back to 0.
					if(sequenza == numElemento[indice]) {
						//ingoiato
						SuoniSingleton.getInstance().playIngoia();
						risultato[sequenza].setVisible(true);
						sequenza++;
					} else if(sequenza < 7) {
						//errore
						SuoniSingleton.getInstance().playErrore();
						sequenza = 0;
						for(int i=0; i<risultato.length; i++) {
							risultato[i].setVisible(false);
						}
					}
					// Reached only once, on the seventh correct tap, because sequenza is then
					// moved past 7.
					if(sequenza == 7) {
						sequenza++;
						SuoniSingleton.getInstance().playAperturaporta();
						Timeline.createSequence().beginParallel()
						.push(Tween.to(porta[0], 3 , 1.2f).target(0, 1).ease(Linear.INOUT))
						.push(Tween.to(porta[1], 3 , 1.2f).target(0, 1).ease(Linear.INOUT))
						.end().setCallback(new TweenCallback() {
							@Override
							public void onEvent(int type, BaseTween<?> source) {
								apriPorta();
							}
						})
						.start(manager);
					}
					return super.touchDown(event, x, y, pointer, button);
				}
			});

		}

		for(int j=0; j<timer.length; j++) {
			final int indice = j;
			timer[j] = new Timer();
			// The task first runs with no delay, then every durata[indice] seconds (4, 5 or 6), up
			// to 99999 repeats.
			timer[j].scheduleTask(new Timer.Task(){
				public void run() {
					/*
					 * random su quale fra gli item [0-6]
					 */
					numElemento[indice] = new Random().nextInt(7);
					itemCasuale[indice].setDrawable(new TextureRegionDrawable(sequenzaTextureRegions[numElemento[indice]]));
					itemCasuale[indice].setVisible(true);
					// nextInt(15) gives 0 to 14, so vel lies between 2.0 and 3.4 s. That is below
					// the shortest period of 4 s, so one pass ends before the next begins.
					float vel = (new Random().nextInt(15) / 10f ) + 2 ;
					// This local hides the posY field. It picks a height from 320 to 659.
					int posY = new Random().nextInt(340) + 320 ;
					// Jumps the item to x = -200 at the chosen height, then moves it to x = 500 at
					// the same height over vel seconds.
					Timeline.createSequence().beginSequence()
					.push(Tween.set(itemCasuale[indice], 1).target(-200, posY ).ease(Linear.INOUT))
					.push(Tween.to(itemCasuale[indice], 1, vel).target(500, posY).ease(Linear.INOUT))
					.end().start(manager);
				}
			}, 0f, durata[indice], 99999);
		}


		frecciaTexture = new Texture(Gdx.files.internal("data/freccia.png"));
		freccia = new Image(frecciaTexture);
		// The arrow is built here but is only added to the stage by apriPorta.
		freccia.setPosition(200+1, 400+17);
		Common.centraOrigine(freccia);

		//porta iniziale chiusa e a terra
		Common.apriPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);
	}

	private void apriPorta() {
		// Called only from the door-opening callback. It adds the arrow with alpha 0, then tweens
		// it to 1 over 2 s.
		stage.addActor(freccia);
		freccia.setColor(1, 1, 1, 0);
		Timeline.createSequence()
		.beginSequence()
		.push(Tween.to(freccia , 5, 2).target(1).ease(Linear.INOUT))		
		.end().setCallback(new TweenCallback() {
			@Override
			public void onEvent(int type, BaseTween<?> source) {
			}
		})
		.start(manager);
		
		freccia.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Common.chiudiPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);
				// Removing the listener keeps a second click from calling nextLevel again.
				freccia.removeListener(this);
				SuoniSingleton.getInstance().playPassi();
				// Goes to scene NUM_SCENA + 1, which is 34.
				ScreenManager.getInstance().nextLevel(Scene33a.this, NUM_SCENA+1);
			}
		});
		//ESTETICO
		float animFreccia = 0.7f;
		freccia.getY();
		// Repeats forever: 0.7 s towards (0.9, 0.9), then 0.7 s back to (1, 1), a 1.4 s cycle.
		Timeline.createSequence()
		.beginSequence()
		.push(Tween.to(freccia , 3, animFreccia).target(0.9f, 0.9f).ease(Linear.INOUT))
		.push(Tween.to(freccia , 3, animFreccia).target(1, 1).ease(Linear.INOUT))
		.end().repeat(-1, 0f)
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
		// Releases the textures, stage, batch and the three timers created in show.
		super.dispose();
		Common.dispose(portaTexture);
		Common.dispose(backgroundTexture);
		Common.dispose(frecciaTexture);
		Common.dispose(stage);
		Common.dispose(sequenzaTexture);
		for(int i=0; i<timer.length; i++) {
			Common.dispose(timer[i]);
		}
		Common.dispose(batch);
	}
}
