/*
 * Runs a puzzle screen where seven draggable figures must each be dropped on a target zone while
 * the matching one of seven randomly changing states is shown. show builds the stage and starts a
 * timer that swaps the shown state every three seconds, except while a drop animation runs. Each
 * accepted drop records the state shown at release and calls checkFinito. When every recorded
 * state equals its figure's index, checkFinito opens the two door leaves; once every figure is
 * recorded with any mismatch, it resets them all. The open door reveals an arrow whose click moves
 * to the next scene.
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
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.Timer.Task;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import java.util.Random;

import the.floor.escape.common.Common;
import the.floor.escape.common.SaccaSingleton;
import the.floor.escape.common.SuoniSingleton;

public class Scene95a extends GameScreen {

	/**
	 * Scene number; it picks the asset folder in PRE, the door setup and the next level
	 * (NUM_SCENA+1).
	 */
	int NUM_SCENA = 95;

	OrthographicCamera camera;
	SpriteBatch batch;

	Image background;
	Texture backgroundTexture;
	
	String PRE = "data/scene" + NUM_SCENA + "a/";
	
	Image[] porta = new Image[2];
	Texture portaTexture;
	TextureRegion[] portaTextureRegions;
	
	Texture statiTexture;
	TextureRegion[] statiTextureRegions;
	Image statoAttuale;
	
	Texture oggettiTexture;
	TextureRegion[] oggettiRegions;

	Texture frecciaTexture;
	Image freccia;
	
	Timer timer;
	
	/**
	 * Start position of each figure, by index; the figure returns here after a missed drop or a
	 * reset.
	 */
	float[] xIniziale = {-7,48,138,291,125,-4,333};
	float[] yIniziale = {177,197,187,193,199,200,210};
	
	Image[] oggetti = new Image[7];
	/**
	 * Per figure, -1 while not yet swallowed, otherwise the state index that was shown at release.
	 */
	int[] statoOggetti = new int[7];
	/**
	 * Figure i is correct only if swallowed while state i is shown, so the solution is the
	 * identity.
	 */
	int[] soluzione = new int[]{0,1,2,3,4,5,6};
	int attuale = 0;
	
	/**
	 * Set while a swallow animation runs so the timer leaves attuale unchanged during it.
	 */
	boolean inAnimazione = false;
	
	public Scene95a() {
		init();
	}

	@Override
	public void init() {
		// Stops any timer left from an earlier showing before the state is reset, so two timers
		// never change attuale at once.
		Common.dispose(timer);
		attuale = 0;
		super.init();
	}


	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		if (manager != null)
			manager.update(delta);

		camera.update();

		batch.setProjectionMatrix(camera.combined);
		// Actions advance by at most 1/30 s per frame, so a long frame such as 0.1 s moves them
		// only 0.033 s, while the tween manager above gets the raw delta.
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));

		//Stampo tutto
		batch.begin();
		stage.draw();

		batch.end();


		// The timer is stopped before leaving, because it would otherwise keep firing and changing
		// drawables on this screen.
		if (Gdx.input.isKeyPressed(Keys.BACK)) {
			Common.dispose(timer);
			ScreenManager.getInstance().nextLevel(this,-1);	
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


		//Sacca
		SaccaSingleton.getInstance().initSacca(stage, this, NUM_SCENA);


		//Background
		backgroundTexture = new Texture(Gdx.files.internal(PRE + "bg.jpg"));
		background = new Image(backgroundTexture);
		background.setPosition(0, 800 - background.getHeight());
		stage.addActor(background);
		
		//Porta
		portaTexture = new Texture(Gdx.files.internal(PRE + "porta.jpg"));
		// The door image is split into a left and a right half, one region per leaf.
		portaTextureRegions = TextureRegion.split(portaTexture, portaTexture.getWidth()/2, portaTexture.getHeight())[0];
		for (int i=0;i<porta.length;i++) {
			porta[i] = new Image(new TextureRegionDrawable(portaTextureRegions[i]));
			if (i==0) {
				porta[i].setPosition(112, 308);
				porta[i].setOrigin(0, 0);
			} else {
				porta[i].setPosition(porta[i-1].getX()+porta[i-1].getWidth(), porta[i-1].getY());
				// The right leaf sits flush after the left one and has its origin on its outer
				// right edge, while the left leaf's origin is its left edge, so scaling pulls each
				// leaf toward its own side.
				porta[i].setOrigin(porta[1].getWidth(), 0);
			}
			stage.addActor(porta[i]);
		}
		
		//Io
		statiTexture = new Texture(Gdx.files.internal(PRE + "stati.png"));
		// Seven equal frames side by side; attuale indexes into them and ranges 0 to 6.
		statiTextureRegions = TextureRegion.split(statiTexture, statiTexture.getWidth()/7, statiTexture.getHeight())[0];
		statoAttuale = new Image(new TextureRegionDrawable(statiTextureRegions[0]));
		statoAttuale.setPosition(145, 329);
		Common.centraOrigine(statoAttuale);
		stage.addActor(statoAttuale);
		
		//Oggetti
		oggettiTexture = new Texture(Gdx.files.internal(PRE + "figure.png"));
		oggettiRegions = TextureRegion.split(oggettiTexture, oggettiTexture.getWidth()/7, oggettiTexture.getHeight())[0];
		for (int i=0;i<oggetti.length;i++) {
			// The loop index is copied to a final local so each listener refers to its own figure.
			final int indice = i;
			oggetti[i] = new Image(new TextureRegionDrawable(oggettiRegions[i])) {
				{
					this.addListener(new InputListener() {
						@Override
						public boolean touchDown(InputEvent event, float x, float y,int pointer, int button) {
							// Returning true only for the first pointer makes scene2d send drag
							// and release events for that finger alone.
							return pointer == 0;
						}

						@Override
						public void touchDragged(InputEvent event, float x,float y, int pointer) {
							if (pointer == 0) {
								// Keeps the figure centred under the finger by offsetting the
								// touch point by half its size.
								float newX = event.getStageX() - getWidth() / 2f;
								float newY = event.getStageY() - getHeight() / 2f;
								setPosition(newX, newY);
							}
						}

						@Override
						public void touchUp(InputEvent event, float x, float y,int pointer, int button) {
							if (pointer == 0) {
								// The drop counts only if the figure's corner, found by the same
								// half-size offset, passes Common.inRange against 140 with 60 and
								// 540 with 80.
								if (Common.inRange(140, event.getStageX() - getWidth() / 2f, 60) && Common.inRange(540, event.getStageY() - getHeight() / 2f, 80)) {
									SuoniSingleton.getInstance().playIngoia();
									// attuale is captured here because the timer may change it
									// during the one-second tweens that follow.
									final int statoAlRilascio = attuale;
									inAnimazione = true;
									Timeline.createSequence()
									.beginSequence()
									.push(Tween.to(oggetti[indice],1,1f).target(140,592).ease(Linear.INOUT))
									.push(Tween.to(oggetti[indice],3,1).target(1,0).ease(Linear.INOUT))
									.push(Tween.to(oggetti[indice],5,1).target(0).ease(Linear.INOUT))
									.end()
									.setCallback(new TweenCallback() {
										@Override
										public void onEvent(int type,BaseTween<?> source) {
											inAnimazione = false;
											// The state recorded is the one shown when the object
											// was dropped, so a change made by the timer during the
											// swallow does not alter it.
											statoOggetti[indice] = statoAlRilascio;
											checkFinito();
										}
									})
									.start(manager);
								} else {
									// A missed drop clears any earlier record for this figure and
									// tweens it back to its start over two seconds.
									statoOggetti[indice] = -1;
									Timeline.createSequence()
									.beginSequence()
									.push(Tween.to(oggetti[indice],1,2f).target(xIniziale[indice],yIniziale[indice]).ease(Linear.INOUT))
									.end().start(manager);
								}
							}
						}


					});

				}
			};
			oggetti[i].setPosition(xIniziale[i], yIniziale[i]);
			// Every figure starts unrecorded, so checkFinito cannot succeed until each has been
			// dropped.
			statoOggetti[i]=-1;
			stage.addActor(oggetti[i]);
		}
		

		//Freccia
		frecciaTexture = new Texture(Gdx.files.internal("data/frecciaN.png"));
		freccia = new Image(frecciaTexture);
		freccia.setPosition(143, 326);
		Common.centraOrigine(freccia);

		Common.apriPortaInizale(stage, manager, NUM_SCENA,portaTextureRegions);
		
		
		// Every 3 seconds pick a new random state, unless an object is being swallowed
		timer = new Timer();
		// Fires at once, then every 3 seconds; nextInt(7) yields 0 to 6, one per frame in
		// statiTextureRegions.
		timer.scheduleTask(new Task() {
			
			@Override
			public void run() {
				if (!inAnimazione) {
					attuale = new Random().nextInt(7);
					statoAttuale.setDrawable(new TextureRegionDrawable(statiTextureRegions[attuale]));
				}
				
			}
		}, 0, 3, 9999);

	}
	
	/**
	 * Compares each recorded state with the solution and also notes whether any figure is still
	 * unrecorded.
	 */
	private void checkFinito() {
		boolean finito=true;
		boolean tutti = true;
		for (int i=0;i<soluzione.length;i++) {
			if (soluzione[i] != statoOggetti[i])
				finito=false;
			if (statoOggetti[i]==-1)
				tutti = false;
		}			
		// finito implies that all figures are recorded, since the solution holds no -1. For
		// example, states {0,1,2,3,4,5,6} open the door and stop the timer, and touch is disabled
		// so no figure can change its record during the door tweens.
		if (finito) {
			Common.dispose(timer);
			for (int i=0;i<oggetti.length;i++)
				oggetti[i].setTouchable(Touchable.disabled);
			statoAttuale.setVisible(false);
			SuoniSingleton.getInstance().playAperturaporta();
			Timeline.createSequence().beginParallel()
			.push(Tween.to(porta[0], 3, 1.2f).target(0,1).ease(Linear.INOUT))
			.push(Tween.to(porta[1], 3, 1.2f).target(0,1).ease(Linear.INOUT))
			.end()
			.setCallback(new TweenCallback() {
				@Override
				public void onEvent(int type, BaseTween<?> source) {
					apriPorta();
				}
			})
			.start(manager);
		} else if (tutti) {
			// Reached only when all seven are recorded with at least one mismatch, e.g. figure 2
			// swallowed at state 5. The loop undoes the swallow tweens' effect by restoring scale,
			// position, opacity and visibility, and clears every record.
			SuoniSingleton.getInstance().playErrore();
			for (int i=0;i<oggetti.length;i++) {
				oggetti[i].setScale(1, 1);
				oggetti[i].setPosition(xIniziale[i],yIniziale[i]);
				Common.setOpacity(oggetti[i], 1);
				oggetti[i].setVisible(true);
				
				statoOggetti[i] = -1;
			}
		}
	}
	
	private void apriPorta() {
		// The arrow joins the stage only now, fully transparent, and is then tweened in over two
		// seconds.
		stage.addActor(freccia);
		freccia.setColor(1, 1, 1, 0);
		Timeline.createSequence()
		.beginSequence()
		.push(Tween.to(freccia,5,2f).target(1).ease(Linear.INOUT))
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
				// The listener removes itself after the first click, so repeated taps start the
				// door closing and the level change only once.
				freccia.removeListener(this);
				SuoniSingleton.getInstance().playPassi();

				ScreenManager.getInstance().nextLevel(Scene95a.this, NUM_SCENA+1);
			}
		});

		float y = freccia.getY();

		// Loops forever between type-3 targets (0.9, 0.9) and (1, 1), 0.7 s each way.
		Timeline.createSequence()
		.beginSequence()
		.push(Tween.to(freccia,3,0.7f).target(0.9f,0.9f).ease(Linear.INOUT))
		.push(Tween.to(freccia,3,0.7f).target(1,1).ease(Linear.INOUT))
		.end().repeat(Tween.INFINITY, 0)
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
		// Releases the textures, stage, timer and batch that show created.
		super.dispose();

		Common.dispose(portaTexture);
		Common.dispose(backgroundTexture);
		Common.dispose(frecciaTexture);
		Common.dispose(stage);
		Common.dispose(oggettiTexture);
		Common.dispose(timer);
		Common.dispose(batch);
	}
}
