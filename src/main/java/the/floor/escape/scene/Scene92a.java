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

public class Scene92a extends GameScreen {

	Texture backgroundTexture, portaTexture, frecciaTexture, numeriTexture;
	Image background, freccia;
	SpriteBatch batch; 
	OrthographicCamera camera;
	int NUM_SCENA = 92;
	String PRE = "data/scene" + NUM_SCENA + "a/";
	TextureRegion[] portaTextureRegions, numeriTextureRegions;
	Image numeri[] = new Image[10];
	Image porta[] = new Image[2];
	/**
	 * Parallel to yNumeri and indexed like numeri: entry i places the image cut from column i of
	 * numeri.png. Index 0 sits alone at (217,350), and indices 1-9 form a 3x3 grid with rows at y
	 * 587, 508 and 432.
	 */
	float[] xNumeri = new float[]{217,145,217,291,145,217,291,145,217,291};
	float[] yNumeri = new float[]{350,587,587,587,508,508,508,432,432,432};
	/**
	 * Holds indices into numeri, not labels, and must be entered in this order. Its length (5) is
	 * the number of correct presses needed to open the door.
	 */
	int soluzione[] = new int[]{8,1,3,2,1};	
	int sequenza=0;
	
	// Chiamo il metodo init alla creazione della scena.
	public Scene92a(){
		init();
	}
	
	// Inizializzo la variabile sequenza a zero e carico
	// anche il metodo init della superclasse
	@Override
	public void init() {
		// The constructor calls this, so a fresh scene always starts with no correct presses
		// counted.
		sequenza = 0;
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
		// Actions advance by at most 1/30 s per frame, so a long frame does not make stage
		// animations jump. The tween manager above still gets the raw delta.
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
	// Carico la texture dei numeri
	// Per ogni numero creo una Texture region
	// Setto i numeri in posizioni diverse a seconda del loro indice
	// Setto l'origine del numero al centro utilizzando
	// il metodo servente 'centraOrigine(immagine)' della classe Common
	// Aggiungo quindi il numero allo stage e aggiungo anche un ClickListener
	// Quando premo sul numero, la scala cambia con le Tween (si rimpicciolisce
	// e torna normale)
	// Se il numero cliccato coincide con soluzione[sequenza], aumento
	// sequenza di 1, altrimenti la riporto a zero
	// Se la sequenza raggiunge soluzione.length, disabilito e nascondo
	// tutti i numeri e apro la porta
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
		// Row 0 of the split gives the left and right door halves. porta.length must not exceed
		// the number of columns.
		portaTextureRegions = TextureRegion.split(portaTexture, portaTexture.getWidth() / 2 , portaTexture.getHeight())[0];
		for (int i = 0; i < porta.length; i++) {
			porta[i] = new Image(new TextureRegionDrawable(portaTextureRegions[i]));	
			if(i == 0){
				porta[i].setPosition(114, 316);
				// The left half pivots on its left edge and the right half on its right edge, so
				// the door opens outward from the middle.
				porta[i].setOrigin(0, 0);
			} else {
				porta[i].setPosition(porta[i - 1].getX() + porta[i - 1].getWidth(), porta[i - 1].getY());	
				porta[i].setOrigin(porta[1].getWidth(), 0);
			}	
			stage.addActor(porta[i]);			
		}
		numeriTexture = new Texture(Gdx.files.internal(PRE + "numeri.png"));
		// numeri.png must hold exactly 10 equal-width cells in one row, because region i becomes
		// numeri[i].
		numeriTextureRegions = TextureRegion.split(numeriTexture, numeriTexture.getWidth()/10,numeriTexture.getHeight())[0];
		for (int i = 0; i < numeri.length; i++) {
			// Copied into a final local so each listener remembers its own index.
			final int indice = i;
			numeri[i] = new Image(new TextureRegionDrawable(numeriTextureRegions[i]));	
			numeri[i].setPosition(xNumeri[i], yNumeri[i]);
			Common.centraOrigine(numeri[i]);
			stage.addActor(numeri[i]);
			numeri[i].addListener(new ClickListener(){
				@Override
				public void clicked(InputEvent event, float x, float y) {
					SuoniSingleton.getInstance().playClick1();
					Timeline.createSequence()
						.beginSequence()
						.push(Tween.to(numeri[indice], 3, 0.2f).target(0.75f, 0.75f).ease(Linear.INOUT))
						.push(Tween.to(numeri[indice], 3, 0.2f).target(1f, 1f).ease(Linear.INOUT))
						.end()
						.start(manager);
					// A wrong press resets to 0 and is not counted as a new first press. For
					// example, pressing 8, 8, 1, 3, 2, 1 fails, because the second 8 only clears
					// the count.
					if(soluzione[sequenza] == indice){
						sequenza++;
					} else {
						sequenza = 0;
					}					
					// Every number is disabled once solved. This keeps further clicks from reading
					// soluzione[5], which is past the end of the array.
					if(sequenza == soluzione.length){
						for (int i = 0; i < numeri.length; i++) {
							numeri[i].setTouchable(Touchable.disabled);
							numeri[i].setVisible(false);
						}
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
			});			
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
		// The arrow joins the stage only here, after the door has finished opening, so it cannot
		// be clicked earlier.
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
					// Removing the listener before changing level stops repeated taps from calling
					// nextLevel more than once.
					freccia.removeListener(this);
					SuoniSingleton.getInstance().playPassi();
					ScreenManager.getInstance().nextLevel(Scene92a.this,NUM_SCENA+1);					
		}});
		freccia.getY();
		// repeat(-1) makes the pulse loop until the manager stops updating it.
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
		// Textures and the stage are created in show, so they are released here.
		super.dispose();
		Common.dispose(portaTexture);
		Common.dispose(backgroundTexture);
		Common.dispose(frecciaTexture);
		Common.dispose(stage);
		Common.dispose(numeriTexture);
		Common.dispose(batch);
	}
	
}
