/*
 * Runs a 6x6 toggle-grid puzzle, plus a picture that hops when the device is shaken or SPACE is
 * held. Each tile click flips its entry in situazione, shows or hides the tile, and then calls
 * checkFinito to compare the whole grid with soluzione. On a match the tiles animate away and
 * lock, the door leaves tween open, and apriPorta reveals the arrow to scene NUM_SCENA + 1. render
 * polls the accelerometer through detectShake each frame before updating the shared tween manager
 * and the stage. muoviPicasso checks animazioneFinita so only one hop runs at a time.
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

public class Scene56a extends GameScreen {
	
	OrthographicCamera camera;
	SpriteBatch batch;
	
	int NUM_SCENA = 56;
	
	/**
	 * With NUM_SCENA 56 this resolves to data/scene56a/.
	 */
	String PRE = "data/scene" + NUM_SCENA + "a/";
	
	Image background;
	Texture backgroundTexture;
	
	Image freccia;
	Texture frecciaTexture;
	
	Image[] porta;
	Texture portaTexture;
	TextureRegion[] portaTextureRegions;
	
	/**
	 * One image per grid cell in row-major order: index i is column i % 6, row i / 6.
	 */
	Image[] tasti =  new Image[6*6];
	Texture tastoTexture;
	
	float posX = 118;
	float posY = 624;
	
	/**
	 * On/off state of each tile, indexed like tasti; show resets every entry to false.
	 */
	boolean[] situazione = new boolean[36];
	
	/**
	 * Target pattern in six rows of six: the cells on the grid's two diagonals.
	 */
	boolean[] soluzione = { 
			true , false ,false, false , false , true , 
			false , true , false, false , true , false , 
			false , false , true, true , false , false , 
			false , false , true, true , false , false , 
			false , true , false, false , true , false , 
			true , false , false, false , false , true };
	
	Image picasso;
	Texture picassoTexture;
	
	/**
	 * True while no hop is running; muoviPicasso clears it and the hop's callback sets it back.
	 */
	boolean animazioneFinita = true;
	
	public Scene56a() {
		porta = new Image[2];
		init();
	}
	
	@Override
	public void init() {
		super.init();
		animazioneFinita = true;
	}
	
	@Override
	public void render(float delta) {
		// Runs before the manager update, so a hop it starts is advanced in this same frame.
		detectShake();
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		if(manager!=null) manager.update(delta);
		camera.update();
		batch.setProjectionMatrix(camera.combined);
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
		batch.begin();
		stage.draw();
		batch.end();
		if (Gdx.input.isKeyPressed(Keys.BACK))
			ScreenManager.getInstance().nextLevel(this,-1);	
		// Holding SPACE calls this every frame, but the animazioneFinita guard starts at most one
		// hop at a time.
		if(Gdx.input.isKeyPressed(Keys.SPACE)) muoviPicasso();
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
		
		SaccaSingleton.getInstance().initSacca(stage,this,NUM_SCENA);
		
		backgroundTexture = new Texture(Gdx.files.internal(PRE+"bg.jpg"));
		background = new Image(backgroundTexture);
		background.setPosition(0, 800- background.getHeight());
		stage.addActor(background);

		portaTexture = new Texture(Gdx.files.internal(PRE+"porta.jpg"));
		// Splits the door image into a left half (index 0) and a right half (index 1).
		portaTextureRegions = TextureRegion.split(portaTexture, portaTexture.getWidth() / 2, portaTexture.getHeight())[0];

		for (int i = 0; i < porta.length; i++) {
			porta[i] = new Image(new TextureRegionDrawable(portaTextureRegions[i]));
			if (i == 0) {
				porta[i].setPosition(119, 327);
				porta[i].setOrigin(0, 0);
			} else {
				porta[i].setPosition(porta[i - 1].getX() + porta[i - 1].getWidth(), porta[i - 1].getY());
				// Here i is 1, so the origin is the right leaf's own width, its outer edge; the
				// left leaf's origin is its left edge.
				porta[i].setOrigin(porta[1].getWidth(), 0);
			}
			stage.addActor(porta[i]);
		}
		
		tastoTexture = new Texture(Gdx.files.internal(PRE+"cerchio.png"));
		
		float dimX = 41;
		float dimY = 58;
		
		for (int i = 0; i < tasti.length; i++) {
			final int indice = i;
			situazione[i] = false;
			int x = i % 6;
			int y = i / 6;
			tasti[i] = new Image(tastoTexture);
			// Tiles start fully transparent but stay on the stage, so they still receive clicks
			// while unseen.
			Common.setOpacity(tasti[indice], 0);
			// Cells are 41 by 58 units, with rows going downward from posY. Example: i = 7 is
			// column 1, row 1, placed at (118 + 41, 624 - 58) = (159, 566).
			tasti[i].setPosition(posX+ x * dimX, posY - y * dimY);
			stage.addActor(tasti[i]);
			Common.centraOrigine(tasti[i]);
			tasti[i].addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					SuoniSingleton.getInstance().playClick2();
					// Each click toggles the tile, and opacity follows the new state: 1 when on, 0
					// when off.
					situazione[indice] = !situazione[indice];
					if (!situazione[indice])
						Common.setOpacity(tasti[indice], 0);
					else
						Common.setOpacity(tasti[indice], 1);
					// The grid is rechecked after every toggle, so the puzzle completes on the
					// click that makes it match.
					checkFinito();
				}
			});
		}
		
		picassoTexture = new Texture(Gdx.files.internal(PRE+"picasso.jpg"));
		picasso = new Image(picassoTexture);
		picasso.setPosition(2,179);
		Common.centraOrigine(picasso);
		stage.addActor(picasso);
		
		frecciaTexture = new Texture(Gdx.files.internal("data/freccia.png"));
		freccia = new Image(frecciaTexture);
		freccia.setPosition(201, 417);
		Common.centraOrigine(freccia);
		
		Common.apriPortaInizale(stage,manager,NUM_SCENA,portaTextureRegions);
		
	}
	
	/**
	 * Compares all 36 cells with soluzione. On an exact match it plays a chime and runs a 2 s
	 * parallel tween on every tile (type 3 toward (15, 15), type 5 toward 0). It then opens the
	 * door leaves and finally calls apriPorta.
	 */
	public void checkFinito(){
		boolean finito = true;
		for (int i = 0; i < situazione.length; i++) {
			if (situazione[i] != soluzione[i])
				finito = false;
		}
		if (finito) {
			SuoniSingleton.getInstance().playCampanelle();
			Timeline t = Timeline.createSequence().beginParallel();
			for(int i=0;i<tasti.length;i++){
				t.push(Tween.to(tasti[i], 3, 2.0f).target(15, 15).ease(Linear.INOUT));
				t.push(Tween.to(tasti[i], 5, 2.0f).target(0).ease(Linear.INOUT));
				// Locking the tiles keeps the grid from being toggled during the win animation and
				// stops checkFinito from starting a second sequence.
				tasti[i].setTouchable(Touchable.disabled);
			}
			t.end().setCallback(new TweenCallback() {
				@Override
				public void onEvent(int type, BaseTween<?> source) {
					SuoniSingleton.getInstance().playAperturaporta();
					// The leaves start only after the tile animation ends, and apriPorta runs only
					// after the leaves finish.
					Timeline.createSequence().beginParallel().push(Tween.to(porta[0], 3, 1.2f).target(0, 1).ease(Linear.INOUT)).push(Tween.to(porta[1], 3, 1.2f).target(0, 1).ease(Linear.INOUT)).end().setCallback(new TweenCallback() {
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
	 * Adds the arrow only once the door is open, fades it in from alpha 0 and loops a 0.7 s pulse.
	 * The first click closes the door, plays footsteps and moves to scene NUM_SCENA + 1. The
	 * listener then removes itself, so a repeat click does nothing.
	 */
	private void apriPorta() {
		
		stage.addActor(freccia);
		freccia.setColor(1, 1, 1, 0);
		Timeline.createSequence().beginSequence().push(Tween.to(freccia, 5, 2.0f).target(1).ease(Linear.INOUT)).end().setCallback(new TweenCallback() {
			@Override
			public void onEvent(int type, BaseTween<?> source) {
			}
		}).start(manager);

		freccia.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Common.chiudiPortaInizale(stage,manager,NUM_SCENA,portaTextureRegions);
				freccia.removeListener(this);
				SuoniSingleton.getInstance().playPassi();
				ScreenManager.getInstance().nextLevel(Scene56a.this, NUM_SCENA+1);
			}
		});

		float originaleY = freccia.getY();
		Timeline.createSequence().beginSequence().push(Tween.to(freccia, 3, 0.7f).target(0.9f, 0.9f).ease(Linear.INOUT)).push(Tween.to(freccia, 3, 0.7f).target(1, 1).ease(Linear.INOUT)).end().repeat(-1, 0).start(manager);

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
	 * Runs tween type 1 toward (x, y + 120) for 1 s, then toward (x, y) for 1 s. Both targets are
	 * read before the hop starts, so the picture returns to where it began.
	 */
	private void muoviPicasso() {
		if(animazioneFinita){
			SuoniSingleton.getInstance().playSoffio();
			animazioneFinita = false;
			Timeline.createSequence().beginSequence()
			.push(Tween.to(picasso, 1, 1).target(picasso.getX(), picasso.getY()+120).ease(Linear.INOUT))
			.push(Tween.to(picasso, 1, 1).target(picasso.getX(), picasso.getY()).ease(Linear.INOUT))
			.end()
			.setCallback(new TweenCallback() {
				@Override
				public void onEvent(int type, BaseTween<?> source) {
					animazioneFinita= true;
				}
			}).start(manager);
		}
	}
	
	/**
	 * Time of the last accelerometer sample. At -1, the first elapsed time equals the whole clock
	 * value, so the first computed speed is near zero.
	 */
	private long lastUpdate = -1;
	/**
	 * Time of the last detected shake, used for the 1.5 s cooldown.
	 */
	private long lastShakeTime = -1;
	private float x, y, z;
	/**
	 * Previous sample, subtracted from the new one to measure change.
	 */
	private float last_x, last_y, last_z;

	private void detectShake() {
		long curTime = System.currentTimeMillis();
		// only allow one update every 100ms.
		if ((curTime - lastUpdate) > 100) {
			long diffTime = (curTime - lastUpdate);
			lastUpdate = curTime;
			x = Gdx.input.getAccelerometerX();
			y = Gdx.input.getAccelerometerY();
			z = Gdx.input.getAccelerometerZ();
			// Speed is the absolute change in the sum of the three axes per millisecond, times
			// 10000. Example: a sum change of 25 over 101 ms gives 25 / 101 * 10000 ≈ 2475, above
			// the 2000 threshold.
			float speed = Math.abs(x + y + z - last_x - last_y - last_z) / diffTime * 10000;
			// A shake also needs more than 1500 ms since the last one, so one long shake does not
			// trigger repeated hops.
			if (speed > 2000 && curTime - lastShakeTime > 1500) {
				lastShakeTime = curTime;
				muoviPicasso();
			}
			// The stored sample is refreshed on every throttled read, whether or not a shake was
			// found.
			last_x = x;
			last_y = y;
			last_z = z;
		}

	}
	
	@Override
	public void dispose() {
		// Frees the textures, stage and batch, all of which are assigned only in show.
		super.dispose();
		Common.dispose(portaTexture);
		Common.dispose(backgroundTexture);
		Common.dispose(frecciaTexture);
		Common.dispose(stage);	
		Common.dispose(tastoTexture);
		Common.dispose(picassoTexture);
		Common.dispose(batch);
	}
}
