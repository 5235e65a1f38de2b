/*
 * Runs a grid puzzle screen: 24 keys, four per row, are drawn from one shared texture in front of
 * a two-panel door, and each click switches a key between Common.setOpacity 0 and 1. The
 * constructor marks six keys in soluzione. show builds the stage and the grid, and each click
 * flips situazione and calls checkFinito. A full match tweens the keys, then the door panels, and
 * apriPorta then adds a pulsing arrow that leads to the next scene. render steps the tween manager
 * and stage each frame; dispose frees what show created.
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

public class Scene58a extends GameScreen {
	OrthographicCamera camera;
	Image background, freccia;
	Texture backgroundTexture, portaTexture, frecciaTexture;
	SpriteBatch batch;
	/**
	 * Builds the asset path and is passed to SaccaSingleton and the Common door helpers; plus one
	 * gives the next scene, 59.
	 */
	int NUM_SCENA = 58;
	String PRE = "data/scene" + NUM_SCENA + "a/";

	Image[] porta = new Image[2];
 	TextureRegion[] portaTextureRegions;

 	
 	// tasti
 	Image[] tasti = new Image[24];
 	/**
 	 * Position of key 0 at the top left; columns step right and rows step down from here.
 	 */
 	float posX = 146, posY = 620;
 	Texture tastoTexture;
 	
	/**
	 * situazione holds the current toggles and soluzione the target, both indexed like tasti;
	 * soluzione entries not set in the constructor stay false.
	 */
	boolean[] situazione = new boolean[tasti.length];
	boolean[] soluzione = new boolean[tasti.length];
	
	
	public Scene58a() {
		
		// Only keys 2, 4, 11, 13, 16 and 22 must be on; with four per row, key 13 is column 1 of
		// row 3.
		soluzione[2] = true;
		soluzione[4] = true;
		soluzione[11] = true;
		soluzione[13] = true;
		soluzione[16] = true;
		soluzione[22] = true;
		
		
		init();
	}

	@Override
	public void init() {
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

		// Caps the step at 1/30 s so a long frame does not jump actors forward.
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
		
		batch.begin();
		stage.draw();
		
		batch.end();

		// Polled each frame, so a held BACK repeats the call until the screen changes.
		if (Gdx.input.isKeyPressed(Keys.BACK)) {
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
		stage = new Stage(new StretchViewport(480, 800));
		Gdx.input.setInputProcessor(stage);
		batch = new SpriteBatch();
		SaccaSingleton.getInstance().initSacca(stage, this, NUM_SCENA);

		backgroundTexture = new Texture(Gdx.files.internal(PRE + "bg.jpg"));
		background = new Image(backgroundTexture);
		background.setPosition(0, 800 - background.getHeight());
		stage.addActor(background);

		portaTexture = new Texture(Gdx.files.internal(PRE + "porta.jpg"));
		// One row of two half-width regions gives the left and right door halves.
		portaTextureRegions = TextureRegion.split(portaTexture,
				portaTexture.getWidth() / 2, portaTexture.getHeight())[0];
		for (int i = 0; i < porta.length; i++) {
			porta[i] = new Image(new TextureRegionDrawable(
					portaTextureRegions[i]));
			// Door 0 pivots on its bottom-left corner and door 1 on its bottom-right, so the later
			// door tweens keep each panel anchored at its outer edge.
			if (i == 0) {
				porta[i].setPosition(119, 327);
				porta[i].setOrigin(0, 0);
			} else {
				porta[i].setPosition(
						porta[i - 1].getX() + porta[i - 1].getWidth(),
						porta[i - 1].getY());
				porta[i].setOrigin(porta[1].getWidth(), 0);
			}
			stage.addActor(porta[i]);
		}

		// One texture backs all 24 key images, which is why dispose frees it only once.
		tastoTexture = new Texture(Gdx.files.internal(PRE + "cerchio.png"));
  
		float dimX = 53;
		float dimY = 54;
		// 4 columns per row, with a small gap after the second column
		for (int i = 0; i < tasti.length; i++) {
			final int indice = i;
			
			situazione[indice] = false;
			// Maps index to grid cell; i=11 gives column 3, row 2, so x = 146 + 3*53 + 4 = 309 and
			// y = 620 - 2*54 = 512.
			int x = i%4;
			int y = i/4;
			tasti[i] = new Image(tastoTexture);
			float deltaX = 0;
			if (x>1) {
				deltaX = 4;
			}
			// Keys start at opacity 0, matching situazione being all false.
			Common.setOpacity(tasti[indice], 0);
			tasti[i].setPosition(posX + x*dimX +deltaX , posY - y*dimY);
			stage.addActor(tasti[i]);
			Common.centraOrigine(tasti[i]);
			tasti[i].addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					SuoniSingleton.getInstance().playClick2();
					situazione[indice] = !situazione[indice];
					if (!situazione[indice]) {
						Common.setOpacity(tasti[indice], 0);
					}else {
						Common.setOpacity(tasti[indice], 1);
					}
					// Checked after each click, so the puzzle completes as soon as the last key
					// matches.
					checkFinito();
				}
			});	
			
			
			
		}
		

		frecciaTexture = new Texture(Gdx.files.internal("data/freccia.png"));
		freccia = new Image(frecciaTexture);
		freccia.setPosition(201, 417);
		Common.centraOrigine(freccia);

		Common.apriPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);

	}

	public void checkFinito() {
		boolean finito = true;
		// Compares all 24 keys without stopping early; any mismatch, such as key 22 still off,
		// leaves finito false.
		for (int i = 0; i < situazione.length; i++) {
			if (situazione[i] != soluzione[i])
				finito = false;
		}
		if (finito) {
			SuoniSingleton.getInstance().playCampanelle();
			Timeline timeline = Timeline.createSequence().beginParallel();
			for (int i = 0; i < tasti.length; i++) {
				timeline.push(Tween.to(tasti[i], 3, 2).target(15, 15)
						.ease(Linear.INOUT));
				timeline.push(Tween.to(tasti[i], 5, 2).target(0)
						.ease(Linear.INOUT));
				// Disabling the keys stops clicks from changing situazione during the win
				// animation.
				tasti[i].setTouchable(Touchable.disabled);
			}
			// Fires when the 2-second key group completes, then tweens both doors for 1.2 s and
			// calls apriPorta when those complete.
			timeline.end().setCallback(new TweenCallback() {
				@Override
				public void onEvent(int type, BaseTween<?> source) {
					SuoniSingleton.getInstance().playAperturaporta();
					Timeline
							.createSequence()
							.beginParallel()
							.push(Tween.to(porta[0], 3, 1.2f).target(0, 1)
									.ease(Linear.INOUT))
							.push(Tween.to(porta[1], 3, 1.2f).target(0, 1)
									.ease(Linear.INOUT)).end().setCallback(
									new TweenCallback() {
										@Override
										public void onEvent(int type,
												BaseTween<?> source) {
											apriPorta();
										}
									}).start(manager);
				}
			}).start(manager);
		}
	}

	private void apriPorta() {
		// The arrow is added only after solving; its alpha starts at 0 before the 2-second tween.
		stage.addActor(freccia);
		freccia.setColor(1, 1, 1, 0);
		Timeline.createSequence().beginSequence()
				.push(Tween.to(freccia, 5, 2).target(1).ease(Linear.INOUT))
				.end().setCallback(new TweenCallback() {
					@Override
					public void onEvent(int type, BaseTween<?> source) {

					}
				}).start(manager);
		freccia.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Common.chiudiPortaInizale(stage, manager, NUM_SCENA,
						portaTextureRegions);
				// Removing the listener on the first tap keeps a second tap from changing level
				// twice.
				freccia.removeListener(this);
				SuoniSingleton.getInstance().playPassi();
				ScreenManager.getInstance().nextLevel(Scene58a.this,
						NUM_SCENA + 1);
			}
		});
		freccia.getY();
		// Alternating 0.7 s steps repeated forever (count -1) on the shared manager.
		Timeline timeline = Timeline
				.createSequence()
				.beginSequence()
				.push(Tween.to(freccia, 3, 0.7f).target(0.9f, 0.9f)
						.ease(Linear.INOUT))
				.push(Tween.to(freccia, 3, 0.7f).target(1, 1)
						.ease(Linear.INOUT)).end().repeat(-1, 0);
		timeline.start(manager);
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
		// Frees the textures, stage and batch created in show, including the arrow texture even if
		// the arrow was never added.
		super.dispose();
		Common.dispose(portaTexture);
		Common.dispose(backgroundTexture);
		Common.dispose(frecciaTexture);
		Common.dispose(stage);
		Common.dispose(tastoTexture);
		Common.dispose(batch);
		
	}
}
