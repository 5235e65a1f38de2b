package the.floor.escape.scene;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.equations.Linear;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import the.floor.escape.common.Common;
import the.floor.escape.common.FontManager;
import the.floor.escape.common.SaccaSingleton;
import the.floor.escape.common.SuoniSingleton;

public class Scene93a extends GameScreen {

	Texture backgroundTexture, portaTexture, frecciaTexture, tesseraTexure;
	Image background, freccia;
	SpriteBatch batch; 
	OrthographicCamera camera;
	int NUM_SCENA = 93;
	String PRE = "data/scene" + NUM_SCENA + "a/";
	TextureRegion[] portaTextureRegions;
	/**
	 * tessere, lettera, lettere and pressione must all have length 28, because they share one
	 * index.
	 */
	Image tessere[] = new Image[28];
	Image porta[] = new Image[2];
	Label lettera[] = new Label[28];
	/**
	 * Some letters appear more than once (E at 0 and 27, J, W, H, D, Z, X). Any copy matches a
	 * step of the solution, since letters are compared as strings.
	 */
	String lettere[] = new String[]{"E","X","Z","C","S","D","A","L","K","J","U","I","Q","W","G",
			"H","J","T","R","W","H","P","J","D","Y","Z","X","E"};
	/**
	 * The word to spell, one tile per step. Its length (6) is the count at which the door opens.
	 */
	String soluzione[] = new String[]{"E","S","C","A","P","E"};
	int contatore=0;
	boolean pressione[] = new boolean[28];
	
	// Chiamo il metodo init alla creazione della scena.
	public Scene93a(){
		init();
	}
	
	// Inizializzo la variabile contatore a zero e carico
	// anche il metodo init della superclasse
	@Override
	public void init() {
		contatore = 0;
		super.init();
	}	
	
	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0,0,0,1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		if(manager != null)
			manager.update(delta);	
		camera.update();
		batch.setProjectionMatrix(camera.combined);
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1/30f));
		batch.begin();
		stage.draw();
        batch.end();		
        
        // Con il tasto back chiamo nextLevel con -1
        if(Gdx.input.isKeyPressed(Keys.BACK) )
        	ScreenManager.getInstance().nextLevel(this,-1);        
       }

	@Override
	public void resize(int width, int height) {
	}

	// Creo uno stage generico con le dimensioni 480x800 
	// Creo le due ante della porta
	// Carico la texture delle tessere
	// Per ogni tessera creo una Image
	// Setto le tessere in posizioni diverse a seconda del loro indice
	// Aggiungo quindi la tessera allo stage e aggiungo anche un ClickListener
	// (attivo se il contatore è diverso da soluzione.length e se pressione
	// della tessera è false)
	// Al click rendo visibile la Label della tessera ed emetto un suono (playClick1)
	// Con la Tween cambio lo scale
	// Subito dopo setto il callback (in modo tale che a fine animazione, parta il resto
	// del codice)
	// Se la lettera cliccata coincide con soluzione[contatore], aumento
	// il contatore di 1, altrimenti lo riporto a zero, setto pressione a false
	// e nascondo tutte le lettere
	// Se il contatore raggiunge soluzione.length apro la porta
	@Override
	public void show() {
		camera = new OrthographicCamera();
        camera.setToOrtho(false, 480, 800);
		stage = new Stage(new StretchViewport (480,800));
		Gdx.input.setInputProcessor(stage);
		batch = new SpriteBatch();
		SaccaSingleton.getInstance().initSacca(stage, this, NUM_SCENA);	
		backgroundTexture = new Texture(Gdx.files.internal(PRE + "bg.jpg"));
		background = new Image(backgroundTexture);
		background.setPosition(0, 800-background.getHeight());
		stage.addActor(background);
		portaTexture = new Texture(Gdx.files.internal(PRE + "porta.jpg"));
		portaTextureRegions = TextureRegion.split(portaTexture, portaTexture.getWidth() / 2 , portaTexture.getHeight())[0];
		for (int i = 0; i < porta.length; i++) {
			porta[i] = new Image(new TextureRegionDrawable(portaTextureRegions[i]));	
			if(i == 0){
				porta[i].setPosition(114, 316);
				porta[i].setOrigin(0, 0);
			} else {
				porta[i].setPosition(porta[i - 1].getX() + porta[i - 1].getWidth(), porta[i - 1].getY());	
				porta[i].setOrigin(porta[1].getWidth(), 0);
			}	
			stage.addActor(porta[i]);			
		}
		tesseraTexure = new Texture(Gdx.files.internal(PRE+"rect.jpg"));
		for(int i = 0; i < tessere.length; i++){
			final int indice = i;
			tessere[i] = new Image(tesseraTexure);
			// Indices 0-13 fill the left two columns (x 0 and 50), and 14-27 fill the right two (x
			// 383 and 433). Each pair shares a row, stepping down 50 from y 650. For example, i=13
			// gives y = 650 - 6*50 = 350.
			if(i < 14){
				int y = (i/2);
				if(i % 2 == 0){
					tessere[i].setPosition(0, 650 - y*50);
				} else {
					tessere[i].setPosition(50, 650 - y*50);
				}
			} else {
				int y = (i - 14)/2;
				if(i % 2 == 0){
					tessere[i].setPosition(383, 650 - y*50);
				} else {
					tessere[i].setPosition(433, 650 - y*50);
				}
			}
			stage.addActor(tessere[i]);
			tessere[i].addListener(new ClickListener(){
				@Override
				public void clicked(InputEvent event, float x, float y) {
					// Once contatore equals soluzione.length, clicks are ignored. Without this
					// guard, soluzione[contatore] would be read at index 6, past the end of the
					// array.
					if((contatore!=soluzione.length)&&(!pressione[indice])){
						// lettera[indice] is only created in the loop below, but clicks arrive
						// only after show returns, so it exists by then.
						lettera[indice].setVisible(true);
						SuoniSingleton.getInstance().playClick1();
						Timeline.createSequence()
						.beginParallel()
						.push(Tween.to(tessere[indice], 3, 0.200f).target(0.95f,0.95f).ease(Linear.INOUT))
						.push(Tween.to(tessere[indice], 3, 0.200f).target(1f,1f).ease(Linear.INOUT))
						.end().setCallback(new TweenCallback() {
							@Override
							public void onEvent(int type, BaseTween<?> source) {
								// The match is checked in the animation callback, 0.2 s after the
								// click, so contatore is read at that moment rather than at the
								// click.
								if(contatore==soluzione.length){
									return;
								}
								if(lettere[indice].equals(soluzione[contatore])){
									contatore++;
								} else {
									// A wrong letter restarts the word and hides every letter,
									// including the one just pressed. That press does not count as
									// a new first letter.
									contatore=0;
									for(int j=0; j<pressione.length;j++){
										pressione[j]=false;
										lettera[j].setVisible(false);
									}
								}
								if(contatore==soluzione.length){
									SuoniSingleton.getInstance().playAperturaporta();
									Timeline.createSequence()
										.beginParallel()
										.push(Tween.to(porta[0], 3, 1.200f).target(0, 1).ease(Linear.INOUT))
										.push(Tween.to(porta[1], 3, 1.200f).target(0, 1).ease(Linear.INOUT))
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
			}});			
		}
		// Labels are added after the tiles so they draw on top of them.
		for(int i = 0;i<lettera.length; i++){
			lettera[i] = new Label(lettere[i],new Label.LabelStyle(FontManager.getInstance().get25(), Color.BLACK));
			if(i < 14){
				int y = (i/2);
				if(i % 2 == 0){
					// Each label sits 13 to the right of and 5 above its tile, so label i matches
					// tile i's position.
					lettera[i].setPosition(13, 655 - y*50);
				} else {
					lettera[i].setPosition(63, 655 - y*50);
				}
			} else {
				int y = (i - 14)/2;
				if(i % 2 == 0){
					lettera[i].setPosition(396, 655 - y*50);
				} else {
					lettera[i].setPosition(446, 655 - y*50);
				}
			}
			stage.addActor(lettera[i]);
			// Centring the origin makes any scaling of the label happen around its middle.
			Common.centraOrigine(lettera[i]);
			lettera[i].setVisible(false);
		}
		frecciaTexture = new Texture(Gdx.files.internal("data/frecciaN.png"));
		freccia = new Image(frecciaTexture);
		freccia.setPosition(143, 339);
		Common.centraOrigine(freccia);
		// Runs after the door halves are built, since it receives the same door regions.
		Common.apriPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);
	}
	
	// Aggiungo la freccia allo stage con trasparenza 0
	// e la faccio comparire con una Tween
	// Tramite ClickListener, rendo la freccia cliccabile:
	// chiudo la porta e cambio scena alla scena successiva
	// La freccia pulsa con effetto tween
	private void apriPorta(){
		// The arrow is shown only once the door has opened, so it cannot be clicked before the
		// word is spelled.
		stage.addActor(freccia);
		freccia.setColor(1, 1, 1, 0f);
		Timeline.createSequence()
			.beginSequence()
			.push(Tween.to(freccia, 5, 2.000f).target(1).ease(Linear.INOUT))
			.end()
			.setCallback(new TweenCallback() {
				@Override
				public void onEvent(int type, BaseTween<?> source) {					
			}}).start(manager);
		freccia.addListener(new ClickListener(){		
				@Override
				public void clicked(InputEvent event, float x, float y) {
					Common.chiudiPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);
					// Removing the listener stops repeated taps from calling nextLevel more than
					// once.
					freccia.removeListener(this);
					SuoniSingleton.getInstance().playPassi();
					ScreenManager.getInstance().nextLevel(Scene93a.this,NUM_SCENA+1);					
		}});
		freccia.getY();
		Timeline.createSequence()
		.beginSequence()
		.push(Tween.to(freccia, 3, 0.700f).target(0.9f, 0.9f).ease(Linear.INOUT))
		.push(Tween.to(freccia, 3, 0.700f).target(1f, 1f).ease(Linear.INOUT))
		.end()
		.repeat(-1, 0.000f)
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
		// Releases everything show created. The letter labels belong to the stage disposed below.
		super.dispose();
		Common.dispose(portaTexture);
		Common.dispose(backgroundTexture);
		Common.dispose(frecciaTexture);
		Common.dispose(stage);
		Common.dispose(tesseraTexure);
		Common.dispose(batch);
	}
	
}
