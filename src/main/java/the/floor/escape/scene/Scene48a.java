/*
 * Runs a three-wheel sequence puzzle screen. Clicking a wheel flips its pressed state and tweens
 * it to 0.8 or back to 1. Clicking the button compares the pressed wheels with the next row of a
 * six-row answer table: a match advances the shared counter, a miss resets it to zero, and either
 * way every wheel is released. After the sixth match, input stops, the two door halves animate,
 * and apriPorta shows a pulsing arrow that asks for level 49. show must run before render, since
 * it builds the camera, stage and batch that render uses; every tween runs on the inherited
 * manager that render updates.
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

public class Scene48a extends GameScreen {
 
	SpriteBatch batch;
	OrthographicCamera camera;
	
    int NUM_SCENA = 48;
    /**
     * Asset folder for this scene; with NUM_SCENA 48 it is data/scene48a/.
     */
    String PRE = "data/scene"+NUM_SCENA+"a/";
	Image background;
	Texture backgroundTexture;

	Texture portaTexture;
    TextureRegion[] portaTextureRegions;
    Image porta[] = new Image[2];
	Image freccia;
	Texture frecciaTexture;

    Texture pulsantiTexture;
    TextureRegion[] pulsantiTextureRegions;
    Image pulsante;
    
    Texture ruotaTexture;
    TextureRegion[] ruotaTextureRegions;
    Image ruota[] = new Image[3];
    /**
     * Wheel positions in stage units, indexed the same as ruota, statoRuota and each soluzione
     * row.
     */
    float xRuota[] = { 26f, 168f, 316f };
    float yRuota[] = { 197f, 197f, 197f };
    /**
     * True while a wheel is pressed; the wheel click flips it and every button check clears it.
     */
    boolean statoRuota[] = new boolean[3];

    /**
     * Count of consecutive rows matched, from 0 to 6; it indexes soluzione, so only 0 to 5 may be
     * used as an index, and 6 means solved.
     */
    int contatore = 0;
    
    /**
     * Six steps, each saying which wheels must be pressed when the button is hit; row 0 means
     * wheels 0 and 1 pressed and wheel 2 released.
     */
    boolean soluzione[][] = {
    		{ true, true, false },
    		{ false, true, true },
    		{ true, false, true },
    		{ true, false, true },
    		{ false, true, true },
    		{ true, true, false }
	};
    
	@Override
	public void dispose() {
		super.dispose();
		Common.dispose(portaTexture);
		Common.dispose(backgroundTexture);
		Common.dispose(frecciaTexture);
		Common.dispose(stage);
		Common.dispose(ruotaTexture);
		Common.dispose(pulsantiTexture);
		Common.dispose(batch);
		
	}

	public Scene48a() {
		// init also resets contatore, so a new screen always starts at row 0.
		init();
	}

	@Override
	public void init() {
		super.init();
		contatore = 0;
	}

	@Override
	public void render (float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		if (manager != null)
			manager.update(delta);

		camera.update();
		batch.setProjectionMatrix(camera.combined);
		// Caps the step at 1/30 s so a long frame does not jump the stage forward; manager.update
		// above gets the uncapped delta.
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));

		batch.begin();
		stage.draw();
		batch.end();

		// Checked every frame, so this request repeats for as long as the key is held.
		if (Gdx.input.isKeyPressed(Keys.BACK)) {
			ScreenManager.getInstance().nextLevel(this, -1);
		}
	}

	@Override
	public void resize (int width, int height) {
	}

	@Override
	public void show () {
		camera = new OrthographicCamera();
		// Virtual 480 by 800 screen; the stretch viewport scales it to the window, so every
		// position below is in these units.
		camera.setToOrtho(false, 480, 800);
		stage = new Stage(new StretchViewport(480, 800));
		Gdx.input.setInputProcessor(stage);

		batch = new SpriteBatch();
		
		SaccaSingleton.getInstance().initSacca(stage,this,NUM_SCENA);

		backgroundTexture = new Texture(Gdx.files.internal(PRE+"bg.jpg"));
		background = new Image(backgroundTexture);
		// Aligns the background's top edge with the top of the screen; a 900-high image would sit
		// at y -100.
		background.setPosition(0, 800-background.getHeight());
		stage.addActor(background);
		
	    portaTexture = new Texture(Gdx.files.internal(PRE+"porta.jpg"));
	    // Cuts the door image into left and right halves of equal width, both in row 0 of the
	    // split grid.
	    portaTextureRegions = TextureRegion.split(portaTexture,portaTexture.getWidth() / 2,portaTexture.getHeight())[0];
		
	    for( int i=0; i<porta.length; i++ ) {
			porta[i] = new Image(new TextureRegionDrawable(portaTextureRegions[i]));
			// The left half keeps its origin on its left edge and the right half on its right
			// edge, so each outer edge stays put when both animate at the opening.
			if( i == 0 ) {
				porta[i].setPosition(119f, 327f);
				porta[i].setOrigin(0,0);
			} else {
				porta[i].setPosition(porta[i-1].getX() + porta[i-1].getWidth(),porta[i-1].getY());
				porta[i].setOrigin(porta[1].getWidth(),0);
			}
			stage.addActor(porta[i]);
	    }
	    
	    ruotaTexture = new Texture(Gdx.files.internal(PRE+"ruota.png"));
	    ruotaTextureRegions = TextureRegion.split(ruotaTexture,ruotaTexture.getWidth() / 3,ruotaTexture.getHeight())[0];
	
	    for( int i=0; i<ruota.length; i++ ) {
	    	// Effectively final copy of i for the listener to capture.
	    	final int indice = i;
	    	ruota[i] = new Image(new TextureRegionDrawable(ruotaTextureRegions[i]));
	    	ruota[i].setPosition(xRuota[i], yRuota[i]);
			Common.centraOrigine(ruota[i]);
			statoRuota[i] = false;
			ruota[i].setScale(1);
			stage.addActor(ruota[i]);
			ruota[i].addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					SuoniSingleton.getInstance().playClick2();
					float targetScale;
					// The end value comes from the state before the flip: a pressed wheel returns
					// to 1, a released one goes to 0.8.
					if( statoRuota[indice]==true ) {
						targetScale = 1f;
					} else {
						targetScale = 0.8f;
					}
					statoRuota[indice] = !statoRuota[indice];
					Timeline.createSequence().beginSequence()
					.push(Tween.to(ruota[indice], 3, 1.2f).target(targetScale,targetScale).ease(Linear.INOUT))
					.end().setCallback(new TweenCallback() {
						@Override
						public void onEvent(int type, BaseTween<?> source) { }
					}).start(manager);					
				}
			});
	    }
	    
	    pulsantiTexture = new Texture(Gdx.files.internal(PRE+"pulsanti.png"));
	    // Three button faces: 0 neutral, 1 shown after a match, 2 after a miss.
	    pulsantiTextureRegions = TextureRegion.split(pulsantiTexture,pulsantiTexture.getWidth() / 3,pulsantiTexture.getHeight())[0];
	    pulsante = new Image(new TextureRegionDrawable(pulsantiTextureRegions[0]));
	    pulsante.setPosition(24,478);
		Common.centraOrigine(pulsante);
		stage.addActor(pulsante);
		pulsante.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				SuoniSingleton.getInstance().playClick1();
				// Once solved, presses still play the click but start no check.
				if( contatore != 6 )
					Timeline.createSequence().beginSequence()
					.push(Tween.to(pulsante, 3, 0.1f).target(0.8f,0.8f).ease(Linear.INOUT))
					.push(Tween.to(pulsante, 3, 0.1f).target(1f,1f).ease(Linear.INOUT))
					.end().setCallback(new TweenCallback() {
						@Override
						public void onEvent(int type, BaseTween<?> source) {
							// A press started before the sixth match can finish after it; this
							// guard keeps soluzione[6] from being read out of range.
							if( contatore == 6 )
								return;
							boolean corretto = true;
							// All three wheels are compared with no early exit; any mismatch marks
							// the attempt wrong.
							for( int i=0; i < soluzione[contatore].length; i++ ) {
								if( soluzione[contatore][i] != statoRuota[i]) {
									// errore 
									corretto = false;
								}
							}
							if( corretto ) {
								// ok
								SuoniSingleton.getInstance().playSynth1();
								// Example: with contatore 2 and only wheels 0 and 2 pressed, row 2
								// matches and contatore becomes 3.
								contatore++;
								pulsante.setDrawable(new TextureRegionDrawable(pulsantiTextureRegions[1]));
							} else {
								// errore
								SuoniSingleton.getInstance().playErrore();
								// A miss at any step sends the player back to row 0.
								contatore = 0;
								pulsante.setDrawable(new TextureRegionDrawable(pulsantiTextureRegions[2]));
							}
							// Wheels are released after every check, so each row is entered
							// starting from all wheels released.
							for( int j=0; j<ruota.length; j++) {
								statoRuota[j] = false;
								ruota[j].setScale(1f,1f);
							}
							// After two seconds the neutral face returns and, if all six rows
							// matched, the door opens.
							Timeline.createSequence().beginSequence()
							.pushPause(2f)
							.end().setCallback(new TweenCallback() {
								@Override
								public void onEvent(int type, BaseTween<?> source) { 
									pulsante.setDrawable(new TextureRegionDrawable(pulsantiTextureRegions[0]));
									if( contatore == 6 ) {
										// Freezes the button and wheels so the solved state cannot
										// change while the door animates.
										pulsante.setTouchable(Touchable.disabled);
										for( int i=0; i<ruota.length; i++) {
											ruota[i].setTouchable(Touchable.disabled);
										}
										SuoniSingleton.getInstance().playAperturaporta();
										Timeline.createSequence().beginParallel()
										.push(Tween.to(porta[0], 3, 1.2f).target(0,1f).ease(Linear.INOUT))
										.push(Tween.to(porta[1], 3, 1.2f).target(0,1f).ease(Linear.INOUT))
										.end().setCallback(new TweenCallback() {
											@Override
											public void onEvent(int type, BaseTween<?> source) {
												apriPorta();
											}
										}).start(manager);				
									}
								}
							}).start(manager);							
						}
				}).start(manager);
			}
		});
		
		frecciaTexture = new Texture(Gdx.files.internal("data/freccia.png"));
		freccia = new Image(frecciaTexture);
		// The arrow is placed and centred here but reaches the stage only in apriPorta.
		freccia.setPosition(201,417);
		
		Common.centraOrigine(freccia);
		
		Common.apriPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);
	}

	/**
	 * Adds the arrow at alpha 0, fades it to 1 over 2 s, makes its click leave the scene, and
	 * starts an endless pulse.
	 */
	private void apriPorta() {
		stage.addActor(freccia);
		freccia.setColor(1,1,1,0);
		Timeline.createSequence().beginSequence()
		.push(Tween.to(freccia, 5, 2f).target(1f).ease(Linear.INOUT))
		.end().setCallback(new TweenCallback() {
			@Override
			public void onEvent(int type, BaseTween<?> source) { 
			}
		}).start(manager);
		freccia.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Common.chiudiPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);
				// The listener removes itself so a second click cannot request the next level
				// again.
				freccia.removeListener(this);
				SuoniSingleton.getInstance().playPassi();
				// NUM_SCENA+1 asks for scene 49.
				ScreenManager.getInstance().nextLevel(Scene48a.this,NUM_SCENA+1);
			}
		});
		
		float finalY = freccia.getY();
		// repeat(-1, 0) loops the 0.9-to-1 pulse forever with no delay between cycles.
		Timeline.createSequence().beginSequence()
		.push(Tween.to(freccia, 3, 0.7f).target(0.9f,0.9f).ease(Linear.INOUT))
		.push(Tween.to(freccia, 3, 0.7f).target(1f,1f).ease(Linear.INOUT))
		.end().repeat(-1, 0)
		.start(manager);
	}

	@Override
	public void hide () {
	}

	@Override
	public void pause () {
	}

	@Override
	public void resume () {
	}
}
