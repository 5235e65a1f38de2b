/*
 * Runs a timed matching puzzle. A libGDX Timer fires every 3 seconds, picks a random food and
 * shows it in the centre, then deals a random icon to each of eight buttons so that at least one
 * button carries that food. Before the next tick the player must tap exactly the buttons showing
 * the current food. On each tap, checkOK compares the tapped flags with the mapping and, on a
 * match, lights one of eight lamps. A tick that arrives with no completed round plays an error
 * sound, turns every lamp off and restarts the count. Eight completed rounds stop the timer and
 * start the door tweens, and apriPorta then shows the arrow that leads to scene 45.
 */
package the.floor.escape.scene;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.equations.Linear;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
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

import java.util.Random;

import the.floor.escape.common.Common;
import the.floor.escape.common.SaccaSingleton;
import the.floor.escape.common.SuoniSingleton;

public class Scene44a extends GameScreen {

	SpriteBatch batch;
	OrthographicCamera camera;

	int NUM_SCENA = 44;
	/**
	 * Asset folder for this scene, built from NUM_SCENA: 44 gives "data/scene44a/".
	 */
	String PRE = "data/scene" + NUM_SCENA + "a/";

	Texture portaTexture;
	TextureRegion portaTextureRegions[];	
	/**
	 * The two halves of the door texture; index 0 is the left half and index 1 the right.
	 */
	Image porta[] = new Image[2];

	Texture backgroundTexture;
	Image background;

	Texture alimentiTexture;
	TextureRegion alimentiTextureRegions[];
	Image frutto;

	Texture luceTexture;
	/**
	 * Eight progress lamps, one per completed round; index sequenza is the next one to light.
	 */
	Image luce[] = new Image[8];


	Texture piccoliTexture;
	TextureRegion piccoliTextureRegions[];
	Image bottoni[] = new Image[8];

	/**
	 * Button positions form two columns at x 16 and 375 and four rows from y 579 down to 345 in
	 * steps of 78; button i uses xBottoni[i] and yBottoni[i].
	 */
	float xBottoni[] = { 16, 16, 16, 16, 375,375,375,375};
	float yBottoni[] = { 579, 501, 423, 345,579, 501, 423, 345 };

	/**
	 * Cell index (0-7) into alimentiTextureRegions of the food the current round asks for.
	 */
	int fruttoSelezionato = 0;

	/**
	 * For each button, the cell of piccoliTextureRegions it shows; a round is won when the buttons
	 * holding fruttoSelezionato are exactly the ones tapped.
	 */
	int mappingBottoni[] = new int[8];
	/**
	 * Tap flags per button, set by the click listener and cleared only when the timer deals a new
	 * round, so a wrong tap spoils the rest of that round.
	 */
	boolean situazioneBottoni[] = new boolean[8];

	/**
	 * Count of completed rounds, 0 to 8, which is also the index of the next lamp to light.
	 */
	int sequenza = 0;
	/**
	 * Set by checkOK when a round is won and read by the next timer tick, which clears it again.
	 */
	boolean sequenzaCorretta = false;

	Texture frecciaTexture;
	Image freccia;

	Timer timer;


	public Scene44a() {

		init();
	}

	@Override
	public void init() {
		// Releases any old timer so its task cannot keep dealing rounds, then clears the round
		// state so a reused screen starts with zero lamps.
		super.init();
		Common.dispose(timer);
		sequenza = 0;
		sequenzaCorretta = false;
		fruttoSelezionato=0;
	}
	
	
	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		if (manager != null)
			manager.update(delta);
		camera.update();
		batch.setProjectionMatrix(camera.combined);

		// Caps the actor step at 1/30 s so one long frame cannot make actions jump.
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
		batch.begin();
		stage.draw();
		batch.end();


		if (Gdx.input.isKeyPressed(Input.Keys.BACK)) {
			// Stops the timer before leaving so its task no longer touches this screen's actors
			// after the switch.
			Common.dispose(timer);
			ScreenManager.getInstance().nextLevel(this, -1);
		}
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void show() {
		camera = new OrthographicCamera();
		camera.setToOrtho(false, 480f, 800f);
		stage = new Stage(new StretchViewport(480f, 800f));

		Gdx.input.setInputProcessor(stage);

		batch = new SpriteBatch();

		SaccaSingleton.getInstance().initSacca(stage, this, NUM_SCENA);
		
		// Sfondo del livello

		backgroundTexture = new Texture(Gdx.files.internal(PRE + "bg.jpg"));
		background = new Image(backgroundTexture);
		background.setPosition(0, 800 - background.getHeight());
		stage.addActor(background);

		// Porta
		
		portaTexture = new Texture(Gdx.files.internal(PRE + "porta.jpg"));
		// Splits the door image into a single row of two equal halves.
		portaTextureRegions = TextureRegion.split(portaTexture, portaTexture.getWidth() / 2, portaTexture.getHeight())[0];

		for (int i = 0; i < porta.length; i++) {
			porta[i] = new Image(new TextureRegionDrawable(portaTextureRegions[i]));
			if (i == 0) { 	// la porta di sx
				porta[i].setPosition(119, 327);
				porta[i].setOrigin(0, 0);
			} else { 		// la porta di dx
				
				porta[i].setPosition(porta[i - 1].getX() + porta[i - 1].getWidth(), porta[i - 1].getY());
				// The left half pivots at its bottom-left corner and the right half at its
				// bottom-right corner, so transforms on the pair act from the outer edges.
				porta[i].setOrigin(porta[1].getWidth(), 0);
			}
			stage.addActor(porta[i]);

		}
		
		// Frutto/Verdura

		alimentiTexture = new Texture(Gdx.files.internal(PRE + "alimenti.png"));
		// The food sheet is one row of eight equal cells; cell 0 is shown until the first tick
		// replaces it.
		alimentiTextureRegions = TextureRegion.split(alimentiTexture, alimentiTexture.getWidth() / 8, alimentiTexture.getHeight())[0];
		frutto = new Image(new TextureRegionDrawable(alimentiTextureRegions[0]));
		frutto.setPosition(130, 410);
		Common.centraOrigine(frutto);

		stage.addActor(frutto);
		

		// Bottoni
		
		piccoliTexture = new Texture(Gdx.files.internal(PRE+ "piccoli.png"));
		piccoliTextureRegions = TextureRegion.split(piccoliTexture, piccoliTexture.getWidth() / 8, piccoliTexture.getHeight())[0];

		for (int i = 0; i < bottoni.length; i++) {
			// Copies the loop index so each listener keeps its own button index.
			final int indice = i;
			bottoni[i] = new Image(new TextureRegionDrawable(piccoliTextureRegions[0]));
			bottoni[i].setPosition(xBottoni[i], yBottoni[i]);
			Common.centraOrigine(bottoni[i]);
			stage.addActor(bottoni[i]);
			
			bottoni[i].addListener(new ClickListener() {
								
					public void clicked(InputEvent event, float x, float y) {
						// Records the tap before checkOK runs so the check counts this button as
						// pressed.
						situazioneBottoni[indice]=true;
						SuoniSingleton.getInstance().playClick2();
						Timeline.createSequence().
						beginSequence().
							push(Tween.to(bottoni[indice], 3, .2f).target(0.9f, 0.9f).ease(Linear.INOUT)).
							push(Tween.to(bottoni[indice], 3, .2f).target(1, 1).ease(Linear.INOUT)).
						end().
						start(manager);
						checkOK();
					}

			});
			
		}

		// Makes the timer fire at once, then every 3 seconds, for up to 99999 repeats (libGDX
		// Timer takes delay, interval, repeat count).
		int startDelay = 0;
		int period = 3;
		int times = 99999;
		

		timer = new Timer();

		timer.scheduleTask(new Timer.Task() {
			@Override
			public void run() {

				// There has been no win since the previous tick, so progress is lost. The very
				// first tick also takes this branch, because sequenzaCorretta starts false.
				if (!sequenzaCorretta) { //hai sbagliato!
					SuoniSingleton.getInstance().playErrore();
					for (int i = 0; i < luce.length; i++) {
						luce[i].setVisible(false);
					}
					sequenza = 0;
				}

				sequenzaCorretta = false;
				
				fruttoSelezionato = new Random().nextInt(8);
				frutto.setDrawable(new TextureRegionDrawable(alimentiTextureRegions[fruttoSelezionato]));
				int fruttoImmesso = 0;
				
				for (int i = 0; i < bottoni.length; i++) {

					bottoni[i].setVisible(true);
					bottoni[i].setTouchable(Touchable.enabled);
										
					// Each button draws its own random icon, so the food may land on none, one or
					// several buttons; fruttoImmesso counts how many.
					mappingBottoni[i] = new Random().nextInt(8);
					bottoni[i].setDrawable(new TextureRegionDrawable(piccoliTextureRegions[mappingBottoni[i]]));
					situazioneBottoni[i]=false;
					
					if(mappingBottoni[i] == fruttoSelezionato)
						fruttoImmesso++;
					
				}
				
				// Writes the food onto 2 - fruttoImmesso random buttons: twice when there are 0
				// matches, once when there is 1. An index can land on a button that already shows
				// the food, but at least one button always ends up matching.
				if(fruttoImmesso < 2) { // per fare in modo che ci sia sempre il frutto almeno una volta
					
					int diff = 2 -fruttoImmesso;
				
					for(int i=0; i < diff; i++)	{				
						int indice = new Random().nextInt(8);
						mappingBottoni[indice] = fruttoSelezionato;							
						bottoni[indice].setDrawable(new TextureRegionDrawable(piccoliTextureRegions[fruttoSelezionato]));
					}					
					
					
				}
			}
		}, startDelay, period, times);
	
		luceTexture = new Texture(Gdx.files.internal(PRE + "luce.png"));
		// Luci spie di sequenza corretta 
		
		for (int i = 0; i < luce.length; i++) {

			// Lamps sit in a row at y 736 with x = 54 + i * 50, so the eighth lamp is at x 404.
			luce[i] = new Image(luceTexture);
			luce[i].setPosition(54 + i * 50, 736);
			Common.centraOrigine(luce[i]);
			stage.addActor(luce[i]);
			luce[i].setVisible(false);

		}

		// Preparazione della freccia
		frecciaTexture = new Texture(Gdx.files.internal("data/freccia.png"));
		freccia = new Image(frecciaTexture);
		freccia.setPosition(201, 417);
		Common.centraOrigine(freccia);
		
		Common.apriPortaInizale(stage, manager,NUM_SCENA,portaTextureRegions);
	}

	private void checkOK() {
		
		// The round fails if any tapped button is not the food or any untapped button is. Example:
		// food 3 sits on buttons 1 and 5; after tapping only 1, button 5 still fails the check,
		// and tapping 5 as well makes it pass.
		boolean corretto = true;
		
		for (int i = 0; i < mappingBottoni.length; i++) {	
			
			if(situazioneBottoni[i] && mappingBottoni[i] != fruttoSelezionato)
				corretto = false;
			
			if(!situazioneBottoni[i] && mappingBottoni[i] == fruttoSelezionato)
				corretto = false;
			
		}
		
		if(!corretto)
			return;
	
		
		sequenzaCorretta = true;

		// Hiding and disabling every button blocks taps until the next tick re-enables them, so
		// one round can light only one lamp.
		for (int i = 0; i < bottoni.length; i++) {
			bottoni[i].setVisible(false);
			bottoni[i].setTouchable(Touchable.disabled);

		}

		SuoniSingleton.getInstance().playBeep();
		// sequenza is at most 7 here, because once it reaches 8 the timer is stopped and no new
		// round is dealt.
		luce[sequenza].setVisible(true);
		sequenza++;

		// On the eighth win, dealing stops and both door halves tween together for 1.2 s;
		// apriPorta runs when they finish.
		if (sequenza == 8) {
			frutto.setVisible(false);
			Common.dispose(timer);
			SuoniSingleton.getInstance().playAperturaporta();
			Timeline.createSequence().
			beginParallel().
			// la prima delle due porte
				push(Tween.to(porta[0], 3, 1.2f).target(0, 1).ease(Linear.INOUT)).
			// la seconda delle due porte
				push(Tween.to(porta[1], 3, 1.2f).target(0, 1).ease(Linear.INOUT)).
			end().
			setCallback(new TweenCallback()  {
				@Override
				public void onEvent(int type, BaseTween<?> source) {
					
					apriPorta();										
					
				}
				
			}).
			start(manager);
			
		}
		
		
	}

	private void apriPorta() {
		// The arrow joins the stage only now, so it cannot be tapped before the doors have
		// finished.
		stage.addActor(freccia); 
        freccia.setColor(1, 1, 1, 0); //setto l'alpha a 0
        Timeline.createSequence().
    	beginSequence().
        push(Tween.to(freccia, 5, 2f).target(1).ease(Linear.INOUT)).
    	end().
        setCallback(new TweenCallback() {

			@Override
			public void onEvent(int type, BaseTween<?> source) {

			}
		}).start(manager);
        

        
        // The listener removes itself on the first tap so a repeat tap cannot request the next
        // level again.
        freccia.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {            	
            	Common.chiudiPortaInizale(stage,manager,NUM_SCENA,portaTextureRegions);
            	freccia.removeListener(this);
            	SuoniSingleton.getInstance().playPassi();
            	ScreenManager.getInstance().nextLevel(Scene44a.this, NUM_SCENA+1);
            }
        });

        freccia.getY();

        // Endless pulse of tween type 3 to 0.9 and back to 1, 0.7 s each way.
        Timeline.createSequence().
    	beginSequence().
        push(Tween.to(freccia, 3, .7f).target(0.9f, 0.9f).ease(Linear.INOUT)).
        push(Tween.to(freccia, 3, .7f).target(1, 1).ease(Linear.INOUT)).
    	end().
        repeat(Tween.INFINITY, 0.0f).
        start(manager);

		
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
		// Releases everything created in show, including the timer so no tick runs after disposal.
		super.dispose();
		Common.dispose(portaTexture );
		Common.dispose(backgroundTexture);
		Common.dispose(frecciaTexture);
		Common.dispose(stage);
		Common.dispose(alimentiTexture);
		Common.dispose(piccoliTexture);
		Common.dispose(luceTexture);		
		Common.dispose(timer);
		Common.dispose(batch);
	}
}
