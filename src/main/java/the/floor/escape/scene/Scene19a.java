/*
 * Runs a column-building puzzle with six columns of six coloured pieces each. Tapping a column
 * shows one more piece, or, once all six show, collapses it back to its bottom piece.
 * situazioneColonne holds each column's extra piece count, and after every tap checkFinito
 * compares it with numeroRotazioni. When all six columns match, the pieces fade out, the door
 * halves open, and apriPorta shows the exit arrow, whose click moves to scene 20. render()
 * advances the shared tween manager and the stage, and BACK calls nextLevel with -1.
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

public class Scene19a extends GameScreen  {


	Image background;
	Image freccia;

	Image[] porta = new Image[2];
	/**
	 * colonne[i][j] is piece j, counted from the bottom, of column i.
	 */
	Image[][] colonne =  new Image[6][6];

	/**
	 * x positions of the six columns; every column's base is at y 190.
	 */
	float[] xTeschi  = {-13,          57 , 126, 260, 334, 402};
	float[] yTeschi  = {190,             190, 190, 190, 190, 190};


	/**
	 * Target visible-piece count per column, since checkFinito requires situazioneColonne[i] + 1
	 * to equal it. For example, column 5 needs five visible pieces, which takes four taps from the
	 * start.
	 */
	int[] numeroRotazioni = {4,1,2,4,4,5};

	Texture frecciaTexture;
	Texture backgroundTexture;
	Texture portaTexture;

	SpriteBatch batch;
	OrthographicCamera camera;


	Texture[] coloriTexture = new Texture[3];
	String[] coloriNames = {"rosso", "blu", "giallo"};
	/**
	 * Colour index per column into coloriNames: columns 0 and 5 use rosso, 1 and 4 use blu, and 2
	 * and 3 use giallo.
	 */
	int[] corrispondenzaColori = {0, 1, 2 , 2, 1, 0};


	TextureRegion[] portaTextureRegions;

	int NUM_SCENA = 19;
	String PRE =  "data/scene" + NUM_SCENA + "a/";	

	/**
	 * Extra visible pieces per column, from 0 to 5; the reset loop never hides piece 0.
	 */
	int[] situazioneColonne = new int[6];



	public Scene19a()  {
		init();
	}


	@Override
	public void init()  {

		super.init();
	}

	@Override
	public void render(float delta) {
		// clear the screen with the given RGB color (black)
		Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);


		if (manager != null ) manager.update(delta);

		camera.update();
		batch.setProjectionMatrix(camera.combined);

		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
		batch.begin();

		stage.draw();

		batch.end();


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
		Gdx.input.setInputProcessor(stage);

		batch = new SpriteBatch();

		SaccaSingleton.getInstance().initSacca(this.stage, this, NUM_SCENA);

		//------------------------------------- CODICE PARTICOLARE

		backgroundTexture = new Texture(Gdx.files.internal(PRE + "bg.jpg"));
		background = new Image(backgroundTexture);
		background.setPosition(0, 800-background.getHeight());
		stage.addActor(background);


		portaTexture = new  Texture(Gdx.files.internal(PRE + "porta.jpg"));
		portaTextureRegions = TextureRegion.split(portaTexture, portaTexture.getWidth()/2, portaTexture.getHeight() )[0];
		for (int i=0; i<porta.length; i++) {
			porta[i] = new Image(new TextureRegionDrawable(portaTextureRegions[i]));
			if (i==0){
				porta[i].setPosition(119, 327);
				porta[i].setOrigin(0, 0);
			} else {
				porta[i].setPosition(porta[i-1].getX() +        porta[i-1].getWidth(),          porta[i-1].getY());
				porta[i].setOrigin(porta[1].getWidth(), 0);
			}
			stage.addActor(porta[i]);
		}

		for (int i=0; i<coloriTexture.length; i++) {
			coloriTexture[i] = new Texture(Gdx.files.internal(PRE + coloriNames[i]) +".png");
		}

		for (int i=0; i<colonne.length; i++) {
			// Final copies let the listener created below capture this column and row.
			final int colonna = i ;
			situazioneColonne[i] = 0;
			for (int j=0; j<colonne[i].length; j++) {
				final int riga = j;
				colonne[i][j] = new Image(coloriTexture[corrispondenzaColori[i]]);
				// Pieces are stacked 22 px apart above the column base.
				colonne[i][j].setPosition(xTeschi[i], yTeschi[i] + j*22);
				// Only the bottom piece is shown and touchable at the start.
				if (j != 0) {
					colonne[i][j].setVisible(false);
					colonne[i][j].setTouchable(Touchable.disabled);
				}
				Common.centraOrigine(colonne[i][j]);
				stage.addActor(colonne[i][j]);

				// The handler uses only the column, so tapping any visible piece of a column has
				// the same effect.
				colonne[i][j].addListener(new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						gestisciTouchColonne(colonna,riga);
					}
				});

			}
		}

		frecciaTexture = new Texture(Gdx.files.internal("data/freccia.png"));
		freccia = new Image(frecciaTexture);
		freccia.setPosition(201, 417);
		Common.centraOrigine(freccia);

		//------------------------------------- FINE CODICE PARTICOLARE


		Common.apriPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);


	}


	void gestisciTouchColonne(int i, int j) {
		SuoniSingleton.getInstance().playClick2();


		// At 5 a tap hides pieces 1..5 and resets the column to 0; otherwise it reveals the next
		// piece up. For example, a column at 2 shows pieces 0..2, and a tap reveals piece 3 and
		// sets the column to 3.
		if (situazioneColonne[i] == 5) {
			for( int k=1; k<colonne[i].length; k++) {
				colonne[i][k].setVisible(false);
				colonne[i][k].setTouchable(Touchable.disabled);
			}
			situazioneColonne[i]=0;
		} else {
			situazioneColonne[i] = situazioneColonne[i]+1;
			colonne[i][situazioneColonne[i]].setVisible(true);
			colonne[i][situazioneColonne[i]].setTouchable(Touchable.enabled);
		}

		// The win check runs after every tap, including a reset.
		checkFinito();

	}


	private void checkFinito() {
		boolean finito = true;

		for(int i=0; i<situazioneColonne.length; i++) {
			if ( situazioneColonne[i] + 1  !=     numeroRotazioni[i]) {
				finito = false;
			}
		}


		if (finito) {
			SuoniSingleton.getInstance().playCampanelle();

			// One parallel block tweens all 36 pieces toward 0 over 2 s under type 5, and touch is
			// disabled on each so no tap can change the state during the animation.
			Timeline t = Timeline.createSequence().beginSequence().beginParallel();

			for (int i=0; i<colonne.length; i++) {
				for (int j=0; j<colonne[i].length; j++) {
					//sparizione pezzi della torre
					t.push(Tween.to(colonne[i][j], 5, 2)
							.target(0)
							.ease(Linear.INOUT) ) ;
					colonne[i][j].setTouchable(Touchable.disabled);
				} 
			} 

			t.end()
			.end()
			;

			// When the fade ends, the doors open for 1.2 s and their callback then calls
			// apriPorta.
			t.setCallback(new TweenCallback() {

				@Override
				public void onEvent(int type, BaseTween<?> source) {
					//apriporta
					SuoniSingleton.getInstance().playAperturaporta();
					Timeline t4 = Timeline.createSequence().beginParallel()
							//porta sinistra
							.push(Tween.to(porta[0], 3, 1.2f)
									.target(0, 1)
									.ease(Linear.INOUT) ) 

									//porta destra
									.push(Tween.to(porta[1], 3, 1.2f)
											.target(0, 1)
											.ease(Linear.INOUT) ) 
											.end();

					t4.setCallback(new TweenCallback() {
						@Override
						public void onEvent(int type, BaseTween<?> source) {	
							apriPorta();
						}
					});

					t4.start(manager);

				}
			});

			t.start(manager);


		}
	}


	
	/**
	 * Adds the exit arrow at zero alpha, fades it in, makes it clickable and starts an endless 1.4
	 * s pulse.
	 */
	private void apriPorta() {
		stage.addActor(freccia);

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

				// Removing the listener stops a repeated tap from calling nextLevel twice.
				freccia.removeListener(this);

				SuoniSingleton.getInstance().playPassi();
				// Moves to scene 20, which is NUM_SCENA + 1.
				ScreenManager.getInstance().nextLevel(Scene19a.this, NUM_SCENA+1);

			}
		});


		float yFrecciaLoop = freccia.getY();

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
		super.dispose();

		Common.dispose(portaTexture);
		Common.dispose(backgroundTexture);
		Common.dispose(frecciaTexture);
		Common.dispose(stage);
		
		// All three colour textures are released.
		for(int i=0; i<coloriTexture.length; i++) {
			Common.dispose(coloriTexture[i]);		
		}
		Common.dispose(batch);
		
	}

}
