/*
 * Builds a memory puzzle screen with a two-piece door, a start button, a display image (simon) and
 * six symbol buttons in a 480x800 world. Pressing the start button while idle starts a Timer task
 * that shuffles soluzione and shows its six symbols on simon one by one, every 0.5 s. The task's
 * last run hides simon and shows the six buttons, each drawn with a symbol chosen through a
 * shuffled posizioni. A button tap advances sequenza when its symbol is the next one in soluzione.
 * At six correct taps the timer is released, the door opens and apriPorta shows the arrow leading
 * to scene NUM_SCENA+1.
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
import com.badlogic.gdx.utils.Timer.Task;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import the.floor.escape.common.Common;
import the.floor.escape.common.SaccaSingleton;
import the.floor.escape.common.SuoniSingleton;

public class Scene91a extends GameScreen {

	/**
	 * The scene number builds the asset path and is passed to the bag and door helpers; the arrow
	 * requests scene 92.
	 */
	int NUM_SCENA = 91;
	String PRE = "data/scene"+NUM_SCENA+"a/";
	
	OrthographicCamera camera;
	SpriteBatch batch;
	Image background;
	Texture backgroundTexture;
	Texture portaTexture;
	// porta
	TextureRegion[] portaTextureRegions;
	Image[] porta = new Image[2];
	// altre variabili 
	Texture simboliTexture;
	TextureRegion[] simboliTextureRegions;
	/**
	 * Six symbol buttons; they stay hidden and untouchable until a playback finishes.
	 */
	Image[] simboli = new Image[6];
	
	Texture pulsanteTexture;
	Image pulsante;
	float rotazione;
	
	/**
	 * Displays the sequence one symbol at a time and is hidden the rest of the time.
	 */
	Image simon;
	/**
	 * A new Timer is created on every accepted start press; the previous one is passed to
	 * Common.dispose first.
	 */
	Timer timer;
	
	/**
	 * Symbol indices in the order the player must reproduce them; reshuffled at the start of every
	 * playback.
	 */
	int[] soluzione = {0,1,2,3,4,5};
	/**
	 * Counts how many symbols playback has shown: 0 when idle, 1 to 6 during playback; the start
	 * button only works at 0.
	 */
	int iterazione = 0;
	/**
	 * posizioni[i] is the symbol index drawn on button i; it is reshuffled each time the buttons
	 * appear.
	 */
	int[] posizioni = {0,1,2,3,4,5};
	/**
	 * Number of symbols reproduced correctly in the current round.
	 */
	int sequenza = 0;
	boolean finito = false;
	boolean direzione = false;
	
	Texture frecciaTexture;
	Image freccia;
	
	
	public Scene91a() {
		iterazione = 0;
		sequenza = 0;
		finito = false;
		init();
	}

	@Override
	public void init() {
		// The previous timer is released before the counters are reset, so an old task cannot keep
		// advancing iterazione.
		Common.dispose(timer);
		sequenza = 0;
		finito = false;
		iterazione = 0;
		super.init();
	}

	/**
	 * The tween manager updates before the stage acts, and stage time is capped at 1/30 s per
	 * frame.
	 */
	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT| GL20.GL_DEPTH_BUFFER_BIT);
		// tween
		if (manager != null)
			manager.update(delta);
		// movimento camera
		camera.update();
		batch.setProjectionMatrix(camera.combined);
		// stage con delta limitato a 30 fps
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));

		batch.begin();
		stage.draw();
		batch.end();
		
		// Tasto back per terminare la scena
		if (Gdx.input.isKeyPressed(Keys.BACK)) {
			// The timer is released before leaving, because its task still changes simon and the
			// buttons.
			Common.dispose(timer);
			// prossimo livello < 0 significa che voglio tornare al menu principale
			ScreenManager.getInstance().nextLevel(this, -1);
		}

	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void show() {
		// inizializzo il necessario
		camera = new OrthographicCamera();
		camera.setToOrtho(false, 480f, 800f);
		// A StretchViewport maps the fixed 480x800 world to any screen size.
		stage = new Stage(new StretchViewport(480f, 800f));
		Gdx.input.setInputProcessor(stage);
		batch = new SpriteBatch();
		
		// sacca
		SaccaSingleton.getInstance().initSacca(stage, this, NUM_SCENA);
		// mette in secondo piano lo sfondo allineato in alto
		backgroundTexture = new Texture(Gdx.files.internal(PRE + "bg.jpg"));
		background = new Image(backgroundTexture);
		background.setPosition(0f, 800f-background.getHeight());
		stage.addActor(background);
		
		// porta
		portaTexture = new Texture(Gdx.files.internal(PRE+"porta.jpg"));
		// Two half-width regions: index 0 is the left door half, index 1 the right.
		portaTextureRegions = TextureRegion.split(portaTexture, portaTexture.getWidth()/2, portaTexture.getHeight())[0];
		for (int i=0;i<porta.length;i++) {
			porta[i] = new Image(new TextureRegionDrawable(portaTextureRegions[i]));
			if (i==0) {
				porta[i].setPosition(114, 316);
				// Origins on the outer edges keep those edges fixed when the halves scale.
				porta[i].setOrigin(0f,0f);
			} else {
				porta[i].setPosition(porta[i-1].getX()+porta[i-1].getWidth(),porta[i-1].getY());
				porta[i].setOrigin(porta[1].getWidth(),0f);
			}
			stage.addActor(porta[i]);
		}
		// pulsante
		pulsanteTexture = new Texture(Gdx.files.internal(PRE+"pulsante.png"));
		pulsante = new Image(pulsanteTexture);
		pulsante.setPosition(190f, 677f);
		stage.addActor(pulsante);
		Common.centraOrigine(pulsante); 
		pulsante.addListener(new ClickListener(){ 
			// Ignored once solved or while a playback is running (iterazione above 0).
			public void clicked(InputEvent event, float x, float y) {
				// se non e' finito e non e' gia' in animazione
				if (!finito && iterazione == 0) {
					SuoniSingleton.getInstance().playClick1();
					// animazione pulsante
					Timeline.createSequence()
							.beginSequence()
								.push(Tween.to(pulsante, 3, 0.2f).target(0.95f, 0.95f).ease(Linear.INOUT))
								.push(Tween.to(pulsante, 3, 0.2f).target(1f, 1f).ease(Linear.INOUT))
							.end()
							.setCallback(new TweenCallback () {
								@Override
								public void onEvent(int type, BaseTween<?> source) {
								}
							})
							.start(manager);
						// chiudo il vecchio timer se esiste
						Common.dispose(timer);
						// A new timer is created after the old one has been passed to
						// Common.dispose.
						timer = new Timer();
						// With delay 0, interval 0.5 and repeat count 6, libGDX runs the task once
						// at once and then six more times, seven runs over 3 s. Runs 1 to 6 show
						// soluzione[0] to soluzione[5] and raise iterazione to 6; run 7 takes the
						// branch below.
						timer.scheduleTask(new Task() {
							
							@Override
							public void run() {
								// se la sequenza e' stata mostrata nascondo simon e faccio apparire i simboli
								if (iterazione == 6) {
									simon.setVisible(false);
									iterazione = 0;
									Common.shuffleArray(posizioni);
									
									for (int i=0; i<simboli.length; i++) {
										simboli[i].setVisible(true);
										simboli[i].setTouchable(Touchable.enabled);
										simboli[i].setDrawable(new TextureRegionDrawable(simboliTextureRegions[posizioni[i]]));
									}
								} else {
							
								// se e' la prima volta mischio il riferimento e faccio apparire simon
								if (iterazione == 0) {
									// The first run of a playback draws a new solution, clears
									// progress and hides the buttons, so a replay also resets a
									// round already in progress.
									Common.shuffleArray(soluzione);
									sequenza = 0;
									
									for (int i=0; i<simboli.length; i++) {
										simboli[i].setVisible(false);
										simboli[i].setTouchable(Touchable.disabled);
									}
									
									simon.setVisible(true);
								}
								// imposto il valore attuale del riferimento 
								simon.setDrawable(new TextureRegionDrawable(simboliTextureRegions[soluzione[iterazione]]));
								// aumento l'iterazione
								iterazione ++;
								}
							}
						}
						, 0f, 0.5f, 6);
				}
			}
		});
		// simboli
		simboliTexture = new Texture(Gdx.files.internal(PRE + "simboli.png"));
		// The symbol sheet is split into six equal frames in one row; frame k is symbol k.
		simboliTextureRegions = TextureRegion.split(simboliTexture, simboliTexture.getWidth()/6, simboliTexture.getHeight())[0];
		float posX = -9f;
		float posY = 546f;
		float dimX = 387; 
		float dimY = 112;
		for (int i=0; i< simboli.length; i++) {
			final int indice = i;
			// Two columns by three rows: i=3 gives x=1, y=1, placed at (-9+387, 546-112) = (378,
			// 434); i=4 lands at (-9, 322).
			int x = i%2;
			int y = i/2;
			simboli[i] = new Image(new TextureRegionDrawable(simboliTextureRegions[i]));
			simboli[i].setPosition(posX + ((x*dimX)),posY-((y*dimY)));
			stage.addActor(simboli[i]);
			Common.centraOrigine(simboli[i]);
			// Hidden and untouchable until the first playback ends.
			simboli[i].setVisible(false);
			simboli[i].setTouchable(Touchable.disabled);
			simboli[i].addListener(new ClickListener(){
				@Override 
				public void clicked(InputEvent event, float x, float y) {
					SuoniSingleton.getInstance().playClick2();
					// animazione
					Timeline.createSequence()
							.beginSequence()
								.push(Tween.to(simboli[indice], 3, 0.2f).target(0.95f, 0.95f).ease(Linear.INOUT))
								.push(Tween.to(simboli[indice], 3, 0.2f).target(1f, 1f).ease(Linear.INOUT))
							.end()
							.setCallback(new TweenCallback () {
								@Override
								public void onEvent(int type, BaseTween<?> source) {
								}
							})
							.start(manager);
					// controllo la sequenza
					if (posizioni[indice] == soluzione[sequenza]) {
						// A tap counts only if this button's symbol equals the next expected one.
						// A wrong tap leaves sequenza unchanged, so the player retries the same
						// step. With soluzione starting {3, ...} and sequenza at 0, only the
						// button whose posizioni entry is 3 advances it.
						sequenza++;
					} 
					// se sequenza e' uguale alla lunghezza di soluzione e' finito
					if (sequenza == soluzione.length) {
						// finito blocks the start button. Disabling every button below keeps
						// soluzione[sequenza] from being read once sequenza reaches 6.
						finito = true;
						// chiudo il timer
						Common.dispose(timer);
						// rimuovo il touch
						for (int i=0; i< simboli.length; i++) {
							simboli[i].setTouchable(Touchable.disabled);
						}
						SuoniSingleton.getInstance().playAperturaporta();
						// si apre la porta
						Timeline.createSequence().beginParallel()
							.push(Tween.to(porta[0], 3, 1.2f).target(0f, 1f).ease(Linear.INOUT))
							.push(Tween.to(porta[1], 3, 1.2f).target(0f, 1f).ease(Linear.INOUT))
						.end()
						.setCallback(new TweenCallback () {
							public void onEvent(int type, BaseTween<?> source) {
								// Runs once both door halves have finished their 1.2 s tween.
								apriPorta();
							}
						})
						.start(manager);
					}
				}
			});
		}
		// simon
		simon = new Image(new TextureRegionDrawable(simboliTextureRegions[0]));
		simon.setPosition(184f, 360f);
		Common.centraOrigine(simon);
		stage.addActor(simon);
		simon.setVisible(false);
	
		// freccia
		frecciaTexture = new Texture(Gdx.files.internal("data/frecciaN.png"));
		// The arrow is only added to the stage in apriPorta.
		freccia = new Image(frecciaTexture);
		freccia.setPosition(143f,339f);
		Common.centraOrigine(freccia);
		
		// Si apre la porta e si vede la freccia e si cliccka
		Common.apriPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);

	}

	private void apriPorta() {
		// si vede la freccia
		stage.addActor(freccia);
		// Transparent start for the 2 s type 5 fade to alpha 1.
		freccia.setColor(1, 1, 1, 0);
		Timeline.createSequence()
			.beginSequence()
				.push(Tween.to(freccia, 5, 2).target(1f).ease(Linear.INOUT))
			.end()
			.setCallback(new TweenCallback () {
				@Override
				public void onEvent(int type, BaseTween<?> source) {

				}})
		.start(manager);
		// il giocatore clikka la freccia, si chiude la porta e va alla prossima scena
		freccia.addListener(new ClickListener(){ 
			public void clicked(InputEvent event, float x, float y) {
					Common.chiudiPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);
					// Removed before nextLevel, so the scene change is requested once per tap
					// sequence.
					freccia.removeListener(this);
					SuoniSingleton.getInstance().playPassi();
					ScreenManager.getInstance().nextLevel(Scene91a.this, NUM_SCENA+1);
			}
		});
		// animazione freccia
		float posY = freccia.getY();
		// Endless 0.7 s scale pulse to 0.9 and back to 1.
		Timeline.createSequence()
			.beginSequence()
				.push(Tween.to(freccia, 3, 0.7f).target(0.9f, 0.9f).ease(Linear.INOUT))
				.push(Tween.to(freccia, 3, 0.7f).target(1f, 1f).ease(Linear.INOUT))
			.end()
			.repeat(-1, 0f)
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
		// Besides the textures, stage and batch, the Timer is released too, so its task cannot
		// keep running after the screen is disposed.
		super.dispose();
		// dispose di tutte le texture
		Common.dispose(portaTexture);
		Common.dispose(backgroundTexture);
		Common.dispose(frecciaTexture);
		Common.dispose(stage);
		Common.dispose(pulsanteTexture);
		// dispose del resto
		Common.dispose(simboliTexture);
		Common.dispose(timer);
		Common.dispose(batch);
	}

}
