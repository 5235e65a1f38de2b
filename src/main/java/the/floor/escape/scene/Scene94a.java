/*
 * Runs a six-tile ordering puzzle in which clicking the tile at either end rotates tiles through
 * the slots, and a matching order opens a two-leaf door to the next scene. show builds the stage,
 * door halves and tiles, and gives each tile a click listener. That listener starts a tween
 * timeline on the shared manager, whose completion callback rotates situazioneAttuale and then
 * calls checkFinito. inMovimento blocks new moves while a timeline runs. On a match, checkFinito
 * chains tile, door and arrow animations ending in apriPorta, whose arrow click moves on to scene
 * NUM_SCENA + 1.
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

public class Scene94a extends GameScreen {
	
	// texture e regioni
	Texture backgroundTexture, portaTexture, frecciaTexture, paroleTexture; 
	/**
	 * Filled in show by splitting each texture into equal-width columns: two door halves and six
	 * tiles.
	 */
	TextureRegion[] portaTextureRegions, paroleTextureRegions; 

	// rendering
	SpriteBatch batch;
	OrthographicCamera camera;

	// attori
	Image[] porta = new Image[2], parole = new Image[6];
	Image background, freccia;
	
	// scena e path
	int NUM_SCENA = 94;
	/**
	 * Asset folder for this scene, built from NUM_SCENA, so it resolves to data/scene94a/.
	 */
	String PRE = "data/scene" + NUM_SCENA + "a/";
	
	// variabili
	int posX = 24, posY = 748, stepX = 80;
	/**
	 * Slot x coordinates 80 apart: 24, 104, 184, 264, 344, 424. All slots share the same y.
	 */
	int[] xPosizioni = {posX + stepX*0, posX + stepX*1, posX + stepX*2, posX + stepX*3, posX + stepX*4, posX + stepX*5};
	int[] yPosizioni = {posY, posY, posY, posY, posY, posY};
	/**
	 * Maps slot to tile index: situazioneAttuale[s] is the parole index currently sitting in slot
	 * s. It starts as the identity order in show.
	 */
	int[] situazioneAttuale = new int[6];
	/**
	 * The two slot-to-tile orders accepted as solved. checkFinito compares them against
	 * situazioneAttuale.
	 */
	int[] soluzione1 = new int[] {2, 0, 1, 3, 4, 5};
	int[] soluzione2 = new int[] {2, 5, 1, 3, 4, 0};
	
	/**
	 * Picks which texture column each tile shows, so tile i draws column permutazione[i]. The
	 * first three tiles start with their columns rotated.
	 */
	int[] permutazione = new int[] {1, 2, 0, 3, 4, 5};
	/**
	 * Depths in pixels below the row that a moving tile dips to. The slot-0 move uses 52 and the
	 * slot-5 move uses 82, so the two paths travel at different heights.
	 */
	int spostamento1 = 52, spostamento2 = 82;
	/**
	 * True while a move animation runs. Clicks are ignored until the timeline callback clears it,
	 * so the tile positions and situazioneAttuale cannot get out of step.
	 */
	boolean inMovimento = false;

	// ----------------------------------------------------------------------
	// costruttore
	// ----------------------------------------------------------------------

	public Scene94a() {
		init();
	}
	

	@Override
	public void init() {
		// Cleared before the superclass init so a re-initialised screen does not stay locked in
		// the moving state.
		inMovimento = false;		
		super.init();
	}

	// ----------------------------------------------------------------------
	// loop di rendering
	// ----------------------------------------------------------------------

	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0f, 0f, 0f, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		if (manager != null)
			manager.update(delta);

		camera.update();
		batch.setProjectionMatrix(camera.combined);
		// The step is capped at 1/30 s, so a long frame cannot make stage actions jump.
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
		
		batch.begin();
		stage.draw();
		
		
		batch.end();
		
		if (Gdx.input.isKeyPressed(Keys.BACK))
		{
			// Leaves this screen through the ScreenManager with -1 when the back key is held.
			ScreenManager.getInstance().nextLevel(this, -1);
		}
	}


	@Override
	public void resize(int width, int height) {}

	@Override
	public void show() {

		// camere
		camera = new OrthographicCamera();
		// Camera and stretch viewport share a fixed 480x800 world, so every coordinate in this
		// file is in those units.
		camera.setToOrtho(false, 480, 800);

		// stage
		stage = new Stage(new StretchViewport(480, 800));
		Gdx.input.setInputProcessor(stage);

		// definiamo lo spritebatch da utilizzare
		batch = new SpriteBatch();
		
		// inizializza la sacca
		SaccaSingleton.getInstance().initSacca(stage, this, NUM_SCENA);
	
		// background
		backgroundTexture = new Texture(Gdx.files.internal(PRE + "bg.jpg"));
		background = new Image(backgroundTexture);
		// Aligns the top of the background with the top of the 800-unit world.
		background.setPosition(0, 800 - background.getHeight());
		stage.addActor(background);	
		
		// porta
        portaTexture = new Texture(Gdx.files.internal(PRE + "porta.jpg"));
		portaTextureRegions = TextureRegion.split(portaTexture, portaTexture.getWidth()/2, portaTexture.getHeight())[0]; 
		for (int i=0; i<porta.length; i++) {
			porta[i] = new Image(new TextureRegionDrawable(portaTextureRegions[i]));
			if (i == 0) {
				porta[i].setPosition(114, 316);
				porta[i].setOrigin(0, 0);
			} else {
				// Places each following half directly to the right of the previous one.
				porta[i].setPosition(porta[i-1].getX() + porta[i-1].getWidth(), porta[i-1].getY());
				// The right half pivots on its right edge, while the left half pivots on (0,0).
				// Each leaf therefore scales from its outer side when the door tweens run.
				porta[i].setOrigin(porta[1].getWidth(), 0);
			}
			stage.addActor(porta[i]);
		} // for
		
		// parole
		paroleTexture = new Texture(Gdx.files.internal(PRE +  "lettere.png"));
		paroleTextureRegions = TextureRegion.split(paroleTexture, paroleTexture.getWidth()/6, paroleTexture.getHeight())[0]; 
		for (int i=0; i<parole.length; i++) {
			situazioneAttuale[i] = i;
			parole[i] = new Image(new TextureRegionDrawable(paroleTextureRegions[permutazione[i]]));
			parole[i].setPosition(xPosizioni[i], yPosizioni[i]);	
			Common.centraOrigine(parole[i]);
			stage.addActor(parole[i]);
			final int indice = i;
			parole[i].addListener(new ClickListener() {
				public void clicked(InputEvent event, float x, float y) {
					// Only the tile currently in slot 0 or slot 5 responds to a click. A tile in
					// slot 0 dips, travels under the row to slot 3 and rises into it, while the
					// tiles in slots 1-3 shift one slot left.
					if (indice == situazioneAttuale[0] && !inMovimento) {
						inMovimento = true;
						SuoniSingleton.getInstance().playFire();
						Timeline.createSequence()
							.beginSequence()
							.push(Tween.to(parole[indice], 1, 0.5f).target(xPosizioni[0], yPosizioni[0] - spostamento1).ease(Linear.INOUT))	
							.push(Tween.to(parole[indice], 1, 0.5f).target(xPosizioni[3], yPosizioni[0] - spostamento1).ease(Linear.INOUT))
							.beginParallel()
							.push(Tween.to(parole[indice], 1, 0.5f).target(xPosizioni[3], yPosizioni[3]).ease(Linear.INOUT))									
							.push(Tween.to(parole[situazioneAttuale[1]], 1, 0.5f).target(xPosizioni[0], yPosizioni[0]).ease(Linear.INOUT))
							.push(Tween.to(parole[situazioneAttuale[2]], 1, 0.5f).target(xPosizioni[1], yPosizioni[1]).ease(Linear.INOUT))
							.push(Tween.to(parole[situazioneAttuale[3]], 1, 0.5f).target(xPosizioni[2], yPosizioni[2]).ease(Linear.INOUT))
							.end()
							.end()
							.setCallback( new TweenCallback() {
								// Rotates slots 0-3 left to match the animation. From the identity
								// order, clicking tile 0 gives 1,2,3,0,4,5. The order is checked
								// before the lock is released.
								public void onEvent(int type, BaseTween<?> source) {
									int temp = situazioneAttuale[0];
									situazioneAttuale[0] = situazioneAttuale[1];
									situazioneAttuale[1] = situazioneAttuale[2];
									situazioneAttuale[2] = situazioneAttuale[3];
									situazioneAttuale[3] = temp;
									checkFinito();
									inMovimento = false;
								}})
								
							.start(manager);
					} else if (indice == situazioneAttuale[5] && !inMovimento) {
						// A tile in slot 5 dips deeper, travels to slot 1 and rises into it, while
						// the tiles in slots 1-4 shift one slot right.
						inMovimento = true;
						SuoniSingleton.getInstance().playFire();
						Timeline.createSequence()
						.beginSequence()
						.push(Tween.to(parole[indice], 1, 0.5f).target(xPosizioni[5], yPosizioni[5] - spostamento2).ease(Linear.INOUT))	
						.push(Tween.to(parole[indice], 1, 0.5f).target(xPosizioni[1], yPosizioni[5] - spostamento2).ease(Linear.INOUT))
						.beginParallel()
						.push(Tween.to(parole[indice], 1, 0.5f).target(xPosizioni[1], yPosizioni[1]).ease(Linear.INOUT))									
						.push(Tween.to(parole[situazioneAttuale[1]], 1, 0.5f).target(xPosizioni[2], yPosizioni[2]).ease(Linear.INOUT))
						.push(Tween.to(parole[situazioneAttuale[2]], 1, 0.5f).target(xPosizioni[3], yPosizioni[3]).ease(Linear.INOUT))
						.push(Tween.to(parole[situazioneAttuale[3]], 1, 0.5f).target(xPosizioni[4], yPosizioni[4]).ease(Linear.INOUT))
						.push(Tween.to(parole[situazioneAttuale[4]], 1, 0.5f).target(xPosizioni[5], yPosizioni[5]).ease(Linear.INOUT))
						.end()
						.end()
						.setCallback( new TweenCallback() {
							public void onEvent(int type, BaseTween<?> source) {
								// Rotates slots 1-5 right. From the identity order, clicking tile
								// 5 gives 0,5,1,2,3,4.
								int temp = situazioneAttuale[5];
								situazioneAttuale[5] = situazioneAttuale[4];
								situazioneAttuale[4] = situazioneAttuale[3];
								situazioneAttuale[3] = situazioneAttuale[2];
								situazioneAttuale[2] = situazioneAttuale[1];
								situazioneAttuale[1] = temp;
								checkFinito();
								inMovimento = false;
							}})
							
						.start(manager);	
					}

				}
			});
		}
		
		
		// freccia
		frecciaTexture = new Texture(Gdx.files.internal("data/frecciaN.png"));
		freccia = new Image(frecciaTexture);
		freccia.setPosition(143, 339);
		Common.centraOrigine(freccia);
		
		// apri la porta
		Common.apriPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);
					
	} // show
	
	/**
	 * Accepts either of the two solution orders. The second loop runs only when the first
	 * comparison fails.
	 */
	private void checkFinito() {
		boolean corretto = true;
		for (int i=0; i<situazioneAttuale.length; i++) {
			if (situazioneAttuale[i] != soluzione1[i])
				corretto = false;
		}
		if (!corretto) {
			corretto = true;
			for (int i=0; i<situazioneAttuale.length; i++) {
				if (situazioneAttuale[i] != soluzione2[i]) {
					corretto = false;
					break;
				}
			}
		}
		if (corretto) {
			SuoniSingleton.getInstance().playCampanelle();
			// Two parallel 2-second tweens run on every tile. Each tile is made untouchable so no
			// further moves can start after the solve.
			Timeline t = Timeline.createSequence().beginParallel();
			for (int i=0; i<parole.length; i++) {
				t.push(Tween.to(parole[i], 3, 2f).target(15, 15).ease(Linear.INOUT));
				t.push(Tween.to(parole[i], 5, 2f).target(0).ease(Linear.INOUT));
				parole[i].setTouchable(Touchable.disabled);
			}
			t.end().setCallback(new TweenCallback() {
				
				@Override
				public void onEvent(int type, BaseTween<?> source) {
					SuoniSingleton.getInstance().playAperturaporta();
					// After the tile tweens finish, both door halves tween together for 1.2 s, and
					// only then is the arrow shown.
					Timeline.createSequence()
							.beginParallel()
							.push(Tween.to(porta[0], 3, 1.2f).target(0, 1).ease(Linear.INOUT))
							.push(Tween.to(porta[1], 3, 1.2f).target(0, 1).ease(Linear.INOUT))
							.end()
							.setCallback(new TweenCallback() {
								
								@Override
								public void onEvent(int type, BaseTween<?> source) {
									apriPorta();
								}
							})
							.start(manager);
				}
			}).start(manager);
		}
		
	}
	
	private void apriPorta() {
		// aggiorniamo l'attributo freccia
		stage.addActor(freccia);
		// The arrow starts fully transparent and is then tweened over 2 seconds.
		freccia.setColor(1,  1, 1, 0);				
		Timeline.createSequence()
			.beginSequence()
			.push(Tween.to(freccia, 5, 2f).target(1).ease(Linear.INOUT))
			.end()
			.setCallback(new TweenCallback() {
				
				@Override
				public void onEvent(int type, BaseTween<?> source) {
					
				}
			})
			.start(manager);
		
		freccia.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				Common.chiudiPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);		
				// Removing the listener makes a second click during the transition do nothing.
				freccia.removeListener(this);
				SuoniSingleton.getInstance().playPassi();
				// Moves on to scene NUM_SCENA + 1, which is 95.
				ScreenManager.getInstance().nextLevel(Scene94a.this, NUM_SCENA + 1);
			}
		});
		
		final float freccia_y = freccia.getY();
		
		// Pulses the arrow between 0.9 and 1 every 0.7 s. A repeat count of -1 keeps it going
		// without end.
		Timeline.createSequence()
			.beginSequence()
			.push(Tween.to(freccia, 3, 0.7f).target(0.9f, 0.9f).ease(Linear.INOUT))
			.push(Tween.to(freccia, 3, 0.7f).target(1f, 1f).ease(Linear.INOUT))
			.end()
			.repeat(-1, 0)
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
		// Frees the superclass resources first, then the textures, stage and batch created in
		// show.
		super.dispose();
		Common.dispose(portaTexture);
		Common.dispose(backgroundTexture);
		Common.dispose(frecciaTexture);
		Common.dispose(stage);
		Common.dispose(paroleTexture);
		Common.dispose(batch);
	}
}
