/*
 * Runs a swipe-sequence puzzle screen on a 480x800 stage. Eight indicator images (puntali) are
 * each rotated to show the swipe direction expected at their step in soluzione, and contatore
 * counts how many steps have been matched. show() builds the stage, the door halves and the arrow,
 * then chains a SimpleDirectionGestureDetector after the stage so that each swipe reaches
 * gestisciSwipe. A wrong swipe resets progress; the eighth correct one runs a door timeline whose
 * callback calls apriPorta, which fades in the arrow and adds the click that moves to the next
 * level. render() advances the shared tween manager and the stage every frame.
 */
package the.floor.escape.scene;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.equations.Linear;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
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
import the.floor.escape.common.SimpleDirectionGestureDetector;
import the.floor.escape.common.SuoniSingleton;

public class Scene18a extends GameScreen  {

	Image background;
	Image freccia;
	Image[] porta = new Image[2];
	Image[] puntali = new Image[8];

	Texture frecciaTexture;
	Texture backgroundTexture;
	Texture portaTexture;
	Texture pulsanteTexture;

	SpriteBatch batch;
	OrthographicCamera camera;


	TextureRegion[] portaTextureRegions;
	TextureRegion[] pulsanteTextureRegions;

	/**
	 * Expected swipe code per step, matching what gestisciSwipe receives: 0 up, 1 right, 2 down, 3
	 * left. The constructor fills indices 0..6, so index 7 keeps Java's default of 0, an up swipe.
	 */
	int[] soluzione;
	/**
	 * Indices 0..3 sit at x 16 with y rising from 341 to 611; indices 4..7 sit at x 397 with y
	 * falling back from 611 to 341.
	 */
	int[] posizioneXPuntali;
	int[] posizioneYPuntali;
	/**
	 * Number of leading steps already matched, from 0 to 8; reaching 8 makes gestisciSwipe ignore
	 * further swipes.
	 */
	int contatore;

	int NUM_SCENA = 18;
	String PRE =  "data/scene" + NUM_SCENA + "a/";	


	public Scene18a()  {
		int[] soluzioneIniziale = new int[8];
		soluzioneIniziale[0] = 2;
		soluzioneIniziale[1] = 3;
		soluzioneIniziale[2] = 3;
		soluzioneIniziale[3] = 1;
		soluzioneIniziale[4] = 1;
		soluzioneIniziale[5] = 3;
		soluzioneIniziale[6] = 1;

		this.soluzione = soluzioneIniziale;

		int[] posizioneXPuntali = new int[8];
		posizioneXPuntali[0] = 16;
		posizioneXPuntali[1] = 16;
		posizioneXPuntali[2] = 16;
		posizioneXPuntali[3] = 16;

		posizioneXPuntali [4] = 397;
		posizioneXPuntali [5] = 397;
		posizioneXPuntali [6] = 397;
		posizioneXPuntali [7] = 397;

		this.posizioneXPuntali = posizioneXPuntali;

		int[] posizioneYPuntali = new int[8];
		
		posizioneYPuntali[0] = 341;
		posizioneYPuntali[1] = 431;
		posizioneYPuntali[2] = 521;
		posizioneYPuntali[3] = 611;
		
		posizioneYPuntali[4] = 611;
		posizioneYPuntali[5] = 521;
		posizioneYPuntali[6] = 431;
		posizioneYPuntali[7] = 341;

		this.posizioneYPuntali = posizioneYPuntali;


		contatore = 0;

		// init() is overridden below and clears contatore as well.
		init();

	}


	@Override
	public void init()  {

		super.init();

		// Resets progress so the screen starts again at the first step.
		contatore =0;
	}

	@Override
	public void render(float delta) {
		// clear the screen with the given RGB color (black)
		Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);


		// manager drives every door and arrow Timeline started in this class, so they only advance
		// through this update.
		if (manager != null ) manager.update(delta);

		camera.update();
		batch.setProjectionMatrix(camera.combined);

		// Caps the step at 1/30 s so that a long frame does not make actor actions jump.
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
		batch.begin();

		stage.draw();

		batch.end();


		// BACK is polled every frame while held, and each poll calls nextLevel with -1.
		if(Gdx.input.isKeyPressed(Input.Keys.BACK)) {
			ScreenManager.getInstance().nextLevel(this, -1);
		}

	}

	@Override
	public void resize(int width, int height) {

	}

	@Override
	public void show() {
		camera = new OrthographicCamera();
		camera.setToOrtho(false, 480, 800);

		stage = new Stage(  new StretchViewport(480, 800)   );
		// The stage becomes the processor here so that the multiplexer built at the end of show()
		// can take it as its first processor.
		Gdx.input.setInputProcessor(stage);

		batch = new SpriteBatch();

		SaccaSingleton.getInstance().initSacca(this.stage, this, NUM_SCENA);

		//------------------------------------- CODICE PARTICOLARE

		backgroundTexture = new Texture(Gdx.files.internal(PRE + "bg.jpg"));
		background = new Image(backgroundTexture);
		background.setPosition(0, 800-background.getHeight());
		stage.addActor(background);

		portaTexture = new  Texture(Gdx.files.internal(PRE + "porta.jpg"));
		// Splits the door texture into two side-by-side halves, both held in row 0 of the split.
		portaTextureRegions = TextureRegion.split(portaTexture, portaTexture.getWidth()/2, portaTexture.getHeight() )[0];
		for (int i=0; i<porta.length; i++) {
			porta[i] = new Image(new TextureRegionDrawable(portaTextureRegions[i]));
			if (i==0){
				// The left half is anchored at (119, 327) with its origin on its left edge; the
				// right half sits flush against it with its origin on its own right edge.
				porta[i].setPosition(119, 327);
				porta[i].setOrigin(0, 0);
			} else {
				porta[i].setPosition(porta[i-1].getX() +        porta[i-1].getWidth(),          porta[i-1].getY());
				porta[i].setOrigin(porta[1].getWidth(), 0);
			}
			stage.addActor(porta[i]);
		}


		pulsanteTexture = new Texture(Gdx.files.internal(PRE + "pulsante.png"));
		// Splits the button texture into two frames: frame 0 is shown for pending steps and frame
		// 1 after a step is matched.
		pulsanteTextureRegions = TextureRegion.split(pulsanteTexture, pulsanteTexture.getWidth()/2, pulsanteTexture.getHeight() )[0];
		for (int i=0; i<puntali.length; i++) {
			puntali[i] = new Image(new TextureRegionDrawable(pulsanteTextureRegions[0]));
			// Rotation is 90 - 90*code degrees: code 0 gives 90, 1 gives 0, 2 gives -90 and 3
			// gives -180.
			puntali[i].rotateBy(-90*soluzione[i]+90);
			puntali[i].setPosition(posizioneXPuntali[i], posizioneYPuntali[i]);
			puntali[i].setOrigin(puntali[i].getWidth()/2, puntali[i].getHeight()/2);
			stage.addActor(puntali[i]);
		}

		frecciaTexture = new Texture(Gdx.files.internal("data/freccia.png"));
		freccia = new Image(frecciaTexture);
		// freccia is built here but only added to the stage by apriPorta.
		freccia.setPosition(201, 417);
		Common.centraOrigine(freccia);

		//------------------------------------- FINE CODICE PARTICOLARE


		Common.apriPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);


		// The stage receives each event first, then the swipe detector.
		InputMultiplexer inputMultiplexer = new InputMultiplexer(Gdx.input.getInputProcessor());
		// Maps each direction to its swipe code; down is 2 and left is 3.
		inputMultiplexer.addProcessor(new SimpleDirectionGestureDetector(new SimpleDirectionGestureDetector.DirectionListener() {
			@Override
			public void onUp() {
				gestisciSwipe(0);
			}
			@Override
			public void onRight() {
				gestisciSwipe(1);
			}
			@Override
			public void onLeft() {
				gestisciSwipe(3);
			}
			@Override
			public void onDown() {
				gestisciSwipe(2);
			}	
		}
				)
				);
		Gdx.input.setInputProcessor(inputMultiplexer);


	}



	private void gestisciSwipe(int movimento) {

		// Once all eight steps are matched, further swipes are ignored, so the door timeline
		// cannot start a second time.
		if (contatore == 8) return;

		// On a wrong swipe, plays the error sound, returns every lit puntale below contatore to
		// frame 0 and restarts at step 0. For example, after two matches a wrong swipe unlights
		// puntali 0 and 1.
		if ( soluzione[contatore] != movimento ) {
			SuoniSingleton.getInstance().playErrore();
			for (int i=0; i<contatore; i++) {
				puntali[i].setDrawable(new TextureRegionDrawable(pulsanteTextureRegions[0]));
			}
			contatore =0;
		} else {
			SuoniSingleton.getInstance().playBeep();
			// Lights the puntale for the step just matched before contatore advances past it.
			puntali[contatore].setDrawable(new TextureRegionDrawable(pulsanteTextureRegions[1]));
			contatore++;
			
			if (contatore == 8 ){
				//aprire porta
				SuoniSingleton.getInstance().playAperturaporta();
				
				// Both door halves tween in parallel for 1.2 s toward (0, 1) under tween type 3;
				// the completion callback then runs apriPorta.
				Timeline t = Timeline.createSequence().beginParallel()
						//porta sinistra
						.push(Tween.to(porta[0], 3, 1.2f)
								.target(0, 1)
								.ease(Linear.INOUT) ) 

								//porta destra
								.push(Tween.to(porta[1], 3, 1.2f)
										.target(0, 1)
										.ease(Linear.INOUT) ) 
										.end();

				t.setCallback(new TweenCallback() {

					@Override
					public void onEvent(int type, BaseTween<?> source) {
						apriPorta();

					}
				});

				t.start(manager);
			}
		}

		
		

	}


	


	/**
	 * Adds the exit arrow, fades it in, makes it clickable and starts an endless pulse, all on the
	 * shared manager.
	 */
	private void apriPorta() {
		stage.addActor(freccia);

		// Alpha starts at 0 so that the type 5 tween toward 1 over 2 s shows the arrow appearing.
		freccia.setColor(1, 1, 1, 0);


		Timeline t2 = Timeline.createSequence().beginSequence()
				//apparizione freccia
				.push(Tween.to(freccia, 5, 2)
						.target(1)
						.ease(Linear.INOUT) )
						.end();

		t2.setCallback(new TweenCallback() {
			@Override
			public void onEvent(int type, BaseTween<?> source) {

			}
		});

		t2.start(manager);

		freccia.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				//superato
				Common.chiudiPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);

				// Removing the listener stops a second tap from calling nextLevel again.
				freccia.removeListener(this);

				SuoniSingleton.getInstance().playPassi();
				// Moves to scene 19, which is NUM_SCENA + 1.
				ScreenManager.getInstance().nextLevel(Scene18a.this, NUM_SCENA+1);

			}
		});


		float yFrecciaLoop = freccia.getY();

		// Two 0.7 s tweens alternate between the targets (0.9, 0.9) and (1, 1) and repeat with
		// Tween.INFINITY and no delay, so one cycle lasts 1.4 s.
		Timeline t3 = Timeline.createSequence()
				.beginSequence();

		t3.push(Tween.to(freccia, 3, 0.7f)
				.target(0.9f, 0.9f)
				.ease(Linear.INOUT) ) 


				.push(Tween.to(freccia, 3, 0.7f)
						.target(1f, 1f)
						.ease(Linear.INOUT) ) 
						.end()
						.repeat(Tween.INFINITY, 0f);
		t3.start(manager);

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
		// Frees the textures, stage and batch after the base-class cleanup.
		super.dispose();

		Common.dispose(portaTexture);
		Common.dispose(backgroundTexture);
		Common.dispose(frecciaTexture);
		Common.dispose(stage);
		Common.dispose(pulsanteTexture);
		Common.dispose(batch);

	}

}
