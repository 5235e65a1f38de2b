/*
 * Runs a bell puzzle screen with five clickable bells. A click flags a bell, and the flag clears
 * when that click's one-second flash timeline ends, so the puzzle is solved only when all five
 * flags are true at once. On success a light fades in and out, the two door leaves animate open,
 * and a pulsing arrow appears whose click leads to the next scene. Every timeline runs on the
 * inherited manager, which render advances each frame. show builds the camera, batch, stage and
 * actors that render uses, so it must run first.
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

public class Scene40a extends GameScreen {

	int NUM_SCENA = 40;
	
	/**
	 * Field initialisers run in order, so NUM_SCENA is already 40 here and PRE becomes
	 * "data/scene40a/".
	 */
	String PRE = "data/scene" + NUM_SCENA + "a/";
	
	Image porta[] = new Image[2];
	Texture portaTexture;
	TextureRegion portaTextureRegions[];
	Texture backgroundTexture;	
	Image background;	
	OrthographicCamera camera;
	SpriteBatch batch;	
	TextureRegion animazioneFrames[];
	
	Texture campaneTexture;
	Image campane[] = new Image[5];
	/**
	 * stato[i] is true from a click on bell i until a flash timeline of that bell ends;
	 * checkFinito needs all five true together.
	 */
	boolean stato[] = new boolean[5];
	TextureRegion campaneTextureRegions[];
	/**
	 * Length in seconds of one bell flash, played as two halves of 0.5 s each.
	 */
	float durata = 1;	
	/**
	 * xCampane and yCampane are paired by index and give each bell's bottom-left corner.
	 */
	float xCampane[] = {194f, 388f, 1f, 100f, 276f};
	float yCampane[] = {690f, 536f, 365f, 188f, 188f};
	
	Texture luceFinaleTexture;
	Image luceFinale;
	
	Texture frecciaTexture;
	Image freccia;
	
	/**
	 * Set once the puzzle is solved, so checkFinito starts the ending only once.
	 */
	boolean fine = false;
	
	public Scene40a(){		
		init();		
	}
	
	public void init(){
		super.init();	
		// Reset after the parent init, so the screen starts unsolved.
		fine = false;
	}
	
	public void render(float delta) {
	    Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
	    Gdx.gl.glClear(Gdx.gl20.GL_COLOR_BUFFER_BIT);
        
	    // Advances every timeline started below, including the callbacks that clear bell flags and
	    // chain the ending.
	    if(manager != null) {manager.update(delta);}
	    
	    camera.update();
	    batch.setProjectionMatrix(camera.combined);
	    // Actors advance at most 1/30 s per frame, so a 0.1 s hitch moves them only 0.033 s. The
	    // tween manager above still gets the raw delta.
	    stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1/30f));

	    batch.begin();
	    stage.draw();
	    batch.end();	    
	    
        if(Gdx.input.isKeyPressed(Keys.BACK)){
            // The key is polled every frame. The value -1 is passed where a scene number goes.
            ScreenManager.getInstance().nextLevel(this, -1);
        }
        
	}

	public void resize(int width, int height) {
		
	}

	public void show() {
		
		camera = new OrthographicCamera();
		// Camera and viewport share a fixed 480x800 world, so every position below is in those
		// units whatever the screen size.
		camera.setToOrtho(false, 480, 800);
		stage = new Stage(new StretchViewport(480, 800));
		
		// The stage must receive input for the click listeners on bells and arrow to fire.
		Gdx.input.setInputProcessor(stage);
		batch = new SpriteBatch();
		
		SaccaSingleton.getInstance().initSacca(stage, this, NUM_SCENA);
		
		backgroundTexture = new Texture(Gdx.files.internal(PRE + "bg.jpg"));
		background = new Image(backgroundTexture);
		// Aligns the background's top edge with the world's top, so a 1000-high image sits at y =
		// -200.
		background.setPosition(0, 800-background.getHeight());
		stage.addActor(background);
		
		portaTexture = new Texture(Gdx.files.internal(PRE + "porta.jpg"));		
		// Cuts the door image into a left and a right half; split returns rows of regions, and row
		// 0 holds both.
		portaTextureRegions = TextureRegion.split(portaTexture, portaTexture.getWidth()/2, portaTexture.getHeight())[0];
		for(int i = 0;i < porta.length;i++){
			porta[i] = new Image(new TextureRegionDrawable(portaTextureRegions[i]));
			if(i == 0){
				porta[i].setPosition(119, 327);
				// The left leaf pivots on its left edge and the right leaf on its right edge, so
				// the opening tweens pivot on the outer edges.
				porta[i].setOrigin(0, 0);
			} else {				
				porta[i].setPosition(porta[i-1].getX() + porta[i-1].getWidth(), porta[i-1].getY());
				porta[i].setOrigin(porta[1].getWidth(), 0);
			}
			stage.addActor(porta[i]);
		}
		campaneTexture = new Texture(Gdx.files.internal(PRE + "luce.png"));
		campaneTextureRegions = TextureRegion.split(campaneTexture, campaneTexture.getWidth()/2, campaneTexture.getHeight())[0];
		for(int i = 0;i < campane.length;i++){
			// Copy of the loop index for the listener, since an anonymous class can capture only
			// effectively final locals.
			final int indice = i;
			stato[i] = false;
			campane[i] = new Image(new TextureRegionDrawable(campaneTextureRegions[0]));
			campane[i].setPosition(xCampane[i], yCampane[i]);
			stage.addActor(campane[i]);
			campane[i].setColor(255, 255, 255, 1);
			campane[i].addListener(new ClickListener(){

				public void clicked(InputEvent event, float x, float y) {
					// Set before checkFinito runs below, so this bell already counts. If bell 0 is
					// clicked at 0 s it stays true until about 1 s, so all five clicks must fall
					// inside each other's windows.
					stato[indice] = true;
					
					SuoniSingleton.getInstance().playClick1();
					
					// Two 0.5 s tweens of type 6 on this bell, one after the other; their end
					// clears the flag. Clicking a bell again starts another sequence, and
					// whichever ends first clears it.
					Timeline
					.createSequence().beginSequence()
					.push(Tween.to(campane[indice], 6, durata/2).target(255, 255, 255).ease(Linear.INOUT))
					.push(Tween.to(campane[indice], 6, durata/2).target(0, 255, 255).ease(Linear.INOUT))
					.end().setCallback(new TweenCallback(){
						public void onEvent(int type, BaseTween<?> source) {
							stato[indice] = false;											
						}							
					}).start(manager);
					
					checkFinito();
				}				
			});
		}
		luceFinaleTexture = new Texture(Gdx.files.internal(PRE + "luceFinale.png"));
		luceFinale = new Image(luceFinaleTexture);
		luceFinale.setPosition(21, 287);
		Common.centraOrigine(luceFinale);
		stage.addActor(luceFinale);
		luceFinale.setColor(1, 1, 1, 0);
		// The light lies over the bells and must not take their clicks.
		luceFinale.setTouchable(Touchable.disabled);
		
		frecciaTexture = new Texture(Gdx.files.internal("data/freccia.png"));
		freccia = new Image(frecciaTexture);
		freccia.setPosition(201, 417);
		// The arrow joins the stage only in apriPorta.
		Common.centraOrigine(freccia);		
		
		// Called after both door leaves and their regions exist.
		Common.apriPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);
	}
	
	/**
	 * Returns unless all five flags are true. On success it plays the light tween of type 5 up to
	 * 1 and back to 0 over 1.5 s each. It then tweens both leaves of type 3 to (0, 1) together for
	 * 1.2 s, and only then calls apriPorta.
	 */
	private void checkFinito() {
		if(fine) return;
		boolean finito = true;
		for(int i = 0;i < stato.length;i++){
			if(!stato[i]) finito = false;
		}
		
		if(finito) {
			// Set before any timeline starts, so clicks during the 3 s light show cannot start a
			// second ending.
			fine = true;
			SuoniSingleton.getInstance().playFire();
			
			
			Timeline
			.createSequence().beginSequence()
			.push(Tween.to(luceFinale, 5, 1.5f).target(1).ease(Linear.INOUT))
			.push(Tween.to(luceFinale, 5, 1.5f).target(0).ease(Linear.INOUT))
			.end().setCallback(new TweenCallback(){
				public void onEvent(int type, BaseTween<?> source) {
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
	 * Shows the exit arrow: fades it in, makes it clickable, and keeps it pulsing.
	 */
	private void apriPorta() {
		stage.addActor(freccia);
		// The arrow starts transparent, then its type 5 tween raises the value to 1 over 2 s.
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
				// The listener removes itself, so a second tap cannot call nextLevel again; the
				// next scene is NUM_SCENA + 1, here 41.
				freccia.removeListener(this);
				SuoniSingleton.getInstance().playPassi();
				ScreenManager.getInstance().nextLevel(Scene40a.this, NUM_SCENA + 1);				
			}
		});

		freccia.getY();
		// Endless pulse: type 3 to 0.9 and back to 1, 0.7 s each; repeat(-1, 0f) loops with no
		// delay.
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
		// The parent cleans up first, then each texture, the stage and the batch made in show are
		// handed to Common.dispose.
		super.dispose();
		Common.dispose(portaTexture);
		Common.dispose(backgroundTexture);
		Common.dispose(frecciaTexture);
		Common.dispose(stage);
		Common.dispose(campaneTexture);
		Common.dispose(luceFinaleTexture);
		Common.dispose(batch);
	}
}
