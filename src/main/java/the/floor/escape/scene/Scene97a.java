/*
 * Runs a lamp-sequence puzzle screen with a two-panel door. The player taps two lamps in a fixed
 * 13-step order to open the door. show() builds every actor on a 480x800 stage. Lamp taps advance
 * or reset the sequenza counter against soluzione. A full match tweens the door halves, and their
 * callback calls apriPorta(), which reveals an arrow whose tap moves to the next level. render()
 * advances the tween manager and the stage each frame.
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
import com.badlogic.gdx.utils.viewport.StretchViewport;

import the.floor.escape.common.Common;
import the.floor.escape.common.SaccaSingleton;
import the.floor.escape.common.SuoniSingleton;

public class Scene97a extends GameScreen {
	SpriteBatch batch;
	OrthographicCamera camera;
	int NUM_SCENA=97;
	/**
	 * Asset folder derived from the scene number, e.g. 97 gives "data/scene97a/".
	 */
	String PRE="data/scene"+NUM_SCENA+"a/";

	Texture backgroundTexture;
	Image background;
	
	Texture portaTexture;
	TextureRegion[] portaTextureRegions;
	Image[] porta=new Image[2];
	
	Texture pulsanteTexture;
	Image pulsante;
	
	Texture numeriTexture;
	Image numeri;

	Texture lampTexture;
	Image[] lamp=new Image[2];
	/**
	 * Number of consecutive correct lamp taps so far, from 0 up to soluzione.length.
	 */
	int sequenza=0;
	/**
	 * Expected lamp index for each step of the sequence.
	 */
	int[] soluzione;
	float[] xLamp, yLamp;
	
	Texture frecciaTexture;
	Image freccia;
	
	public Scene97a() {
		super();
		// Only five entries are set to 1, so the required order is 0,0,0,1,1,0,0,0,0,1,1,1,0.
		soluzione=new int[13];
		soluzione[3]=1;
		soluzione[4]=1;
		soluzione[9]=1;
		soluzione[10]=1;
		soluzione[11]=1;
		
		// Resting position of each lamp, used both to place it and as the end point of its bob
		// tween.
		xLamp=new float[] {38,387};
		yLamp=new float[] {695,695};
		
		init();
	}
	
	@Override
	public void init() {
		super.init();
		// Restarts the sequence whenever the screen is reinitialised, including from the
		// constructor.
		sequenza=0;
	}
	
	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0f, 0f, 0f, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		if(manager!=null)
			manager.update(delta);
		camera.update();
		batch.setProjectionMatrix(camera.combined);
		// The stage delta is capped at 1/30 s so a long frame cannot jump actions ahead, while the
		// tween manager above gets the raw delta.
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
		
		batch.begin();
		stage.draw();
		batch.end();
		// Polled every frame while BACK is held, not once per press.
		if(Gdx.input.isKeyPressed(Keys.BACK)) {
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
		stage=new Stage(new StretchViewport(480,800));
		Gdx.input.setInputProcessor(stage);
		
		batch = new SpriteBatch();

		SaccaSingleton.getInstance().initSacca(stage, this, NUM_SCENA);
		backgroundTexture=new Texture(Gdx.files.internal(PRE+"bg.jpg"));
		background=new Image(backgroundTexture);
		background.setPosition(0, 800-background.getHeight());
		stage.addActor(background);
		
		portaTexture=new Texture(Gdx.files.internal(PRE+"porta.jpg"));
		// Cuts the door texture into two equal-width halves and takes the single row of the split.
		portaTextureRegions=TextureRegion.split(portaTexture, portaTexture.getWidth()/2, portaTexture.getHeight())[0];
		for (int i=0;i<porta.length;i++) {
			porta[i]=new Image(new TextureRegionDrawable(portaTextureRegions[i]));
			// The left half is fixed at (102,310) with its origin at its bottom-left; the right
			// half sits flush against it with its origin at its own bottom-right, so each half
			// transforms about its outer edge when the door tweens run.
			if(i==0) {
				porta[i].setPosition(102, 310);
				porta[i].setOrigin(0, 0);
			} else {
				porta[i].setPosition(porta[i-1].getX()+porta[i-1].getWidth(), porta[i-1].getY());
				porta[i].setOrigin(porta[1].getWidth(), 0);	
			}
			stage.addActor(porta[i]);
		}
	
		numeriTexture=new Texture(Gdx.files.internal(PRE+"numeri.png"));
		numeri=new Image(numeriTexture);
		numeri.setPosition(158, 722);
		Common.centraOrigine(numeri);
		stage.addActor(numeri);
		// The number hint starts fully transparent and is shown only after a button press.
		Common.setOpacity(numeri, 0);
		
		pulsanteTexture=new Texture(Gdx.files.internal(PRE+"pulsante.png"));
		pulsante=new Image(pulsanteTexture);
		pulsante.setPosition(422, 477);
		Common.centraOrigine(pulsante);
		stage.addActor(pulsante);
		pulsante.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				SuoniSingleton.getInstance().playClick1();
				// The button tweens to 0.95,0.95 and back to 1,1 over 0.4 s. Only then does the
				// hint fade in over 1 s and out over 0.2 s.
				Timeline.createSequence().beginSequence().
				push(Tween.to(pulsante, 3, 0.2f).target(0.95f,0.95f).ease(Linear.INOUT)).
				push(Tween.to(pulsante, 3, 0.2f).target(1,1).ease(Linear.INOUT)).
				end().setCallback(new TweenCallback() {
					@Override public void onEvent(int type, BaseTween<?> source) {
						Timeline.createSequence().beginSequence().
						push(Tween.to(numeri, 5, 1).target(1).ease(Linear.INOUT)).
						push(Tween.to(numeri, 5, 0.2f).target(0).ease(Linear.INOUT)).
						end().setCallback(new TweenCallback() {
							@Override public void onEvent(int type, BaseTween<?> source) {
								
							}
						}).start(manager);
					}
				}).start(manager);
			}
		});
		
		lampTexture=new Texture(Gdx.files.internal(PRE+"lamp.png"));
		for (int i=0;i<lamp.length;i++) {
			// Per-iteration copy of i so each listener refers to its own lamp.
			int indice=i;
			lamp[i]=new Image(lampTexture);
			lamp[i].setPosition(xLamp[i], yLamp[i]);
			Common.centraOrigine(lamp[i]);
			stage.addActor(lamp[i]);
			lamp[i].addListener(new ClickListener() {
				public void clicked(InputEvent event, float x, float y) {
					SuoniSingleton.getInstance().playRuota2();
					// Every tap moves the lamp 20 units down and back over 1.4 s, whether or not
					// it was correct.
					Timeline.createSequence().beginSequence().
					push(Tween.to(lamp[indice], 1, 0.7f).target(xLamp[indice], yLamp[indice]-20).ease(Linear.INOUT)).
					push(Tween.to(lamp[indice], 1, 0.7f).target(xLamp[indice], yLamp[indice]).ease(Linear.INOUT)).
					end().start(manager);
					// Advances only when this lamp matches the next expected step. For example,
					// after taps 0,0,0 the next expected value is 1, so a tap on lamp 1 makes
					// sequenza 4.
					if(sequenza<soluzione.length && soluzione[sequenza]==indice) {
						sequenza++;
						// Reaching 13 starts the parallel 1.2 s door tween, and its completion
						// callback reveals the arrow.
						if(sequenza==soluzione.length) {
							SuoniSingleton.getInstance().playAperturaporta();
							Timeline.createSequence().beginParallel().
							push(Tween.to(porta[0], 3, 1.2f).target(0f, 1).ease(Linear.INOUT)).
							push(Tween.to(porta[1], 3, 1.2f).target(0f, 1).ease(Linear.INOUT)).
							end().setCallback(new TweenCallback() {
								@Override public void onEvent(int type, BaseTween<?> source) {
									apriPorta();
								}
							}).start(manager);
						}
					} else {
						// Any mistake restarts from zero, and the wrong tap itself is not counted.
						// After 0,0,0, tapping lamp 0 leaves sequenza at 0, not 1.
						sequenza=0;
					}
				}
			});
		}
		
		// The arrow is built here but joins the stage only in apriPorta().
		frecciaTexture=new Texture(Gdx.files.internal("data/frecciaN.png"));
		freccia=new Image(frecciaTexture);
		freccia.setPosition(143, 339);
		Common.centraOrigine(freccia);
		
		Common.apriPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);
	}
		
	/**
	 * Adds the arrow at zero alpha and fades it in over 2 s. It also attaches the one-shot click
	 * that leaves for the next level and starts an endless 0.9/1 pulse on the arrow.
	 */
	private void apriPorta() {
		stage.addActor(freccia);
		freccia.setColor(1, 1, 1, 0);
		Timeline.createSequence().beginSequence().
		push(Tween.to(freccia, 5, 2.0f).target(1).ease(Linear.INOUT)).
		end().setCallback(new TweenCallback() {
			@Override public void onEvent(int type, BaseTween<?> source) {
			}
		}).start(manager);

		freccia.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				Common.chiudiPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);
				// The listener removes itself so repeated taps during the transition trigger
				// nextLevel only once.
				freccia.removeListener(this);
				SuoniSingleton.getInstance().playPassi();
				ScreenManager.getInstance().nextLevel(Scene97a.this,NUM_SCENA+1);
			}
		});

		freccia.getY();
		Timeline.createSequence().beginSequence().
		push(Tween.to(freccia, 3, 0.7f).target(0.9f,0.9f).ease(Linear.INOUT)).
		push(Tween.to(freccia, 3, 0.7f).target(1,1).ease(Linear.INOUT)).
		end().repeat(-1,0).start(manager);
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
		// Releases every texture, the stage and the batch created in show().
		super.dispose();
		Common.dispose(portaTexture);
		Common.dispose(backgroundTexture);
		Common.dispose(frecciaTexture);
		Common.dispose(stage);
		Common.dispose(numeriTexture);
		Common.dispose(pulsanteTexture);
		Common.dispose(lampTexture);
		Common.dispose(batch);
	}
}
