/*
 * Runs a screen where three stars spin and flash on an endless loop while three wheels below turn
 * a tenth of a turn per tap. Star i flashes numeroRotazioni[i] times per cycle, and the puzzle is
 * solved when every wheel's tap count, taken modulo 10, equals that number for the star with the
 * same index. checkOK runs after each tap. On success it locks the wheels and fades stars, wheels
 * and pipes together, then opens the door halves and calls apriPorta, whose arrow leads to scene
 * 66. show builds every actor and starts the star loops, so it must run before render.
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

public class Scene65a extends GameScreen{
	
	int NUM_SCENA=65;
	String PRE="data/scene"+ NUM_SCENA +"a/";
	
	SpriteBatch batch;
	OrthographicCamera camera;

	Texture backgroundTexture;
	Image background;

	Texture portaTexture;
	TextureRegion[] portaTextureRegions;

	Image[] porta=new Image[2];
	
	Texture frecciaTexture;
	Image freccia;
	
	Texture stelleTexture;
	
	Texture starTexture;
	TextureRegion[] starTextureRegions;

	/**
	 * Star positions. Entry i of these arrays and of the three that follow drives star i, and it
	 * also sets the target for wheel i.
	 */
	float xStar[]={ 312-149 , 498-149 , 329-149 };
	float yStar[]={ 749-64 , 689-64 , 499-64 };
	/**
	 * For each star: the cycle length in seconds, the number of flashes per cycle (which is also
	 * the wheel's target tap count modulo 10), and the spin direction, 1 or -1.
	 */
	float durataRotazione[]= { 7 , 5 , 9 };
	int	numeroRotazioni[] = { 8 , 3 , 7 };
	int sensoRotazione[] = { 1 , -1 , 1 };
	Image star[]=new Image[3];
	Image stelle[]=new Image[3];   
	/**
	 * Tap count of each wheel. Only its value modulo 10 decides the solution, but the raw count
	 * sets the wheel's rotation.
	 */
	int situazione[]=new int[3];
		   
	Image tubi;
	Texture tubiTexture;
	
	int posizioneStelleX[]={60,363,189};
	int posizioneStelleY[]={199,214,219};
	
	public Scene65a() {
		init();
	}
	
	@Override
	public void init() {
		super.init();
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

		stage = new Stage(new StretchViewport(480,800));
		Gdx.input.setInputProcessor(stage);

		batch = new SpriteBatch();

		SaccaSingleton.getInstance().initSacca(stage,this,NUM_SCENA);
		
		backgroundTexture = new Texture(Gdx.files.internal(PRE+"bg.jpg"));
		background = new Image(backgroundTexture);
		background.setPosition(0, 800f-background.getHeight());
		stage.addActor(background);

		portaTexture = new Texture(Gdx.files.internal(PRE+"porta.jpg"));
		// Splitting at half the width gives one row of two regions, the left and right door
		// halves.
		portaTextureRegions=TextureRegion.split(portaTexture,portaTexture.getWidth()/2,portaTexture.getHeight())[0];
		for(int i=0;i<porta.length;i++){
			porta[i]=new Image(new TextureRegionDrawable(portaTextureRegions[i]));
			if(i==0){
				porta[i].setPosition(119, 327);
				porta[i].setOrigin(0, 0);
			}else{
				porta[i].setPosition(porta[i-1].getX()+porta[i-1].getWidth(), porta[i-1].getY());
				// The origin sits on the right edge, mirroring the left half, so each half
				// transforms about its outer side.
				porta[i].setOrigin(porta[1].getWidth(), 0);
			}
			stage.addActor(porta[i]);
		}
		
		tubiTexture=new Texture(Gdx.files.internal(PRE+"tubi.png"));
		tubi=new Image(tubiTexture);
		tubi.setPosition(53,243);
		Common.centraOrigine(tubi);
		stage.addActor(tubi);
		
		// The pipes image ignores touches, so it never takes a tap for itself.
		tubi.setTouchable(Touchable.disabled);
		
		starTexture=new Texture(Gdx.files.internal(PRE+"r0.png"));
		starTextureRegions=TextureRegion.split(starTexture,starTexture.getWidth()/2,starTexture.getHeight())[0];
		for(int i=0;i<star.length;i++){
			// Star 1 shows the left half of r0.png, and the other two stars show the right half.
			if(i==1){
				star[i]=new Image(new TextureRegionDrawable(starTextureRegions[0]));
			}else{
				star[i]=new Image(new TextureRegionDrawable(starTextureRegions[1]));
			}
			star[i].setPosition(xStar[i],yStar[i]);
			Common.centraOrigine(star[i]);
			stage.addActor(star[i]);
			ruota(i);
		}
		
		stelleTexture=new Texture(Gdx.files.internal(PRE+"ruota.png"));
		for(int i=0;i<stelle.length;i++){
			final int indice=i;
			situazione[i]=0;
			stelle[i]=new Image(stelleTexture);
			stelle[i].setPosition(posizioneStelleX[i], posizioneStelleY[i]);
			Common.centraOrigine(stelle[i]);
			stage.addActor(stelle[i]);
			
			stelle[i].addListener(new ClickListener(){
		        @Override
		        public void clicked(InputEvent event, float x, float y) {
		        	SuoniSingleton.getInstance().playClick1();
		        	situazione[indice]++;
		        	// Integer arithmetic: at 3 taps, -3*360/10 gives -108 degrees. The target
		        	// keeps decreasing with every tap, so the wheel always turns the same way and
		        	// never snaps back after ten taps.
		        	float rotazione=-situazione[indice]*360/10;
		        	Tween.to(stelle[indice], 4, 0.5f).target(rotazione).ease(Linear.INOUT).start(manager);
		        	
		        	checkOK();
	            }
		    });
		}
        
		frecciaTexture = new Texture(Gdx.files.internal("data/freccia.png"));  
        freccia=new Image(frecciaTexture);
        freccia.setPosition(201f,417f);
        Common.centraOrigine(freccia);
        Common.apriPortaInizale(stage, manager,NUM_SCENA,portaTextureRegions);
	}

	/**
	 * Builds one endless loop per star. In parallel, it spins the star to 360 times the direction
	 * over durataRotazione seconds and runs a sequence that sets type 6 to (255,0,0) and then
	 * alternates to (255,255,0) and back numeroRotazioni times. Each step lasts durata/(2n), so
	 * the flashes fill the spin exactly; for star 0 that is 7/(8*2) = 0.4375 s, and 16 steps total
	 * 7 s.
	 */
	private void ruota(int numero) {
		Timeline t=Timeline.createSequence().beginParallel()
		          .push(Tween.to(star[numero], 4, durataRotazione[numero]).target(sensoRotazione[numero]*360).ease(Linear.INOUT))
		          
		          .beginSequence()
		          .push(Tween.set(star[numero], 6).target(255, 0, 0).ease(Linear.INOUT));
		          for(int i=0;i<numeroRotazioni[numero];i++){
		        	  t	.push(Tween.to(star[numero], 6, durataRotazione[numero]/(numeroRotazioni[numero]*2) ).target(255, 255, 0).ease(Linear.INOUT))
					    .push(Tween.to(star[numero], 6, durataRotazione[numero]/(numeroRotazioni[numero]*2) ).target(255, 0, 0).ease(Linear.INOUT));
		          }
		          
		          // The first end closes the inner sequence and the second closes the parallel
		          // block, so the repeat applies to the whole cycle.
		          t.end()
		          .end()
		          .repeat(-1, 0);
		          t.start(manager);
	}

	/**
	 * Example: taps of 8, 3 and 7, or of 18, 13 and 7, solve the puzzle. The loop stops at the
	 * first wheel whose count modulo 10 differs.
	 */
	private void checkOK() {
		boolean finito=true;
		
		for(int i=0;i<situazione.length;i++){
			if(situazione[i]%10!=numeroRotazioni[i]){
				finito=false;
				break;
			}
		}
		
		if(finito){
			SuoniSingleton.getInstance().playCampanelle();
			Timeline t=Timeline.createSequence().beginParallel();
			
			for(int i=0;i<stelle.length;i++){
				// Wheels are disabled as the fade starts, so no later tap can change a count or
				// run the check again.
				stelle[i].setTouchable(Touchable.disabled);
				t.push(Tween.to(stelle[i], 5, 2.5f).target(0).ease(Linear.INOUT));
				t.push(Tween.to(star[i], 5, 2.5f).target(0).ease(Linear.INOUT));
			}
			t.push(Tween.to(tubi, 5, 2.5f).target(0).ease(Linear.INOUT));
       
			t.end()
              .setCallback(new TweenCallback() {
          		        @Override
          		        public void onEvent(int type, BaseTween<?> source) {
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
              }).start(manager);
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
	        	ScreenManager.getInstance().nextLevel(Scene65a.this,NUM_SCENA+1);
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
		Common.dispose(starTexture);
		Common.dispose(tubiTexture);
		Common.dispose(stelleTexture);
		Common.dispose(batch);
	}

}
