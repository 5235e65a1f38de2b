/*
 * Runs a seven-candle puzzle screen on a 480x800 stretched stage. The candles start in shelf
 * slots, and a device shake or the SPACE key drops them once to the floor. The player then drags
 * them back one at a time in index order, each to the slot that the solution table names for the
 * current step. The field sequenza is shared by every candle's listener: it gates which candles
 * respond, picks the target slot, and advances on each correct drop. After the seventh correct
 * drop the door halves collapse and an arrow fades in that leads to the next scene.
 */
package the.floor.escape.scene;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenPaths;
import aurelienribon.tweenengine.equations.Linear;
import aurelienribon.tweenengine.equations.Quad;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import the.floor.escape.common.Common;
import the.floor.escape.common.SaccaSingleton;
import the.floor.escape.common.SuoniSingleton;

public class Scene32a extends GameScreen {

	Image background;
	Texture backgroundTexture;
    SpriteBatch batch;
    OrthographicCamera camera;
    Texture frecciaTexture;
    Texture portaTexture;
    Texture candeleTexture;
   
	Image freccia;
	
	private float last_x;
	private float last_y;
	private float last_z;
	
	/**
	 * Used both in asset paths and as the scene id passed to the screen and door helpers; the next
	 * level is NUM_SCENA+1.
	 */
	int NUM_SCENA=32;
	String PRE="data/scene" + NUM_SCENA + "a/";
	/**
	 * Holds the two door halves cut from porta.jpg; it is also passed to the door open and close
	 * helpers.
	 */
	TextureRegion[] portaTextureRegions;
	TextureRegion[] candeleTextureRegions;
	

	
	/** ordine delle candele nelle scatole **/
	int [] permutazione=new int [] {5,4,2,3,1,0,6};
	/** permutazione soluzione**/
	int[] soluzione={0,4,2,6,1,5,3};


	/**
	 * Index 0 is the left door half and index 1 the right half.
	 */
	Image[] porta=new Image[2];
	Image[] candele=new Image[7];
	/** coordinate candele **/
	float []xCandele={21,417,21,417,130,221,313};
	/**
	 * Slot coordinates are paired by index with xCandele, giving seven shelf slots that both
	 * permutazione and soluzione index into.
	 */
	float []yCandele={566,566,392,392,391,391,391};
	/**
	 * Half-width in stage units of the square drop zone around a target slot.
	 */
	int delta=60;

	/** posizine nel caso candele siano a terra*/
	float []xCandeleTerra={351,226,77,20,142,290,419};
	/**
	 * Floor positions are indexed by candle, not by slot, so a rejected candle returns to its own
	 * floor spot.
	 */
	float []yCandeleTerra={222,241,226,187,196,205,188};


	/**
	 * Set once by caduta. Dragging and dropping are ignored until it is true, and shake detection
	 * stops afterwards.
	 */
	boolean candeleCadute=false;
	/**
	 * Counts correct placements. It is both the index of the only candle that may be placed next
	 * and the index into soluzione for its slot.
	 */
	int sequenza=0;
	
	/**
	 * Starting at -1 makes the first detectShake call see a very large elapsed time, so its speed
	 * comes out near zero.
	 */
	private long lastUpdate = -1;
	private long lastShakeTime = -1;

	public Scene32a() {
		init();
	}
 
	@Override
	public void render(float delta) {

		if (!candeleCadute)
			detectShake();

		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		// The tween manager drives every Timeline started in this class, so animations only
		// advance while render runs.
		if(manager!=null)manager.update(delta);
		camera.update();
		batch.setProjectionMatrix(camera.combined);
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
        batch.begin(); 
        stage.draw();
		batch.end();
		// BACK hands control to the screen manager with -1 instead of the next scene number.
		if(Gdx.input.isKeyPressed(com.badlogic.gdx.Input.Keys.BACK)){
			ScreenManager.getInstance().nextLevel(this,-1);
		}
		if(Gdx.input.isKeyPressed(com.badlogic.gdx.Input.Keys.SPACE)){
			caduta();
		}
		
	}

	@Override
	public void init() 
	{
		super.init();
		// Resets the puzzle so a reused screen starts with the candles on the shelf and no
		// placements.
		candeleCadute=false;
		sequenza=0;
		
	}
	
	@Override
	public void resize(int width, int height) {
		

	}

	@Override
	public void show() 
	{
		camera = new OrthographicCamera();
		camera.setToOrtho(false, 480, 800);
		stage = new Stage(new StretchViewport(480,800));
		Gdx.input.setInputProcessor(stage);
        batch = new SpriteBatch();
		SaccaSingleton.getInstance().initSacca(stage, this, NUM_SCENA);
		backgroundTexture = new Texture(Gdx.files.internal(PRE + "bg.jpg"));
		background = new Image(backgroundTexture);
		background.setPosition(0, 800 - background.getHeight());
		stage.addActor(background);

		portaTexture = new Texture(Gdx.files.internal(PRE + "porta.jpg"));
		// Splits the door image into two equal halves left to right, taking the first row of
		// regions.
		portaTextureRegions = TextureRegion.split(portaTexture, portaTexture.getWidth() / 2, portaTexture.getHeight())[0];
		for (int i = 0; i < porta.length; i++) {

			porta[i] = new Image(new TextureRegionDrawable(portaTextureRegions[i]));
			if (i == 0) {
				porta[i].setPosition(119,327);
				porta[i].setOrigin(0, 0);
			} else {

				porta[i].setPosition(porta[i - 1].getX() + porta[i - 1].getWidth(), porta[i - 1].getY());
				// The right half pivots on its outer edge, as the left half does at (0,0), so
				// scaling x to 0 shrinks each half toward its own side.
				porta[i].setOrigin(porta[1].getWidth(),0);
			}
			stage.addActor(porta[i]);
		}
		
		candeleTexture = new Texture(Gdx.files.internal(PRE + "key.png"));
		// The candle sheet is one row of seven equal frames; frame i becomes candle i.
		candeleTextureRegions = TextureRegion.split(candeleTexture, candeleTexture.getWidth() / 7, candeleTexture.getHeight())[0];
		for (int i = 0; i < candele.length; i++) {
			final int indice = i;
			candele[i] = new Image(new TextureRegionDrawable(candeleTextureRegions[i])) {

				{
					addListener(new InputListener() {

						@Override
						public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
							// Claims the touch only for the first pointer and for candles not yet
							// placed, so placed candles (index below sequenza) stay fixed.
							return pointer == 0 && indice >= sequenza ? true : false;
						}

						@Override
						public void touchDragged(InputEvent event, float x, float y, int pointer) {
							if (pointer == 0 && indice >= sequenza && candeleCadute) {
								float newX = event.getStageX() - getWidth() / 2;
								float newY = event.getStageY() - getHeight() / 2;
								setPosition(newX, newY);
							}
						}

						@Override
						public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
							if (pointer == 0 && indice >= sequenza && candeleCadute) {

								// Candles with a higher index may be dragged, but the check
								// rejects them because only candle sequenza can be placed.
								if (checkCappelliOK(indice)) {
									// Captures the target slot before sequenza is incremented
									// below.
									final int i = soluzione[sequenza];
									SuoniSingleton.getInstance().playAggancio();
									// Raises the placed candle above the others still being
									// dragged.
									candele[indice].setZIndex(11);
									float newX = xCandele[i];
									setX(newX);
									float newY = yCandele[i];
									setY(newY);
									// Pulses the placed candle with endlessly repeating tween type
									// 3 targets of 0.95 and 1 to mark it as fixed.
									Timeline.createSequence().beginSequence()
											.push(	Tween.to(candele[indice], 3, 0.5f).target(.95f,.95f).ease(Linear.INOUT))
											.push(	Tween.to(candele[indice], 3, 0.5f).target(1f,1f).ease(Linear.INOUT))
											.end().repeat(-1, 0f).start(manager);
									sequenza++;
									// Runs once, on the seventh correct drop: all candles are
									// removed and both door halves tween to 0 on their first axis
									// over 1.2 s, then apriPorta runs.
									if (sequenza == soluzione.length) {  
										SuoniSingleton.getInstance().playAperturaporta();
										for (int j = 0; j < candele.length; j++)
											candele[j].remove();
										Timeline.createSequence()
												.beginParallel()
												.push(Tween.to(porta[0], 3, 1.2f).target(0, 1f).ease(Linear.INOUT))
												.push(Tween.to(porta[1], 3, 1.2f).target(0, 1f).ease(Linear.INOUT))
									     .end().setCallback(new TweenCallback() {
											
											@Override
											public void onEvent(int type, BaseTween<?> source) {
												apriPorta();
												
												
											}
										}).start(manager);
									}
								} else {
									// A wrong candle or a miss slides back over 1 s to that
									// candle's own floor spot.
									SuoniSingleton.getInstance().playErrore();
									Timeline.createSequence().beginSequence()
									.push(Tween.to(candele[indice], 1, 1f).target(xCandeleTerra[indice],yCandeleTerra[indice]).ease(Linear.INOUT))
									.end().start(manager);
								}
							}

						}

					});
				}
			};
			// Candle i starts in slot permutazione[i]; for example, candle 0 starts in slot 5 at
			// (221,391).
			candele[i].setPosition(xCandele[permutazione[i]], yCandele[permutazione[i]]);
			Common.centraOrigine(candele[i]);
			stage.addActor(candele[i]);
		}
		frecciaTexture = new Texture(Gdx.files.internal("data/freccia.png"));
		freccia = new Image(frecciaTexture);
		freccia.setPosition(201, 417);
		Common.centraOrigine(freccia);
		// The arrow is created here but only added to the stage by apriPorta.
		Common.apriPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);
	}

	private void detectShake() {
		long curTime = System.currentTimeMillis();
		// Samples the accelerometer at most every 100 ms.
		if ((curTime - lastUpdate) > 100) {
			long diffTime = (curTime - lastUpdate);
			lastUpdate = curTime;
			x = Gdx.input.getAccelerometerX();
			y = Gdx.input.getAccelerometerY();
			z = Gdx.input.getAccelerometerZ();
			// Uses the change in the sum of the three axes per millisecond, scaled by 10000. For
			// example, a change of 40 over 150 ms gives 40/150*10000 ≈ 2667, which is above 2000.
			float speed = Math.abs(x + y + z - last_x - last_y - last_z) / diffTime * 10000;
			// The 1500 ms gap between accepted shakes stops one motion from firing twice, although
			// caduta also ignores repeats.
			if (speed > 2000 && ((curTime - lastShakeTime) > 1500)) {
				lastShakeTime = curTime;
				caduta();
			}
			last_x = x;
			last_y = y;
			last_z = z;
		}

	}
	
	private void caduta(){
		// The guard makes the fall happen once, whether it comes from a shake or from SPACE.
		if (!candeleCadute) {
			SuoniSingleton.getInstance().playBeep();
			Timeline t = Timeline.createSequence().beginParallel();
			for (int i = 0; i < candele.length; i++) {
				// Each candle curves through a point 100 units left of and below its slot to its
				// floor spot over 3 s, while tween type 4 runs to 1440 in parallel.
				t.push(Tween.to(candele[i],1, 3f).waypoint(xCandele[permutazione[i]]-100, yCandele[permutazione[i]]-100)
						.target(xCandeleTerra[i], yCandeleTerra[i]).ease(Quad.INOUT).path(TweenPaths.catmullRom))
						.push(Tween.to(candele[i], 4, 3f).target(1440).ease(Quad.INOUT));
			}
			t.end().start(manager);
			candeleCadute = true;
		}
	}

	private float x, y, z;

	/**
	 * Accepts a drop only when candle i lies within delta of the slot soluzione[sequenza] on both
	 * axes and i equals sequenza. For example, at step 0, candle 0 must land with x in [-39,81]
	 * and y in [506,626].
	 */
	private boolean checkCappelliOK(int i) {
		int i2 = soluzione[sequenza];
		if (candele[i].getX() > xCandele[i2] + delta)
			return false;
		if (candele[i].getX() < xCandele[i2] - delta)
			return false;
		if (candele[i].getY() > yCandele[i2] + delta)
			return false;
		if (candele[i].getY() < yCandele[i2] - delta)
			return false;
		if (i != sequenza)
			return false;
		return true;
	}

	private void apriPorta(){
		
		
		stage.addActor(freccia);
		// Adds the arrow fully transparent so that the tween type 5 run to 1 over 2 s fades it in.
		freccia.setColor(1, 1, 1, 0);
	     Timeline.createSequence()
				.beginSequence()
				.push(Tween.to(freccia,5, 2).target(1).ease(Linear.INOUT))
				.end().setCallback(new TweenCallback() {
						
						@Override
						public void onEvent(int type, BaseTween<?> source) {
															
			}
		}).start(manager);
		
		// Clicking the arrow closes the door and moves to scene NUM_SCENA+1.
		freccia.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
					Common.chiudiPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);
				// Detaching the listener prevents a second click from requesting the level change
				// again.
				freccia.removeListener(this);
				SuoniSingleton.getInstance().playPassi();
				ScreenManager.getInstance().nextLevel(Scene32a.this,NUM_SCENA+1);
}});
	     float y=freccia.getY();
	     Timeline.createSequence().beginSequence()
				.push(Tween.to(freccia,3, .7f).target(0.9f,0.9f).ease(Linear.INOUT))
				.push(Tween.to(freccia,3, .7f).target(1,1).ease(Linear.INOUT))
				.end().repeat(-1, 0f).start(manager);

	}
	
	@Override
	public void hide() 
	{
	}

	@Override
	public void pause() 
	{
		
	}

	@Override
	public void resume() 
	{
		
	}

	@Override
	public void dispose() 
	{
		// Releases the textures, stage and batch created in show, after the parent screen's own
		// cleanup.
		super.dispose();
		Common.dispose(portaTexture);
		Common.dispose(backgroundTexture);
		Common.dispose(frecciaTexture);
		Common.dispose(stage);
		Common.dispose(candeleTexture);
		Common.dispose(batch);
	}
	
}
