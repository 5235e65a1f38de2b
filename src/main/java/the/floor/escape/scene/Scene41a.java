/*
 * Runs a sign-matching puzzle screen. A hand image steps through seven frames on each click, and
 * its frame picks which of six boards responds: frame k unlocks board k-1 and frame 0 unlocks
 * none. Each accepted click moves that board to its next of six sign regions, then checks all
 * boards against a fixed solution. When all match, the boards grow, fade and leave, the doors
 * open, and a pulsing arrow leads to scene 42. Timelines run on the inherited manager that render
 * advances, and show must build the actors before render draws.
 */
package the.floor.escape.scene;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.equations.Linear;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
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

public class Scene41a extends GameScreen {

	int NUM_SCENA = 41;

	/**
	 * Built after NUM_SCENA is set, giving "data/scene41a/".
	 */
	String PRE = "data/scene" + NUM_SCENA + "a/";

	Image porta[] = new Image[2];
	Texture portaTexture;
	TextureRegion portaTextureRegions[];
	Texture backgroundTexture;	
	Image background;	
	OrthographicCamera camera;
	SpriteBatch batch;

	Texture manoTexture;
	Image mano;
	TextureRegion manoTextureRegions[];
	/**
	 * Hand frame from 0 to 6. It also picks the active board, so init resets it.
	 */
	int statoMano = 0;

	Texture quadroTexture;
	Image quadro[] = new Image[6];
	TextureRegion quadroTextureRegions[];
	/**
	 * xQuadro and yQuadro pair by index into two columns and three rows from the top: 0 is
	 * top-left, 1 top-right, 2 middle-left.
	 */
	float xQuadro[] = {28, 403, 28, 403, 28, 403};
	float yQuadro[] = {590, 590, 477, 477, 360, 360};
	/**
	 * Current sign region of each board, from 0 to 5.
	 */
	int statoQuadro[] = new int[6];
	/**
	 * Region each board must show: board 0 needs region 3, board 1 region 1, and so on.
	 */
	int soluzione[] = {3, 1, 0, 4, 5, 2};

	Texture frecciaTexture;
	Image freccia;

	public Scene41a(){		
		init();		
	}

	public void init(){
		statoMano = 0;
		super.init();		
	}

	public void render(float delta) {
		Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
		Gdx.gl.glClear(Gdx.gl20.GL_COLOR_BUFFER_BIT);

		if(manager != null) {manager.update(delta);}

		camera.update();
		batch.setProjectionMatrix(camera.combined);
		// Actor time is capped at 1/30 s per frame, while tweens get the full delta.
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1/30f));

		batch.begin();
		stage.draw();
		batch.end();	    
		
		
		
        if(Gdx.input.isKeyPressed(Keys.BACK)){
            ScreenManager.getInstance().nextLevel(this, -1);
        }
        
	}

	public void resize(int width, int height) {

	}

	public void show() {

		camera = new OrthographicCamera();
		camera.setToOrtho(false, 480, 800);
		// All positions below are in the fixed 480x800 world, stretched to the screen.
		stage = new Stage(new StretchViewport(480, 800));

		Gdx.input.setInputProcessor(stage);
		batch = new SpriteBatch();

		SaccaSingleton.getInstance().initSacca(stage, this, NUM_SCENA);

		backgroundTexture = new Texture(Gdx.files.internal(PRE + "bg.jpg"));
		background = new Image(backgroundTexture);
		// Puts the background's top edge at y = 800 whatever the image height.
		background.setPosition(0, 800-background.getHeight());
		stage.addActor(background);

		portaTexture = new Texture(Gdx.files.internal(PRE + "porta.jpg"));		
		// Row 0 of the split holds the left and right door halves.
		portaTextureRegions = TextureRegion.split(portaTexture, portaTexture.getWidth()/2, portaTexture.getHeight())[0];
		for(int i = 0;i < porta.length;i++){
			porta[i] = new Image(new TextureRegionDrawable(portaTextureRegions[i]));
			if(i == 0){
				porta[i].setPosition(119, 327);
				porta[i].setOrigin(0, 0);
			} else {				
				porta[i].setPosition(porta[i-1].getX() + porta[i-1].getWidth(), porta[i-1].getY());
				// Right leaf sits flush against the left one and pivots on its own right edge, the
				// left on its left edge.
				porta[i].setOrigin(porta[1].getWidth(), 0);
			}
			stage.addActor(porta[i]);
		}		
		
		manoTexture = new Texture(Gdx.files.internal(PRE + "mano.png"));
		// The hand strip is cut into seven equal-width frames.
		manoTextureRegions = TextureRegion.split(manoTexture, manoTexture.getWidth()/7, manoTexture.getHeight())[0];
		mano = new Image(new TextureRegionDrawable(manoTextureRegions[0]));
		mano.setPosition(206, 213);
		stage.addActor(mano);
		mano.addListener(new ClickListener(){

			public void clicked(InputEvent event, float x, float y) {
				SuoniSingleton.getInstance().playClick2();
				statoMano += 1;
				// Wraps 7 back to 0, so a click on frame 6 returns to frame 0, where no board
				// responds.
				statoMano = statoMano % 7;
				mano.setDrawable(new TextureRegionDrawable(manoTextureRegions[statoMano]));				
			}
		});
		
		quadroTexture = new Texture(Gdx.files.internal(PRE + "segni.png"));
		quadroTextureRegions = TextureRegion.split(quadroTexture, quadroTexture.getWidth()/6, quadroTexture.getHeight())[0];
		for(int i = 0;i < quadro.length;i++){
			final int indice = i;
			// Every board starts at region 0 whenever the screen is shown.
			statoQuadro[i] = 0;			
			quadro[i] = new Image(new TextureRegionDrawable(quadroTextureRegions[0]));
			quadro[i].setPosition(xQuadro[i], yQuadro[i]);
			Common.centraOrigine(quadro[i]);
			stage.addActor(quadro[i]);
			quadro[i].addListener(new ClickListener(){
				public void clicked(InputEvent event, float x, float y) {
					// Only the board matching the hand frame reacts: with statoMano 4 only
					// quadro[3] changes, and at frame 0 the test would need index -1, so nothing
					// changes.
					if(statoMano - 1 == indice){
						SuoniSingleton.getInstance().playClick2();
						statoQuadro[indice] += 1;
						// Wraps within the six regions; board 0 reaches its target 3 after three
						// clicks, and overshooting to 4 needs five more clicks to come back.
						statoQuadro[indice] = statoQuadro[indice] % 6;
						quadro[indice].setDrawable(new TextureRegionDrawable(quadroTextureRegions[statoQuadro[indice]]));
						// Checked only after a board actually changed.
						checkOK();
					}					
				}				
			});
		}
		
		frecciaTexture = new Texture(Gdx.files.internal("data/freccia.png"));
		freccia = new Image(frecciaTexture);
		freccia.setPosition(201, 417);
		Common.centraOrigine(freccia);		
		
		Common.apriPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);
		
	}
	
	/**
	 * Compares every board with soluzione and, on a full match, plays the ending chain. No solved
	 * flag is kept. Instead the boards stop taking touches, and their clicks are the only calls
	 * into this method.
	 */
	private void checkOK() {
		boolean finito = true;
		for(int i = 0;i < soluzione.length;i++){
			if(soluzione[i] != statoQuadro[i]) finito = false;
		}
		if(finito){
			SuoniSingleton.getInstance().playCampanelle();
			
			// Every tween is pushed inside one parallel block, so all six boards grow by type 3 to
			// (15, 15) and fade by type 5 to 0 together over 2 s.
			Timeline t = Timeline.createSequence().beginSequence().beginParallel();
			for(int i = 0;i < quadro.length;i++){				
				t.push(Tween.to(quadro[i], 3, 2f).target(15, 15).ease(Linear.INOUT))
				.push(Tween.to(quadro[i], 5, 2f).target(0).ease(Linear.INOUT));
				quadro[i].setTouchable(Touchable.disabled);
			}
			t.end().setCallback(new TweenCallback(){
				public void onEvent(int type, BaseTween<?> source) {
					for(int i = 0;i < quadro.length;i++){
						// Boards leave the stage only after the 2 s animation, and then the door
						// leaves open over 1.2 s.
						quadro[i].remove();
					}
					SuoniSingleton.getInstance().playAperturaporta();					
					Timeline
					.createSequence().beginParallel()
					.push(Tween.to(porta[0], 3, 1.2f).target(0, 1).ease(Linear.INOUT))
					.push(Tween.to(porta[1], 3, 1.2f).target(0, 1).ease(Linear.INOUT))
					.end()
					.setCallback(new TweenCallback(){
						public void onEvent(int type, BaseTween<?> source) {
							apriPorta();
						}					
					}).start(manager);
				}
			}).start(manager);
		}
	}

	/**
	 * Adds the exit arrow, fades it in from transparent over 2 s, makes it lead to scene 42 on
	 * click, and pulses it.
	 */
	private void apriPorta() {
		stage.addActor(freccia);
		freccia.setColor(1, 1, 1, 0);
		Timeline
		.createSequence().beginSequence()
		.push(Tween.to(freccia, 5, 2).target(1).ease(Linear.INOUT))
		.end().setCallback(new TweenCallback(){
			public void onEvent(int type, BaseTween<?> source) {				
			}				
		}).start(manager);
		
		freccia.addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y) {
				Common.chiudiPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);
				// Removing the listener stops a repeated tap from calling nextLevel twice.
				freccia.removeListener(this);
				SuoniSingleton.getInstance().playPassi();
				ScreenManager.getInstance().nextLevel(Scene41a.this, NUM_SCENA + 1);				
			}
		});

		freccia.getY();
		// Loops forever: type 3 to 0.9 and back to 1, 0.7 s each way, no delay between loops.
		Timeline
		.createSequence().beginSequence()
		.push(Tween.to(freccia, 3, 0.7f).target(0.9f, 0.9f).ease(Linear.INOUT))
		.push(Tween.to(freccia, 3, 0.7f).target(1f, 1f).ease(Linear.INOUT))
		.end().repeat(-1, 0f).start(manager);
	}

	public void hide() {

	}

	public void pause() {

	}

	public void resume() {

	}

	public void dispose() {
		// Parent cleanup runs first; each texture, the stage and the batch made in show go to
		// Common.dispose.
		super.dispose();
		Common.dispose(portaTexture);
		Common.dispose(backgroundTexture);
		Common.dispose(frecciaTexture);
		Common.dispose(stage);		
		Common.dispose(manoTexture);
		Common.dispose(quadroTexture);
		Common.dispose(batch);
	}
}
