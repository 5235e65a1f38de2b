/*
 * Runs a sequence-lock puzzle with twelve buttons on a 3 by 4 grid, each drawn from its own cell
 * of the button sheet, which must be tapped in the order stored in soluzione. Each tap plays a
 * press tween and either advances contatore or resets it to zero. When contatore reaches the
 * length of soluzione, the buttons are disabled and animated, then the door tweens run, and when
 * they finish apriPorta shows the arrow leading to scene 46. No timer is involved, so progress
 * lasts until a wrong tap.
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
import com.badlogic.gdx.utils.viewport.StretchViewport;

import the.floor.escape.common.Common;
import the.floor.escape.common.SaccaSingleton;
import the.floor.escape.common.SuoniSingleton;

public class Scene45a extends GameScreen {

	SpriteBatch batch;
	OrthographicCamera camera;

	int NUM_SCENA = 45;
	String PRE = "data/scene" + NUM_SCENA + "a/";

	Texture portaTexture;
	TextureRegion portaTextureRegions[];	
	Image porta[] = new Image[2];

	Texture backgroundTexture;
	Image background;


	Texture elementiTexture;
	TextureRegion elementiTextureRegions[];
	/**
	 * Twelve buttons; index i also selects cell i of the button sheet.
	 */
	Image elementi[] = new Image[12];

	/**
	 * Grid positions use columns at x 126, 209 and 291 and rows at y 599, 512, 427 and 343; button
	 * i sits at column i % 3 and row i / 3, so button 5 is at (291, 512).
	 */
	float xElementi[] = { 126, 209, 291, 126, 209, 291, 126, 209, 291, 126, 209, 291 };
	float yElementi[] = { 599, 599, 599, 512, 512, 512, 427, 427, 427, 343, 343, 343 };

	//indica l'ordine di pressione che fa aprire la porta
	int soluzione[] = { 0,5,8,10,3,4,7 }; 
	/**
	 * Number of leading soluzione entries tapped correctly so far, from 0 to soluzione.length.
	 */
	int contatore = 0;

	Texture frecciaTexture;
	Image freccia;

	public Scene45a() {

		init();
	}

	@Override
	public void init() {
		// Resets progress so a reused screen starts the sequence over.
		contatore=0;
		super.init();
	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		if (manager != null)
			manager.update(delta);
		camera.update();
		batch.setProjectionMatrix(camera.combined);

		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
		batch.begin();
		stage.draw();
		batch.end();


		if (Gdx.input.isKeyPressed(Input.Keys.BACK)) {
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

		// Sacca indovinelli-----------------------------------

		SaccaSingleton.getInstance().initSacca(stage, this, NUM_SCENA);

		// Sfondo del livello---------------------------------------

		backgroundTexture = new Texture(Gdx.files.internal(PRE + "bg.jpg"));
		background = new Image(backgroundTexture);
		background.setPosition(0, 800 - background.getHeight());
		stage.addActor(background);

		// Porta--------------------------------------------

		portaTexture = new Texture(Gdx.files.internal(PRE + "porta.jpg"));
		// Splits the door image into a single row of two equal halves; the second half is placed
		// directly right of the first.
		portaTextureRegions = TextureRegion.split(portaTexture, portaTexture.getWidth()	/ 2, portaTexture.getHeight())[0];

		for (int i = 0; i < porta.length; i++) {
			porta[i] = new Image(new TextureRegionDrawable(portaTextureRegions[i]));
			if (i == 0) {
				porta[i].setPosition(119,327);
				porta[i].setOrigin(0, 0);
			} else {
				porta[i].setPosition(porta[i - 1].getX() + porta[i - 1].getWidth(),porta[i - 1].getY());
				// The left half pivots at its bottom-left corner and the right half at its
				// bottom-right corner.
				porta[i].setOrigin(porta[1].getWidth(), 0);
			}

			stage.addActor(porta[i]);

		}

		// Bottoni
		
		elementiTexture = new Texture(Gdx.files.internal(PRE + "bottone.png"));
		// scorro colori orizzontalmente
		elementiTextureRegions = TextureRegion.split(elementiTexture, elementiTexture.getWidth() / 12,
				elementiTexture.getHeight())[0];

		for (int i = 0; i < elementi.length; i++) {

			final int indice = i;
			// Takes cell i of a single row of 12 cells, so each button keeps a fixed look.
			elementi[i] = new Image(new TextureRegionDrawable(elementiTextureRegions[i]));
			elementi[i].setPosition(xElementi[i], yElementi[i]);
			Common.centraOrigine(elementi[i]);

			stage.addActor(elementi[i]);

			elementi[i].addListener(new ClickListener() {

				
				public void clicked(InputEvent event, float x, float y) {

					SuoniSingleton.getInstance().playClick2();
					
					Timeline.createSequence().
						beginSequence().
							push(Tween.to(elementi[indice], 3, .2f).target(0.9f, 0.9f).ease(Linear.INOUT)).
							push(Tween.to(elementi[indice], 3, .2f).target(1, 1).ease(Linear.INOUT)).
					end().start(manager);
					
					// Compares the tap with the next expected index; any other tap drops progress
					// to 0, even one equal to soluzione[0]. Example: after 0 then 5 (contatore 2),
					// tapping 0 gives contatore 0, so 0 must be tapped again to restart.
					if (soluzione[contatore] == indice) {
						contatore++;
					} else {
						contatore = 0;
					}

					// Controllo soluzione
					if (contatore == soluzione.length) {
						// Disabilita bottoni
						for (int j = 0; j < elementi.length; j++) {
							// Disabling every button once contatore equals soluzione.length (7)
							// stops a further click from reading soluzione[7], which lies past the
							// end of the array.
							elementi[j].setTouchable(Touchable.disabled);
						}

						// Animazione elementi
						// Suono porta campanelle
						SuoniSingleton.getInstance().playCampanelle();

						// Builds one parallel group in which each button gets a tween type 3 to
						// (15, 15) and a tween type 5 to 0, both lasting 2 s; the callback fires
						// when the group completes.
						Timeline timeline = Timeline.createSequence().beginSequence().beginParallel();
						for (int i = 0; i < elementi.length; i++) {
							// Espansione(immagine grande)
							// Dissolvenza
							timeline.push(Tween.to(elementi[i], 3, 2f).target(15, 15).ease(Linear.INOUT)).push(
									Tween.to(elementi[i], 5, 2f).target(0).ease(Linear.INOUT));
						}
						timeline.end().setCallback(new TweenCallback() {

							@Override
							public void onEvent(int type, BaseTween<?> source) {

								SuoniSingleton.getInstance().playAperturaporta();

								// Both door halves tween together for 1.2 s, then apriPorta shows
								// the arrow.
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
						}).start(manager);

					}
				}
			});

		}
		
		frecciaTexture = new Texture(Gdx.files.internal("data/freccia.png"));
		freccia = new Image(frecciaTexture);
		freccia.setPosition(201, 417);
		Common.centraOrigine(freccia);
		
		Common.apriPortaInizale(stage, manager,NUM_SCENA,portaTextureRegions);

		
		

	}

	private void apriPorta() {
		// The arrow joins the stage only after the doors finish, so it cannot be tapped earlier.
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
        

        
        freccia.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {            	
            	Common.chiudiPortaInizale(stage,manager,NUM_SCENA,portaTextureRegions);
            	// Removing the listener on the first tap keeps a second tap from requesting level
            	// 46 again.
            	freccia.removeListener(this);
            	SuoniSingleton.getInstance().playPassi();
            	ScreenManager.getInstance().nextLevel(Scene45a.this, NUM_SCENA+1);
            }
        });

        freccia.getY();

        // Endless pulse of tween type 3 between 0.9 and 1, 0.7 s each way.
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
		// Releases the textures, stage and batch created in show.
		super.dispose();
		Common.dispose(portaTexture );
		Common.dispose(backgroundTexture);
		Common.dispose(frecciaTexture);
		Common.dispose(stage);
		Common.dispose(elementiTexture);
		Common.dispose(batch);
	}
}
