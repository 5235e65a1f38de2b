/*
 * Level-selection screen that lays out twenty clickable stands in four columns and five rows, each
 * with a level number rendered from a digit strip into its own texture. show() reads the highest
 * reached level from Common, picks the starting page and builds every actor, then calls
 * changePage(). changePage() relabels the twenty slots for the current page and marks each stand
 * as reached or not. The arrow listeners move numeroPagina and call changePage() again. Clicking a
 * reached slot plays a press animation, and its callback asks ScreenManager to start that level.
 * Every tween runs on the shared manager, which render() advances each frame.
 */
package the.floor.escape.scene;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.equations.Circ;
import aurelienribon.tweenengine.equations.Linear;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import java.util.Random;

import the.floor.escape.common.Common;
import the.floor.escape.common.Costanti;
import the.floor.escape.common.SuoniSingleton;

public class SceneSelezioneLivello extends GameScreen {

	Texture									backgroundTexture;
	Image										background;

	// Pixmap da cui vengono copiate le cifre dei numeri dei livelli
	private Pixmap							pixFont;

	Texture									stendTexture;

	// Indica il numero della cartella dati
	int	NUM_SCENA	=	0;
	
	OrthographicCamera		camera;
	SpriteBatch						batch;

	BitmapFont						font;

	/**
	 * Parallel arrays indexed by slot 0–19 of the current page; slot i sits in column i%4 and row
	 * i/4, so the twenty slots fill four columns by five rows.
	 */
	Image[]							stend = new Image[20];
	Image[]							livello = new Image[20];
	
	// Posizione del primo stendino in alto a sinistra
	int									stendPosX = 55;
	/**
	 * Y shrinks by deltaStendY per row because the stage origin is at the bottom; row 4 sits at
	 * 540 - 4*90 = 180.
	 */
	int									stendPosY = 540;
	int									deltaStendX = 100;
	int									deltaStendY	=	90;
	
	/**
	 * Frame 0 is the stand for a level not yet reached, frame 1 for a reached one.
	 */
	TextureRegion[]	animazioneFrames;
	
	/**
	 * One texture per slot, owned by this screen: changePage() disposes the old one before storing
	 * its replacement, and dispose() releases all twenty.
	 */
	Texture[]				numeriTexture = new Texture[20];
	
	Texture					lancettaTexture;
	Image						lancetta;
	
	// frecce per cambiare pagina
	Texture					freccia1Texture;
	Texture					freccia2Texture;
	Image						freccia1;
	Image						freccia2;

	Texture					fulmineTexture;
	Image						fulmine;
	
	/**
	 * -1 means no page has been chosen yet, so show() derives one; later calls to show() keep the
	 * page the player left on.
	 */
	int	numeroPagina	=	-1;
	/**
	 * Highest level the player may start, clamped to 100 in show().
	 */
	int	ultimoLivello	=	0;
	
	// Costruttore
	public SceneSelezioneLivello() {
		init();
	}

	//gestione delle frecce, per cambiare pagina
	private void changePage() {
		// visibility
		if(numeroPagina>0) {
			freccia1.setVisible(true);
		} else {
			freccia1.setVisible(false);
		}
		// Page p holds levels 20p+1 to 20p+20, so the forward arrow shows while the last reached
		// level lies on a later page; with ultimoLivello 41, (41-1)/20 = 2, so pages 0 and 1 show
		// it and page 2 hides it.
		if( ((ultimoLivello-1)/20) > numeroPagina) {
			freccia2.setVisible(true);
		} else {
			freccia2.setVisible(false);
		}
		
		// All slot scale tweens go into one parallel block, so the twenty numbers pop in together.
		Timeline t = Timeline.createSequence().beginParallel();
		for(int i = 0; i<livello.length; i++) {
			// Maps the slot to its absolute level: slot 5 on page 2 is 2*20 + 5 + 1 = 46.
			int	numLivello	=	numeroPagina*20 + i +1;
			// Devo inserire il numero al prossimo stendino, se è lecito, oppure devo rimuovere il numero, quando
			// non è ancora stato raggiunto
			Texture	t1	=	generaTextureNumeri(numLivello);
			// Butto via la textur corrente e la ricreo al giusto livello
			Common.dispose(numeriTexture[i]);
			livello[i].setDrawable(new TextureRegionDrawable(new TextureRegion(t1)));
			numeriTexture[i]	=	t1;

			// Animazione dei numeri (tipo 3: scala)
			t.push(Tween.set(livello[i],3).target(0,0)).push(Tween.to(livello[i], 3, .3f).target(1,1).ease(Circ.INOUT));

			int		x	=	i%4;
			int		y	=	i/4; 
			int deltaXLabel	=	-7;
			// A single-digit texture holds one glyph at its left edge, so it is shifted right to
			// sit under the stand like the two-digit ones.
			if(numLivello<10)	deltaXLabel	=	6;
			livello[i].setX(stendPosX + (deltaStendX*x) + deltaXLabel);
			livello[i].setY(stendPosY - (deltaStendY*y) - 5);

			// Only the stand picture changes here; the click listeners added in show() stay on
			// their slots, and caricaLivello() rechecks the level before loading it.
			if(numLivello<=ultimoLivello)	stend[i].setDrawable(new TextureRegionDrawable(animazioneFrames[1]));
			else 	stend[i].setDrawable(new TextureRegionDrawable(animazioneFrames[0]));
		}
		t.end().start(manager);
	}
	
	@Override
	public void init() {
		super.init();
	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		// Tweens advance before the stage acts, so values they set this frame are drawn this
		// frame.
		if(manager != null) manager.update(delta);

		camera.update();
		batch.setProjectionMatrix(camera.combined);

		// Caps the step at 1/30 s so one long frame does not make stage actions jump.
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
		stage.draw();

		batch.begin();
		batch.end();

		// Gestione del back con tasto fisico
		if (Gdx.input.isKeyPressed(Keys.BACK))		ScreenManager.getInstance().nextLevel(this,-1);
	}

	@Override
	public void resize(int width, int height) {

	}

	@Override
	public void show() {
		// A second show first releases what the last one made.
		if(batch != null) dispose();
		ultimoLivello	=	Common.getNextLevel();

		// Debug opens every level; the clamp below keeps the last page at (100-1)/20 = 4.
		if(Costanti.DEBUG)	ultimoLivello	=	100;
		if(ultimoLivello>100)	ultimoLivello	=	100;
		
		// ultimoLivello 45 opens page (45-1)/20 = 2; even 0 gives page 0, because Java integer
		// division truncates -1/20 to 0.
		if(numeroPagina==-1) numeroPagina = ((ultimoLivello-1)/20);

		camera = new OrthographicCamera();
		camera.setToOrtho(false, 480, 800);

		// The stretch viewport keeps all the hard-coded positions in a 480x800 virtual space,
		// whatever the screen size.
		stage = new Stage(new StretchViewport(480, 800));
		Gdx.input.setInputProcessor(stage);
		batch = new SpriteBatch();

		backgroundTexture = new Texture(Gdx.files.internal("data/continueMenu.jpg"));
		background = new Image(backgroundTexture);
		// Aligns the image's top edge with the top of the 800-high stage.
		background.setPosition(0, 800-background.getHeight());
		stage.addActor(background);

		// The digit strip stays a Pixmap because generaTextureNumeri copies glyph pixels out of it
		// with drawPixmap.
		pixFont	=	new Pixmap(Gdx.files.getFileHandle("data/numbers.png",Files.FileType.Internal));

		stendTexture	=	new Texture(Gdx.files.internal("data/stend1.png"));
		// Splits the sheet into two equal side-by-side frames; row 0 of the split is the only row.
		animazioneFrames = TextureRegion.split(stendTexture, stendTexture.getWidth()/2, stendTexture.getHeight())[0];

		// Mappa il font
		font = new BitmapFont(Gdx.files.internal("data/font/f38.fnt"),
				Gdx.files.internal("data/font/f38.png"), false);
		
		for(int i = 0; i<stend.length; i++) {
			// Copied into a final local so each anonymous listener captures its own slot index.
			final int indice = i;
			final int x = i%4;
			final int y = i/4;
			
			// animazioni dei numeri
			numeriTexture[i] = generaTextureNumeri(i+1);
			// These first textures are numbered for page 0; changePage() at the end of show()
			// replaces them for the chosen page.
			livello[i] = new Image(numeriTexture[i]);
			Common.centraOrigine(livello[i]);
			// stendino, 
			if(i<ultimoLivello) {
				// Listeners go only on slots whose index is below ultimoLivello; once it passes 20
				// every slot gets one, and caricaLivello() filters by page.
				stend[i] = new Image(new TextureRegionDrawable(animazioneFrames[1]));
				livello[i].addListener(new ClickListener(){
					public void clicked(InputEvent event, float x, float y) {
						caricaLivello(indice);
					}
				});
				stend[i].addListener(new ClickListener(){
					public void clicked(InputEvent event, float x, float y) {
						caricaLivello(indice);
					}
				});
			} else {	// stendino non raggiunto dal giocatore
				stend[i] = new Image(new TextureRegionDrawable(animazioneFrames[0]));
			}
			stend[i].setPosition(stendPosX + (deltaStendX*x), stendPosY - (deltaStendY*y));
			// A centred origin makes the rotation swing the stand about its middle.
			stend[i].setOrigin(stend[i].getWidth()/2, stend[i].getHeight()/2);
			
			// oscillazione dello stendino (tipo 4: rotazione)
			Timeline.createSequence()
			.beginSequence()
			.push(Tween.to(stend[i],4,0.75f).target(-2).ease(Linear.INOUT))
			.push(Tween.to(stend[i],4,0.75f).target(2).ease(Linear.INOUT))
			.end()
			.repeatYoyo(-1,0.0f)
			.start(manager);

			// Each number is added after its stand, so it draws on top of it.
			stage.addActor(stend[i]);
			stage.addActor(livello[i]);
		}

		// lancetta
		lancettaTexture = new Texture(Gdx.files.internal("data/lancetta.png"));
		lancetta = new Image(lancettaTexture);
		lancetta.setPosition(226,640);
		// The pivot sits one third of the texture width above the bottom edge, and the hand swings
		// around that point.
		lancetta.setOrigin(lancettaTexture.getWidth()/2, lancettaTexture.getWidth()/3);
		// Snaps the hand to 90 degrees, then swings it to -90 and back over 7.5 s, repeating
		// without end.
		Timeline.createSequence()
		.beginSequence()
		.push(Tween.set(lancetta, 4).target(90).ease(Linear.INOUT))
		.push(Tween.to(lancetta,4,3.75f).target(-90).ease(Linear.INOUT))
		.push(Tween.to(lancetta,4,3.75f).target(90).ease(Linear.INOUT))
		.end()
		.repeatYoyo(-1,0.0f)
		.start(manager);
		stage.addActor(lancetta);

		// Freccette
		freccia1Texture	=	new Texture(Gdx.files.internal("data/freccia1.png"));
		freccia1 = new Image(freccia1Texture);
		freccia1.setPosition(58,110);
		stage.addActor(freccia1);
		Common.centraOrigine(freccia1);

		freccia1.addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y) {
				// Sound effects
				SuoniSingleton.getInstance().playClick2();
				Timeline.createSequence()
				.beginSequence()
				.push(Tween.to(freccia1, 3, 0.2f).target(0.9f,0.9f).ease(Linear.INOUT))
				.push(Tween.to(freccia1, 3, 0.2f).target(1,1).ease(Linear.INOUT))
				.end()
				.start(manager);
				
				// Going back stops at page 0.
				if(numeroPagina>0) {
					numeroPagina--;
					changePage();
				}
			}
		});

		freccia2Texture	=	new Texture(Gdx.files.internal("data/freccia2.png"));
		freccia2 = new Image(freccia2Texture);
		freccia2.setPosition(357,110);
		stage.addActor(freccia2);
		Common.centraOrigine(freccia2);

		freccia2.addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y) {
				// Sound effects
				SuoniSingleton.getInstance().playClick2();
				Timeline.createSequence()
				.beginSequence()
				.push(Tween.to(freccia2, 3, 0.2f).target(0.9f,0.9f).ease(Linear.INOUT))
				.push(Tween.to(freccia2, 3, 0.2f).target(1,1).ease(Linear.INOUT))
				.end()
				.start(manager);
				
				// With ultimoLivello 41, 41/20 = 2, so the arrow moves forward from page 1 to page
				// 2.
				if( (ultimoLivello/20) > numeroPagina) {
					numeroPagina++;
					changePage();
				}
			}
		});
		
		// Must run after both arrows exist, because it sets their visibility as well as
		// relabelling every slot.
		changePage();
		
		// Lampi
		fulmineTexture	=	new Texture(Gdx.files.internal("data/electricity.png"));
		fulmine = new Image(fulmineTexture);
		fulmine.setPosition(0,800-fulmine.getHeight());
		stage.addActor(fulmine);

		// The overlay spans the top of the screen; disabling touch lets taps reach the actors
		// beneath it.
		fulmine.setTouchable(Touchable.disabled);
		// lampeggio (tipo 5: opacità)
		Timeline t = Timeline.createSequence()
		.beginSequence();
		// Ten flashes of 1.8 s each make one 18 s sequence that repeats without end.
		for(int i = 0; i<10; i++) {
			float	b	=	2+(new Random().nextInt(500)/100);
			t.beginSequence()
			.push(Tween.to(fulmine, 5, 0.9f).target(1).ease(Linear.INOUT))
			.push(Tween.to(fulmine, 5, 0.9f).target(0).ease(Linear.INOUT))
			.end();
		}
		t.end()
		.repeat(-1,0.0f)
		.start(manager);
	}

	// Crea la texture con il numero del livello contenuto nella texture atlas
	private Texture generaTextureNumeri(int i) {
		// Each glyph in the strip is 66x73, and digit d starts at x = d*66; the canvas is two
		// glyphs wide.
		Pixmap	pix1	=	new Pixmap(66*2,73,Pixmap.Format.RGBA8888);
		Texture	t;
		
		if(i<10) {
			pix1.drawPixmap(pixFont, 0, 0, i*66, 0, 66, 73);
			t	=	new Texture(pix1);
		} else if(i<100) {	// numeri a 2 cifre
			// converto il numero in due cifre che valgano da 0 a 9
			int	n1	=	i/10;
			// For 47, n1 = 4 and n2 = 7; the second glyph starts 32 pixels in, so the two digits
			// sit close together.
			int	n2	=	(i%10);
			pix1.drawPixmap(pixFont, 0, 0, n1*66, 0, 66, 73);
			pix1.drawPixmap(pixFont, 32, 0, n2*66, 0, 66, 73);
			t	=	new Texture(pix1);
		} else {	// 3 numeri
			// converto il numero in tre cifre che valgano da 0 a 9
			int	n1	=	i/100;
			// For 100, n1 = 1 and n2 = (100 - 100)/10 = 0.
			int	n2	=	(i - n1*100)/10;
			int	n3	=	(i - n1*100 - n2*10)/10;
			pix1.drawPixmap(pixFont, -5, 0, n1*66, 0, 66, 73);
			pix1.drawPixmap(pixFont, 15, 0, n2*66, 0, 66, 73);
			pix1.drawPixmap(pixFont, 35, 0, n3*66, 0, 66, 73);
			t	=	new Texture(pix1);
		}
		// The temporary canvas is freed once the texture is built; the caller owns the returned
		// texture.
		pix1.dispose();
		return	t;
	}
	
	
	// carica il livello selezionato
	private void caricaLivello(final int num) {
		// Converto la pagina nel numero effettivo di livello
		final	int	numLivello	=	numeroPagina*20 + num +1;
		// Clicks on slots past the last reached level do nothing.
		if(numLivello<=ultimoLivello) {
			// Sound effects
			SuoniSingleton.getInstance().playClick1();
			// Stand and number shrink to 0.8 together, then grow back, and the callback asks for
			// the next screen only when the sequence completes.
			Timeline.createSequence()
			.beginSequence()
				.beginParallel()
				.push(Tween.to(stend[num], 3, 0.2f).target(0.8f,0.8f).ease(Linear.INOUT))
				.push(Tween.to(livello[num], 3, 0.2f).target(0.8f,0.8f).ease(Linear.INOUT))
				.end()
				.beginParallel()
				.push(Tween.to(stend[num], 3, 0.2f).target(1,1).ease(Linear.INOUT))
				.push(Tween.to(livello[num], 3, 0.2f).target(1,1).ease(Linear.INOUT))
				.end()
			.end()
			.setCallback(new TweenCallback() {
				
				@Override
				public void onEvent(int type, BaseTween<?> source) {
					// Stoppo la musica
					SuoniSingleton.getInstance().stopMusica();
					// The next screen receives the absolute level number, not the slot index.
					ScreenManager.getInstance().nextLevel(SceneSelezioneLivello.this,numLivello,false);						
				}
			})
			.start(manager);
		}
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
		// Precondition: show() has run, since every resource released here is created there.
		stage.dispose();
		batch.dispose();
		font.dispose();

		backgroundTexture.dispose();
		stendTexture.dispose();
		Common.dispose(pixFont);
		// Releases the textures most recently stored by changePage().
		for(int i = 0; i<numeriTexture.length; i++) Common.dispose(numeriTexture[i]);
		lancettaTexture.dispose();
		freccia1Texture.dispose();
		freccia2Texture.dispose();
		fulmineTexture.dispose();
	}
}
