/*
 * Runs a door puzzle screen in a fixed 480x800 world: the player drags two arrow pointers up and
 * down, each landing in one of three height bands, and presses a button to submit the pair. Each
 * press is checked against the next step of a six-step pair sequence held in soluzione1 and
 * soluzione2, in either order, and a wrong pair sends progress back to step one. Completing all
 * six steps hides the pointers, locks the button and tweens the two door halves, after which
 * apriPorta shows a pulsing arrow whose tap moves on to scene 65. show must run before render,
 * because it creates the camera, stage and batch that render uses.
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
import com.badlogic.gdx.utils.viewport.StretchViewport;

import the.floor.escape.common.Common;
import the.floor.escape.common.SaccaSingleton;
import the.floor.escape.common.SuoniSingleton;

public class Scene64a extends GameScreen{

	int NUM_SCENA=64;
	/**
	 * With NUM_SCENA at 64 this resolves to data/scene64a/, the folder every scene-specific asset
	 * below is read from.
	 */
	String PRE="data/scene"+ NUM_SCENA +"a/";
	
	SpriteBatch batch;
	OrthographicCamera camera;

	Texture backgroundTexture;
	Image background;

	Texture portaTexture;
	TextureRegion[] portaTextureRegions;

	/**
	 * Left and right door halves, each showing one half of porta.jpg.
	 */
	Image[] porta=new Image[2];
	
	Texture frecciaTexture;
	Image freccia;
	
	Image button;
	Texture buttonTexture;
	
	Image[] puntatore = new Image[2];
	Texture puntatoreTexture;
	/**
	 * Both pointers start at y 355, equal to minY, which getElementoPuntato reads as band 0.
	 */
	float[] xPuntatore={145f,297f};
	float[] yPuntatore={355f,355f};
	/**
	 * The drag bounds are exclusive: a drag whose new y is not strictly between 355 and 595 is
	 * ignored, so the pointer stays at its last accepted place.
	 */
	float minY=355f;
	float maxY=595f;

	/**
	 * Index of the next step to match in the solution arrays. It runs from 0 to 6 and equals
	 * soluzione1.length once the puzzle is solved.
	 */
	int sequenza=0;
	int soluzione1[];
	int soluzione2[];
	{
		int primaSoluzione[]={
				1,0,0,
				1,0,0
		};

		soluzione1=primaSoluzione;
		
		int secondaSoluzione[]={
				2,2,1,
				2,2,1
		};
		
		soluzione2=secondaSoluzione;
	}

	public Scene64a() {
		init();
	}
	
	@Override
	public void init() {
		super.init();
		// Resetting progress makes every fresh init start at step 0.
		sequenza=0;
	}
	
	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		// Tweens advance here by the frame delta; while manager is null, no tween runs.
		if(manager != null) manager.update(delta);
		camera.update();
		batch.setProjectionMatrix(camera.combined);
		// The stage step is capped at 1/30 s, so one long frame cannot make actions jump.
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));

		batch.begin();
		stage.draw();
		batch.end();

		if (Gdx.input.isKeyPressed(Keys.BACK)) ScreenManager.getInstance().nextLevel(this,-1);
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void show() {
		camera = new OrthographicCamera();
		camera.setToOrtho(false, 480, 800);

		// All positions below are in these 480x800 world units, stretched to fit the screen.
		stage = new Stage(new StretchViewport(480,800));
		Gdx.input.setInputProcessor(stage);

		batch = new SpriteBatch();

		SaccaSingleton.getInstance().initSacca(stage,this,NUM_SCENA);
		
		backgroundTexture = new Texture(Gdx.files.internal(PRE+"bg.jpg"));
		background = new Image(backgroundTexture);
		// Aligns the top of the background with the top of the 800-unit world.
		background.setPosition(0, 800f-background.getHeight());
		stage.addActor(background);
		
		portaTexture = new Texture(Gdx.files.internal(PRE+"porta.jpg"));
		portaTextureRegions=TextureRegion.split(portaTexture,portaTexture.getWidth()/2,portaTexture.getHeight())[0];

		
		for(int i=0;i<porta.length;i++){
			porta[i]=new Image(new TextureRegionDrawable(portaTextureRegions[i]));
			if(i==0){
				porta[i].setPosition(119, 327);
				porta[i].setOrigin(0, 0);
			}else{
				porta[i].setPosition(porta[i-1].getX()+porta[i-1].getWidth(), porta[i-1].getY());
				// The origin sits on the right edge, mirroring the left half's origin at its left
				// edge, so each half transforms about its outer side.
				porta[i].setOrigin(porta[1].getWidth(), 0);
			}
			stage.addActor(porta[i]);
		}
		
		buttonTexture= new Texture(Gdx.files.internal(PRE+"button.png"));
		button=new Image(buttonTexture);
		button.setPosition(2,684);
		Common.centraOrigine(button);
		stage.addActor(button);
		button.addListener(new ClickListener(){
	        @Override
	        public void clicked(InputEvent event, float x, float y) {
	        	SuoniSingleton.getInstance().playClick2();
	        	
                // Press feedback: two 0.2 s tweens of type 3 take the button to 0.9 and then back
                // to 1.
                Timeline.createSequence().beginSequence()
    			.push(Tween.to(button, 3, 0.2f).target(0.9f, 0.9f).ease(Linear.INOUT))
    			.push(Tween.to(button, 3, 0.2f).target(1f, 1f).ease(Linear.INOUT))
    			.end()
    			.start(manager);

	        	int elementoPuntato1=getElementoPuntato(puntatore[0].getY());
	        	int elementoPuntato2=getElementoPuntato(puntatore[1].getY());
	        	// Example: at step 0, which wants bands 1 and 2, pointers at y 450 and 530 give
	        	// bands 1 and 2 and match, and so do 530 and 450. A mismatch resets progress to 0
	        	// without checking the same press against step 0 again.
	        	if( ( soluzione1[sequenza] == elementoPuntato1 && soluzione2[sequenza]==elementoPuntato2 )
						|| ( soluzione1[sequenza] == elementoPuntato2 && soluzione2[sequenza]==elementoPuntato1 ) ){
	        		sequenza++;
	        	}else{
	        		sequenza=0;
	        	}
	        	
	        	// Reaching 6 means every step has matched. Disabling the button stops later
	        	// presses from running the check with sequenza past the end of the arrays.
	        	if(sequenza==soluzione1.length){
	        		//soluzione completata
	        		puntatore[0].setVisible(false);
	        		puntatore[1].setVisible(false);
	        		button.setTouchable(Touchable.disabled);
	        		SuoniSingleton.getInstance().playAperturaporta();
	    	        Timeline.createSequence().beginParallel()
	    			.push(Tween.to(porta[0], 3, 1.2f).target(0,1f).ease(Linear.INOUT))
	    			.push(Tween.to(porta[1], 3, 1.2f).target(0,1f).ease(Linear.INOUT))
	    			.end()
	    			.setCallback(new TweenCallback() {
	    		        @Override
	    		        public void onEvent(int type, BaseTween<?> source) {
	    		        	apriPorta();
	    		        }
	    		    })
	    			.start(manager);
	        	}
	        	
	        }
	    });
		
		puntatoreTexture=new Texture(Gdx.files.internal(PRE+"freccia.png"));
		for(int i=0;i<puntatore.length;i++){
			TextureRegion tr=new TextureRegion(puntatoreTexture);
			// Even indices get a horizontally flipped region, so pointer 0 is a mirror image of
			// pointer 1.
			if(i%2==0){
				tr.flip(true, false);
			}
			puntatore[i]=new Image(tr){
				{
					this.addListener(new InputListener(){
			            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
			            	// Accepting touchDown is what lets this listener receive the drags
			            	// that follow, and only the first finger is accepted.
			            	if(pointer==0){ return true;}
							return false;
						}
						public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
						}
						public void touchDragged(InputEvent event, float x, float y, int pointer) {
							if(pointer==0){
								// Centres the pointer vertically on the finger. x is kept as it
								// is, so each pointer only slides along its own column.
								float newY=event.getStageY()-getHeight()/2f; 
								if(newY>minY && newY<maxY){
									float currentX=getX();
									setPosition(currentX,newY);
								}
							}
						}
					});
				}
			};
			puntatore[i].setPosition(xPuntatore[i],yPuntatore[i]);
			
			Common.centraOrigine(puntatore[i]);
			
			stage.addActor(puntatore[i]);
		}
		
		frecciaTexture = new Texture(Gdx.files.internal("data/freccia.png"));  
        freccia=new Image(frecciaTexture);
        // The arrow is built and placed here but is only added to the stage by apriPorta.
        freccia.setPosition(201f,417f);
        Common.centraOrigine(freccia);
        Common.apriPortaInizale(stage, manager,NUM_SCENA,portaTextureRegions);
	}

	/**
	 * Maps a pointer y to a band: above 508 gives 2, above 420 up to 508 gives 1, and 420 or below
	 * gives 0. For example, 355 gives 0, 450 gives 1 and 520 gives 2; exactly 420 is band 0 and
	 * exactly 508 is band 1.
	 */
	public int getElementoPuntato(float posizione) {
		if(posizione>(508)){
			return 2;
		}else if(posizione>(420)){
			return 1;
    	}else{
    		return 0;
    	}
	}

	private void apriPorta() {
		stage.addActor(freccia);
    	// Alpha starts at 0, and the 2 s type 5 tween toward 1 then brings the arrow in.
    	freccia.setColor(1, 1, 1, 0);
    	Timeline.createSequence().beginSequence()
		.push(Tween.to(freccia, 5, 2).target(1).ease(Linear.INOUT))
		.end()
		.setCallback(new TweenCallback() {
	        @Override
	        public void onEvent(int type, BaseTween<?> source) {
	        }
	    })
		.start(manager);

    	freccia.addListener(new ClickListener(){
	        @Override
	        public void clicked(InputEvent event, float x, float y) { 
                Common.chiudiPortaInizale(stage,manager,NUM_SCENA,portaTextureRegions);
	        	// The listener removes itself, so a second tap cannot request the level change
	        	// again.
	        	freccia.removeListener(this);
	        	SuoniSingleton.getInstance().playPassi();
	        	ScreenManager.getInstance().nextLevel(Scene64a.this,NUM_SCENA+1);
            }
	    });
    	float posizione=freccia.getY();
    	Timeline.createSequence().beginSequence()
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
		// Releases every texture this scene loaded, plus its stage and batch, after the superclass
		// cleanup.
		super.dispose();

		Common.dispose(portaTexture);
		Common.dispose(backgroundTexture);
		Common.dispose(frecciaTexture);
		Common.dispose(stage);
		Common.dispose(puntatoreTexture);
		Common.dispose(buttonTexture);
		Common.dispose(batch);
	}

}
