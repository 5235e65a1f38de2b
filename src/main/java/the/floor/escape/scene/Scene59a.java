/*
 * Builds a puzzle room on a 480x800 stage in which flinging the stone pile, while the sacca
 * reports 2 for slot 0, wears it away and unlocks the rest of the puzzle. show() creates the
 * actors and starts the door's opening animation. render() advances the tween manager and the
 * stage and slides the two side panels. Listeners on the stones and tiles call gestisciSwipe and
 * checkFinito. contatoreSwipe is the shared gate: tiles turn and panels move only once it is zero.
 * When every tile's quarter-turn count matches soluzione, the tiles fade, the door opens and
 * apriPorta shows the arrow to the next scene.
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
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import the.floor.escape.common.Common;
import the.floor.escape.common.SaccaSingleton;
import the.floor.escape.common.SuoniSingleton;

public class Scene59a extends GameScreen {

	int NUM_SCENA=59;
	String PRE="data/scene"+NUM_SCENA+"a/"; 

	SpriteBatch batch;
	OrthographicCamera camera;

	Texture backgroundTexture;
	Image background; // l'immagine dello sfondo

	Image[] porta = new Image[2]; // le due immagini della porta
	Texture portaTexture; // la texture da cui vengono ricavate le porte
	TextureRegion[] portaTextureRegions; // le regioni della texture utilizzate da porta

	Image freccia; // Freccia di avanzamento avanti
	Texture frecciaTexture; // Texture della freccia di avanzamento

	/**
	 * Flings still needed before the stones vanish. init sets it to 10 and gestisciSwipe counts it
	 * down; tile clicks and panel movement stay locked until it reaches 0.
	 */
	int contatoreSwipe=10;

	Texture scopaTexture;
	Image scopa;

	Texture frecceTexture;
	Image frecce;
	
	Texture pietreTexture;
	Image pietre;

	Texture sinistraTexture;
	Image sinistra;
	Texture destraTexture;
	Image destra;
	
	/**
	 * Horizontal bounds for the right (D) and left (S) panels. render clamps each panel's X into
	 * its own range, so destra stays within 366..453 and sinistra within -39..38.
	 */
	float minXD=366;
	float maxXD=453;
	float minXS=-39;
	float maxXS=38;
	
	Texture elementiTexture;
	Image[] elementi=new Image[4];
	/**
	 * Bottom-left positions of the four tiles, indexed like elementi, situazione and soluzione: a
	 * 2x2 grid with tiles 0 and 1 on top (Y 560) and tiles 2 and 3 below (Y 404).
	 */
	float[] posX=new float[]{122, 247, 122, 247};
	float[] posY=new float[]{560, 560, 404, 404};
	/**
	 * Nothing in this class writes rotazioneIniziale, so it keeps Java's default zeros unless set
	 * elsewhere. situazione holds each tile's current quarter-turn count, 0..3.
	 */
	int[] rotazioneIniziale=new int[4];
	int[] situazione=new int[4];
	
	/**
	 * Target quarter-turn count per tile, compared index by index in checkFinito. From starting
	 * zeros, tile 0 needs two clicks, tile 1 none, tile 2 one and tile 3 three.
	 */
	int[] soluzione;
	
	
	public Scene59a(){
		super();
		soluzione=new int[]{2,0,1,3};
		init();
	}

	@Override
	public void init() {
		super.init();
		// Resetting the counter and copying the starting counts restarts the puzzle locked, with
		// each tile back at its initial count.
		contatoreSwipe=10;
		for(int i=0;i<situazione.length;i++)
			situazione[i]=rotazioneIniziale[i];
	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		// Every timeline started on manager (the pulsing frecce, the door, tile and arrow tweens)
		// advances only through this call.
		if (manager != null)
			manager.update(delta);
		camera.update();

		batch.setProjectionMatrix(camera.combined);

		// The step is capped at 1/30 s, so a long stall cannot push stage actions forward by a
		// large jump.
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));

		//disegno
		batch.begin();
		stage.draw();
		batch.end();
		
		if(contatoreSwipe==0)
		{
			// Each frame the panel moves by minus a quarter of the accelerometer X reading. For
			// example, destra at 400 with a reading of -8 goes to 400 - (-2) = 402, and any result
			// above 453 is clamped to 453.
			float nuovoXD=destra.getX()-Common.getAccelerometerX()/4;
			if(nuovoXD>maxXD)
				nuovoXD=maxXD;
			if(nuovoXD<minXD)
				nuovoXD=minXD;
			destra.setPosition(nuovoXD, destra.getY());
			// sinistra receives the same offset, so both panels slide together, each clamped to
			// its own range.
			float nuovoXS=sinistra.getX()-Common.getAccelerometerX()/4;	
			if(nuovoXS>maxXS)
				nuovoXS=maxXS;
			if(nuovoXS<minXS)
				nuovoXS=minXS;
			sinistra.setPosition(nuovoXS, sinistra.getY());
		}

		// Gestione uscita
		if (Gdx.input.isKeyPressed(Keys.BACK))
			ScreenManager.getInstance().nextLevel(this, -1);
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void show() {
		camera = new OrthographicCamera();
		// Camera and stage share a 480x800 world, so every hard-coded position below is in those
		// units, stretched to the screen by StretchViewport.
		camera.setToOrtho(false, 480, 800);
		stage = new Stage(new StretchViewport(480, 800));
		Gdx.input.setInputProcessor(stage);

		batch = new SpriteBatch();
		// Carico singletone sacca
		SaccaSingleton.getInstance().initSacca(stage, this, NUM_SCENA);

		// ===== BACKGROUND =====
		backgroundTexture = new Texture(Gdx.files.internal(PRE+"bg.jpg"));
		background = new Image(backgroundTexture);
		// Aligns the background's top edge with the top of the 800-unit world.
		background.setPosition(0, 800 - background.getHeight());
		stage.addActor(background);

		// ===== PORTA =====
		portaTexture = new Texture(Gdx.files.internal(PRE+"porta.jpg"));
		// Divido la texture in due section e la inserisco in una asse orizontale.
		portaTextureRegions = TextureRegion.split(portaTexture, portaTexture.getWidth() / 2, portaTexture.getHeight())[0];
		for (int i = 0; i < porta.length; i++) {
			// Creo un drawable
			porta[i] = new Image(new TextureRegionDrawable(portaTextureRegions[i]));
			if (i == 0) {
				// Sistemo correttamente la prima anta della porta
				porta[i].setPosition(119, 327);
				porta[i].setOrigin(0, 0);
			} else {
				// Sistemo correttamente la seconda anta della porta (porto la
				// sua coordinata X alla destra della prima anta e la sua
				// coordinata Y alla stessa della prima anta)
				porta[i].setPosition(porta[i - 1].getX()
						+ porta[i - 1].getWidth(), porta[i - 1].getY());
				// Setto un nuovo punto di ancoraggio che sarà dato dalla
				// dimensione della suddetta anta
				porta[i].setOrigin(porta[1].getWidth(), 0);
			}
			stage.addActor(porta[i]);
		}

		scopaTexture=new Texture(Gdx.files.internal(PRE+"scopa.png"));
		scopa=new Image(scopaTexture);
		scopa.setPosition(378,180);
		Common.centraOrigine(scopa);
		stage.addActor(scopa);
		Common.inserisciInSacca(scopa, 0);
		
		//Animazione delle frecce
		frecceTexture=new Texture(Gdx.files.internal(PRE+"frecce.png"));
		frecce=new Image(frecceTexture);
		frecce.setPosition(191, 280);
		stage.addActor(frecce);
		Common.centraOrigine(frecce);
        // Endless loop: tween type 3 takes frecce to (0.9, 0.9) and back to (1, 1), 0.7 s each,
        // restarting with no delay.
        Timeline.createSequence().beginSequence()
                .push(Tween.to(frecce, 3, 0.7f).target(0.9f,0.9f).ease(Linear.INOUT))
                .push(Tween.to(frecce, 3, 0.7f).target(1f,1f).ease(Linear.INOUT))
                .end().repeat(-1,0).start(manager);
		
		pietreTexture=new Texture(Gdx.files.internal(PRE+"pietre.png"));
		pietre=new Image(pietreTexture);
		pietre.setPosition(102, 252);
		Common.centraOrigine(pietre);
		stage.addActor(pietre);
		// Only flings on the stone image count. Every branch below ends in gestisciSwipe, so any
		// fling counts as one swipe whatever its direction.
		pietre.addListener(new ActorGestureListener(){
			@Override
			public void fling(InputEvent event, float velocityX, float velocityY,
					int button) {
				if (Math.abs(velocityX) > Math.abs(velocityY)) { // Siamo
																	// sull'asse
																	// delle x

					if (velocityX > 0) // Trascinamento verso destra
					{
						gestisciSwipe();
					} else {
						gestisciSwipe();
					}
					
				} else // Siamo sull'asse delle y
				{
					if (velocityY > 0) // Trascinamento verso l'alto
					{

						gestisciSwipe();
					} else {
						gestisciSwipe();
					}
				}
				super.fling(event, velocityX, velocityY, button);
			}
		});
		
		elementiTexture=new Texture(Gdx.files.internal(PRE+"quadro.png"));
		for(int i=0;i<elementi.length;i++){ 
			// A final copy of i lets each click listener know which tile it belongs to.
			final int indice=i;
			elementi[i]= new Image(elementiTexture);
			// The starting angle is the tile's count times 90 degrees, taken from situazione as
			// reset by init.
			elementi[i].setRotation(situazione[i]*90);
			elementi[i].setPosition(posX[i], posY[i]);
			Common.centraOrigine(elementi[i]);
			stage.addActor(elementi[i]);
			
			elementi[i].addListener(new ClickListener(){
				@Override
				public void clicked(InputEvent event, float x, float y) {
					// The click sound plays even while the tiles are locked; only the turn itself
					// is gated.
					SuoniSingleton.getInstance().playClick2();
					if(contatoreSwipe==0){
						// Each click adds one quarter turn and wraps 3 back to 0, for example (3 +
						// 1) % 4 = 0, which shows 0 degrees. The solution is then rechecked.
						situazione[indice]=(situazione[indice]+1)%4;
						elementi[indice].setRotation(situazione[indice]*90);
						checkFinito();
					}
				}
			});
		}
		
		destraTexture=new Texture(Gdx.files.internal(PRE+"destra.png"));
		destra=new Image(destraTexture);
		destra.setPosition(minXD, 322);
		stage.addActor(destra);
		Common.centraOrigine(destra);
		
		sinistraTexture=new Texture(Gdx.files.internal(PRE+"sinistra.png"));
		sinistra=new Image(sinistraTexture);
		sinistra.setPosition(maxXS, 322);
		stage.addActor(sinistra);
		Common.centraOrigine(sinistra);
		
		frecciaTexture = new Texture(Gdx.files.internal("data/freccia.png"));
		freccia = new Image(frecciaTexture);
		// freccia is created and placed here but added to the stage only in apriPorta, after the
		// door has opened.
		freccia.setPosition(201, 417);
		Common.centraOrigine(freccia);
		Common.apriPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);
	}
	
	/**
	 * Compares every tile's count with soluzione; only a full match plays the chime and starts a
	 * chain on manager. First the four tiles tween type 5 to 0 in parallel over 1.2 s. Its
	 * callback plays the door sound and tweens both leaves with type 3 to (0, 1), and that
	 * timeline's callback calls apriPorta.
	 */
	private void checkFinito() {
		boolean corretto=true;
		for(int i=0;i<situazione.length;i++)
			if(situazione[i]!=soluzione[i])
				corretto=false;
		if(corretto){
			SuoniSingleton.getInstance().playCampanelle();
			Timeline.createSequence()
				.beginParallel()
		        .push(Tween.to(elementi[0], 5, 1.2f).target(0f).ease(Linear.INOUT))
		        .push(Tween.to(elementi[1], 5, 1.2f).target(0f).ease(Linear.INOUT))
		        .push(Tween.to(elementi[2], 5, 1.2f).target(0f).ease(Linear.INOUT))
		        .push(Tween.to(elementi[3], 5, 1.2f).target(0f).ease(Linear.INOUT))
			    
			    .end().setCallback(new TweenCallback() {
			        public void onEvent(int type, BaseTween<?> source) {				        	
						SuoniSingleton.getInstance().playAperturaporta();

						Timeline.createSequence()
								.beginParallel()
						        .push(Tween.to(porta[0], 3, 1.2f).target(0.0f,1f).ease(Linear.INOUT))
						        .push(Tween.to(porta[1], 3, 1.2f).target(0.0f,1f).ease(Linear.INOUT))
						        .end().setCallback(new TweenCallback() {
						        	@Override
						        	public void onEvent(int type, BaseTween<?> source) {
						        		apriPorta();
						        	}
						        }).start(manager);
			        }
			    }).start(manager);
		}
	}

	/**
	 * Counts a swipe only when SaccaSingleton reports 2 for slot 0. Each counted swipe fades the
	 * stones by a tenth: after the third, contatoreSwipe is 7 and alpha is 0.7. The tenth removes
	 * them, which unlocks the tiles and panels. Once removed, the stones get no more flings, so
	 * the counter stays at zero.
	 */
	private void gestisciSwipe() {
		// Soffio
		if (SaccaSingleton.getInstance().getSelezionato(0) == 2) {
			SuoniSingleton.getInstance().playSoffio();
			contatoreSwipe--;
			if (contatoreSwipe == 0) {
				SuoniSingleton.getInstance().playCampanelle();
				pietre.remove();

			} else {
				pietre.setColor(1, 1, 1, contatoreSwipe * 0.1f);
			}
		}
	}

	/**
	 * Adds the arrow fully transparent and fades it in with tween type 5 to 1 over 2 s. It then
	 * makes the arrow clickable and starts an endless type-3 pulse between 0.9 and 1, like frecce.
	 */
	private void apriPorta() {
		// Faccio apparire la freccia per il passaggio allo schermo successivo
		stage.addActor(freccia);
		freccia.setColor(1, 1, 1, 0);
		Timeline.createSequence()
				.beginSequence()
				.push(Tween.to(freccia, 5, 2.0f).target(1f)
						.ease(Linear.INOUT)).end()
				.setCallback(new TweenCallback() {
					public void onEvent(int type, BaseTween<?> source) {

					}
				}).start(manager);

		freccia.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {

				Common.chiudiPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);

				// Rimuovo il listener al click
				freccia.removeListener(this);
				SuoniSingleton.getInstance().playPassi();
				ScreenManager.getInstance()
						.nextLevel(Scene59a.this, NUM_SCENA + 1);
			}

		});

		freccia.getY();
        Timeline.createSequence().beginSequence()
                .push(Tween.to(freccia, 3, 0.7f).target(0.9f,0.9f).ease(Linear.INOUT))
                .push(Tween.to(freccia, 3, 0.7f).target(1f,1f).ease(Linear.INOUT))
                .end().repeat(-1,0).start(manager);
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

	/**
	 * Releases every texture loaded in show, plus the stage and the batch. A texture added to show
	 * needs a matching line here.
	 */
	@Override
	public void dispose() {
		super.dispose();
		Common.dispose(portaTexture);
		Common.dispose(backgroundTexture);
		Common.dispose(frecciaTexture);
		Common.dispose(stage);
		Common.dispose(pietreTexture);
		Common.dispose(scopaTexture);
		Common.dispose(destraTexture);
		Common.dispose(sinistraTexture);
		Common.dispose(elementiTexture);
		Common.dispose(frecceTexture);
		Common.dispose(batch);
	}
}
