/*
 * Runs a memory puzzle screen. Pressing the button while SaccaSingleton's getSelezionato(0)
 * returns 2 makes a Timer flash the sixteen entries of sequenzaCorretta one by one on segnale, and
 * the player must then click the eight object images in that same order. contatoreSequenza tracks
 * progress through the clicks and drops to 0 on a wrong one. Reaching the end sets fine, stops the
 * timer, locks the objects and tweens both door halves, and when that tween completes it calls
 * apriPorta, which shows the arrow whose click moves to scene NUM_SCENA+1. All tweens run on
 * manager, which render advances each frame, while stage holds every actor built in show.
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
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import the.floor.escape.common.Common;
import the.floor.escape.common.SaccaSingleton;
import the.floor.escape.common.SuoniSingleton;

public class Scene99a extends GameScreen {
	
	/**
	 * Scene number, used both for the asset folder in PRE and for the level passed when the arrow
	 * is clicked, here 100.
	 */
	int NUM_SCENA=99;
	String PRE = "data/scene" + NUM_SCENA + "a/";
	
	OrthographicCamera camera;
	SpriteBatch batch;
	
	Image background;
	Texture backgroundTexture;
	
	Image freccia;
	Texture frecciaTexture;

	Texture portaTexture;
	/**
	 * Left and right halves of porta.jpg, also handed to Common's opening and closing calls.
	 */
	TextureRegion[] portaTextureRegions;
	Image[] porta = new Image[2];
	
	Image pulsante;
	Texture pulsanteTexture;
	
	Image asta;
	Texture astaTexture;
	
	Timeline animazione;
	
	Texture oggettiTexture;
	/**
	 * Replaced in show by the eight columns split from s.png; frame i is the picture of
	 * oggetti[i], so each value in sequenzaCorretta names both a frame to flash and an object to
	 * click.
	 */
	TextureRegion[] oggettiFrames = new TextureRegion[8];
	Image[] oggetti = new Image[8];
	
	Image segnale;
	
	/**
	 * Order the player must reproduce: each object index 0 to 7 appears exactly twice, sixteen
	 * steps in all.
	 */
	int[] sequenzaCorretta = {7,1,3,4,5,6,0,2,0,7,6,1,3,2,4,5};
	/**
	 * Correct clicks so far in the current attempt, from 0 to 16; reaching 16 ends the puzzle.
	 */
	int contatoreSequenza = 0;
	
	/**
	 * Step of sequenzaCorretta that segnale currently shows during playback; -1 means no playback
	 * is running and lets the button start one.
	 */
	int indiceAnimazione = -1;
	/**
	 * Created anew for each playback and disposed on back, on success and in dispose.
	 */
	Timer timer;
	
	//posizioni iniziali degli oggetti ricavati dall'immagine s.png
	int[] posizioneInizialeXOggetti = {23, 23, 23, 23, 394, 394, 394, 394};
	/**
	 * Together with the X array, places objects 0 to 3 in a left column at x 23 and objects 4 to 7
	 * in a right column at x 394, top to bottom from y 610 to 346.
	 */
	int[] posizioneInizialeYOggetti = {610, 521, 434, 346, 610, 521, 434, 346};
	
	/**
	 * Set once the whole sequence has been clicked; from then on the button does nothing and
	 * object clicks start no tween.
	 */
	boolean fine = false;
	
	public Scene99a() {
		init();
	}
	
	@Override
	public void init() {
		super.init();
		Common.dispose(timer);

		// Resets puzzle state so a reused screen starts a fresh attempt with no playback running.
		contatoreSequenza = 0;
		indiceAnimazione = -1;
		fine = false;
	
		Common.dispose(timer);
	}
	
	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		// Advances every timeline started on manager by the full frame time.
		if(manager != null)
			manager.update(delta);
		
		camera.update();
		batch.setProjectionMatrix(camera.combined);
		// Actor actions advance by at most 1/30 s per frame, so after a 0.2 s stall they move only
		// about 0.033 s worth.
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1/30f));
		
		batch.begin();
		stage.draw();
		batch.end();
		
		// tasto back
		if (Gdx.input.isKeyPressed(Keys.BACK)) {
			// Stops any scheduled playback so its task no longer touches segnale after the screen
			// changes.
			Common.dispose(timer);
			// Leaving with back passes -1 as the level, unlike NUM_SCENA+1 on success.
			ScreenManager.getInstance().nextLevel(this, -1);
		}
	}

	@Override
	public void resize(int width, int height) {
		
	}

	@Override
	public void show() {
		camera = new OrthographicCamera();
		// Camera and viewport share a 480 by 800 virtual space, so every position below is in
		// those units whatever the device size.
		camera.setToOrtho(false, 480, 800);
		stage = new Stage(new StretchViewport(480, 800));
		Gdx.input.setInputProcessor(stage);
		
		batch = new SpriteBatch();
	
		SaccaSingleton.getInstance().initSacca(stage, this, NUM_SCENA);
		
		backgroundTexture = new Texture( Gdx.files.internal(PRE + "bg.jpg") );
		background = new Image(backgroundTexture);
		// Aligns the top of the background with y 800: a 700 unit tall image lands at y 100.
		background.setPosition(0,  800 - background.getHeight());
		stage.addActor(background);
		
		portaTexture = new Texture( Gdx.files.internal(PRE + "porta.jpg"));
		// Row 0 of a split into two equal columns: the left and right halves of the door picture.
		portaTextureRegions = TextureRegion.split(portaTexture, portaTexture.getWidth()/2, portaTexture.getHeight())[0];

		for (int i=0; i<porta.length; i++){
			porta[i] = new Image(new TextureRegionDrawable(portaTextureRegions[i]));
			if(i==0){
				porta[i].setPosition(113, 319);
				// The left half pivots on its own bottom-left corner.
				porta[i].setOrigin(0,0);;
			}
			else{
				// The right half sits flush against the left half's right edge at the same height.
				porta[i].setPosition(porta[i-1].getX()+porta[i-1].getWidth(), porta[i-1].getY());				
				// Pivot on the right half's bottom-right corner, so both halves transform around
				// the door's outer edges.
				porta[i].setOrigin(porta[1].getWidth(),0);
			}
			stage.addActor(porta[i]);
		}
		
		oggettiTexture = new Texture( Gdx.files.internal(PRE + "s.png"));
		oggettiFrames = TextureRegion.split(oggettiTexture, oggettiTexture.getWidth()/8, oggettiTexture.getHeight())[0];
		
		pulsanteTexture = new Texture( Gdx.files.internal(PRE + "pulsante.png"));
		pulsante = new Image(pulsanteTexture);
		pulsante.setPosition(14, 277);
		Common.centraOrigine(pulsante);
		stage.addActor(pulsante);
		pulsante.addListener( new ClickListener(){
		
			@Override
			public void clicked(InputEvent event, float x, float y){
				
				// Starts playback only when none is running, the puzzle is unsolved and selection
				// 0 of SaccaSingleton is 2.
				if(indiceAnimazione!=-1 || fine || SaccaSingleton.getInstance().getSelezionato(0)!=2)
					return;
					
				SuoniSingleton.getInstance().playClick1();
				
				// The field holds only the latest playback's timer; the guard above refuses a new
				// playback once indiceAnimazione has left -1.
				timer = new Timer();
				Timer.Task task = new Timer.Task() {
					
					@Override
					public void run() {
						

						if(indiceAnimazione!=-2){

							// Run after the last frame: hides segnale and sets -1 so the button
							// works again.
							if(indiceAnimazione == sequenzaCorretta.length-1){
								indiceAnimazione = -1;
								segnale.setVisible(false);
							}else{
				                // Each flashed frame gets a 0.4 s type 4 tween from 0 to 720 in
				                // parallel with a 0.4 s type 3 tween from 1,1 to 0,0.
				                Timeline.createSequence()
				                	.beginParallel()
				                	.push(Tween.set(segnale, 4).target(0).ease(Linear.INOUT))
				        			.push(Tween.to(segnale, 4, 0.4f).target(720).ease(Linear.INOUT))
				        			.beginSequence()
					        			.push(Tween.set(segnale, 3).target(1,1).ease(Linear.INOUT))
					        			.push(Tween.to(segnale, 3, 0.4f).target(0,0).ease(Linear.INOUT))
									.end()
				        		.end()
				        		.start(manager);
				                
					        	segnale.setVisible(true);
					        	// Advances before reading, so the first run goes from -1 to 0 and
					        	// shows frame sequenzaCorretta[0], which is 7.
					        	indiceAnimazione++;
					        	segnale.setDrawable(new TextureRegionDrawable(oggettiFrames[sequenzaCorretta[indiceAnimazione]]));
						
							}
						}
						
					}
				};
				// No delay, then every 0.5 s, repeating sequenzaCorretta.length times after the
				// first run: 17 runs in all, sixteen that flash frames 7 through 5 and a last one
				// that hides segnale and resets to -1.
				timer.scheduleTask(task, 0, 0.5f, sequenzaCorretta.length );

			}
			
		});
		
		astaTexture = new Texture( Gdx.files.internal(PRE + "asta.png"));
		asta = new Image(astaTexture);
		asta.setPosition(227, 200);
		Common.centraOrigine(asta);
		
		stage.addActor(asta);
		// Passed with index 0, the same index the button reads through getSelezionato(0).
		Common.inserisciInSacca(asta, 0);
		
		// Loaded from the shared data folder rather than PRE; it joins the stage only in
		// apriPorta.
		frecciaTexture = new Texture("data/frecciaN.png");
		freccia = new Image(frecciaTexture);
		freccia.setPosition(143, 339);
		Common.centraOrigine(freccia);

		for (int i=0; i<oggetti.length; i++){
			// Final copy of i so each listener keeps the index of its own object.
			final int indice=i;
			oggetti[i] = new Image(new TextureRegionDrawable(oggettiFrames[i]));
			oggetti[i].setPosition(posizioneInizialeXOggetti[i], posizioneInizialeYOggetti[i]);
			Common.centraOrigine(oggetti[i]);
			oggetti[i].addListener( new ClickListener(){
			
				@Override
				public void clicked(InputEvent event, float x, float y){
						
					
					// Plays on every click, even after the puzzle is solved.
					SuoniSingleton.getInstance().playClick2();
                    if(!fine){
                
	                    // Short press feedback: type 3 toward 0.9 and then 1.1, 0.1 s each.
	                    Timeline.createSequence().beginSequence()
	                    	.push(Tween.to(oggetti[indice], 3, 0.1f).target(0.9f,0.9f).ease(Linear.INOUT))
	                    	.push(Tween.to(oggetti[indice], 3, 0.1f).target(1.1f,1.1f).ease(Linear.INOUT))
	                    .end().start(manager);
	                    
	    				// A click counts only when it matches the next expected step, so with
	    				// contatoreSequenza at 2 only object 3 advances it; any other object
	    				// resets the counter to 0 without counting itself, so the attempt restarts
	    				// from object 7.
	    				if(sequenzaCorretta[contatoreSequenza]==indice){
	
	    					contatoreSequenza++;
	    					
	    					if(contatoreSequenza==sequenzaCorretta.length){
	    						
	    						// Locks every object so later clicks can neither reset nor advance
	    						// the counter.
	    						for (int i=0; i<oggetti.length; i++)
	    	            			oggetti[i].setTouchable(Touchable.disabled);
	    						
	    						fine = true;
	    						// Ends any playback still scheduled so segnale stays hidden.
	    						Common.dispose(timer);
	    						segnale.setVisible(false);
	    						
	    						SuoniSingleton.getInstance().playAperturaporta();
					            // Both halves tween in parallel for 1.2 s on type 3 toward 0,1;
					            // apriPorta runs when this timeline completes.
					            Timeline.createSequence().beginParallel()
					       			.push(Tween.to(porta[0], 3, 1.2f).target(0.0f,1.0f).ease(Linear.INOUT))
					       			.push(Tween.to(porta[1], 3, 1.2f).target(0.0f,1.0f).ease(Linear.INOUT))
					       		.end().setCallback(new TweenCallback() {
									
									@Override
									public void onEvent(int type, BaseTween<?> source) {
										apriPorta();
									}
								}).start(manager);
	    						return;
	    					}
	    				}
	    				else
	    					contatoreSequenza=0;
                    }
				}
				
			});
			
			stage.addActor(oggetti[i]);
		}
		
		// Built after the listeners that use it, which read the field only when clicked; added
		// last among show's actors so it draws above the objects.
		segnale = new Image(new TextureRegionDrawable(oggettiFrames[0]));
		segnale.setPosition(210, 471);
		Common.centraOrigine(segnale);
		stage.addActor(segnale);
		segnale.setVisible(false);
		
		Common.apriPortaInizale(stage, manager, NUM_SCENA,  portaTextureRegions);
		
	}

	/**
	 * Runs once when the door timeline completes: shows the arrow, fades it in, makes it clickable
	 * and pulses it forever.
	 */
	private void apriPorta() {
		
		stage.addActor(freccia); 
		
		// Alpha 0 so the 2 s type 5 tween toward 1 starts from invisible.
		freccia.setColor(1.0f, 1.0f, 1.0f, 0);
		
        Timeline.createSequence().beginSequence()
        	.push(Tween.to(freccia, 5, 2.0f).target(1).ease(Linear.INOUT))
        .end().setCallback(new TweenCallback() {
			
			@Override
			public void onEvent(int type, BaseTween<?> source) {
				
			}
		}).start(manager);
		
		//il click sulla freccia chiude la porta e apre la prossima scena
		freccia.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Common.chiudiPortaInizale(stage, manager, NUM_SCENA,  portaTextureRegions);
				// Removing the listener makes a repeated click do nothing while the level changes.
				freccia.removeListener(this);
				SuoniSingleton.getInstance().playPassi();
				ScreenManager.getInstance().nextLevel(Scene99a.this, NUM_SCENA+1);
			}

        });
		
		freccia.getY();
		
        // Endless pulse: 0.7 s toward 0.9,0.9 and 0.7 s back to 1,1, repeated with no pause.
        Timeline.createSequence().beginSequence()
    	.push(Tween.to(freccia, 3, 0.7f).target(0.9f,0.9f).ease(Linear.INOUT))
    	.push(Tween.to(freccia, 3, 0.7f).target(1,1).ease(Linear.INOUT)).end()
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
	public void dispose(){
		// Frees what show created; the regions in portaTextureRegions and oggettiFrames become
		// unusable once their textures are gone.
		super.dispose();
		Common.dispose(portaTexture);
		Common.dispose(backgroundTexture);
		Common.dispose(frecciaTexture);
		Common.dispose(stage);
		Common.dispose(oggettiTexture);
		// Stops any playback that may still be scheduled.
		Common.dispose(timer);
		
		Common.dispose(astaTexture);
		Common.dispose(pulsanteTexture);
		Common.dispose(batch);
	
	}
	
}
