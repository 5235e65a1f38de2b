/*
 * Runs a screen puzzle where the player must tap four points in a fixed order to open a two-leaf
 * door and reveal an arrow leading to the next scene. show builds the camera, stage and actors and
 * wires the click listeners, while render advances the tween manager and the stage each frame.
 * Progress is kept in sequenza, an index into soluzione that each tap either advances or resets. A
 * full match removes the points and animates both door halves, then calls apriPorta, whose arrow
 * tap closes the door and moves to scene NUM_SCENA+1.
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

public class Scene21a extends GameScreen {

	int NUM_SCENA = 21;
	/**
	 * Asset folder for this scene is built from NUM_SCENA, so with 21 it is "data/scene21a/".
	 */
	String PRE = "data/scene" + NUM_SCENA + "a/";
	
	SpriteBatch batch;
	OrthographicCamera camera;
	Image background;
	Texture backgroundTexture;
	Image freccia;
	Texture frecciaTexture;
	Image[]porta = new Image[2];
	Texture portaTexture;
	TextureRegion portaTextureRegions[];

	Image mask;
	Texture maskTexture;
//Punti	
	Image []punto = new Image[4];
	/**
	 * Positions of the four points, indexed like punto: point 0 at (206,606), point 1 below it at
	 * (206,319), and points 2 and 3 on the left and right at y 177.
	 */
	float[]xPunto = new float[]{206, 206, 23, 388};
	float[]yPunto = new float[]{606, 319, 177, 177};
	Texture puntoTexture;
	TextureRegion[]puntoTextureRegions;
	
	int sequenza = 0;
	/**
	 * Order of point indices that must be tapped. It takes six taps, and points 2 and 3 each
	 * appear twice.
	 */
	int []soluzione = new int[]{2, 3, 0, 1, 3, 2};
	/**
	 * Region of figure.png used by each point: points 0 and 1 share region 1, point 2 uses region
	 * 0 and point 3 uses region 2.
	 */
	int []corrispondenzaTexture = new int[]{1, 1, 0, 2};

	public Scene21a() {
		init();
	}

	@Override
	public void init() {
		super.init();
		// Resets tap progress, so calling init starts the sequence over from the beginning.
		sequenza = 0;
	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		if (manager != null)
			manager.update(delta);
		camera.update();
		batch.setProjectionMatrix(camera.combined);
		// The step is clamped to 1/30 s, so a long frame pause cannot push actor actions far
		// forward in one jump.
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
			batch.begin();
			stage.draw();
			batch.end();
		
		// BACK is polled every frame, so holding it calls nextLevel with -1 on every frame it
		// stays pressed.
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
		// Aligns the background's top edge with y=800; for example, a 700-tall image lands at
		// y=100.
		background.setPosition(0, 800 - background.getHeight());
		stage.addActor(background);

		portaTexture = new Texture(Gdx.files.internal(PRE + "porta.jpg"));
		// Splits the door image into a left half and a right half, one region for each leaf.
		portaTextureRegions = TextureRegion.split(portaTexture, portaTexture.getWidth()/2, portaTexture.getHeight())[0];
		for (int i = 0; i < porta.length; i++) {
			porta[i] = new Image (new TextureRegionDrawable(portaTextureRegions[i]));
			if (i == 0){
				porta[i].setPosition(119, 327);
				porta[i].setOrigin(0, 0);
			}else{
				// The right leaf sits flush against the left one. Each leaf's origin lies on its
				// outer edge (0 for the left leaf, its own width for the right), so transforms
				// pivot there.
				porta[i].setPosition(porta[i-1].getX()+porta[i-1].getWidth(), porta[i-1].getY());
				porta[i].setOrigin(porta[1].getWidth(), 0);
			}
			stage.addActor(porta[i]);
		}
		
		maskTexture = new Texture(Gdx.files.internal(PRE + "mask.png"));
		mask = new Image(maskTexture);
		Common.centraOrigine(mask);
		stage.addActor(mask);
		// Loops forever in yoyo style: the tween type 1 values are set to (9,559), then moved to
		// (9,326) over 3.75 s and back.
		Timeline.createSequence()
		.beginSequence()
		.push(Tween.set(mask, 1).target(9, 559).ease(Linear.INOUT))
		.push(Tween.to(mask, 1, 3.75f).target(9, 326).ease(Linear.INOUT))
		.end().repeatYoyo(-1, 0).start(manager)
		;
		
		// Taps pass through the mask to the actors beneath it.
		mask.setTouchable(Touchable.disabled);
		
		puntoTexture = new Texture(Gdx.files.internal(PRE + "figure.png"));
		puntoTextureRegions = TextureRegion.split(puntoTexture, puntoTexture.getWidth()/3, puntoTexture.getHeight())[0];
		
		for (int i = 0; i < punto.length; i++) {
			// A copy of i that the listener captures, because the changing loop variable cannot be
			// referenced from the anonymous class.
			final int indice = i;
			punto[i] = new Image(new TextureRegionDrawable(puntoTextureRegions[corrispondenzaTexture[i]]));
			punto[i].setPosition(xPunto[i], yPunto[i]);
			stage.addActor(punto[i]);
			Common.centraOrigine(punto[i]);
			// Point 1 reuses point 0's region and is turned 180 degrees.
			if (i == 1) punto[i].setRotation(180);
			punto[i].addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					
					SuoniSingleton.getInstance().playClick2();
					
					// Tap feedback: tween type 3 drives the point to (0.9,0.9) and then back to
					// (1,1), taking 0.2 s for each step.
					Timeline.createSequence()
					.beginSequence()
					.push(Tween.to(punto[indice], 3, 0.2f).target(0.9f, 0.9f).ease(Linear.INOUT))
					.push(Tween.to(punto[indice], 3, 0.2f).target(1f, 1f).ease(Linear.INOUT))
					.end().start(manager);
					
					// Once all six taps have matched, later taps no longer change sequenza.
					if (sequenza < soluzione.length){
						// a wrong point restarts the sequence, unless it is the first one of the solution
						if (soluzione[sequenza] == indice){
							sequenza++;
						}else{
							// Example: after taps 2 and 3, sequenza is 2. A tap on 2 does not
							// match soluzione[2]=0, but because 2 starts the solution, sequenza
							// becomes 1 instead of 0.
							if (soluzione[0] == indice){
								sequenza = 1;
							}else{
								sequenza = 0;
							}
						}
						// When all six match, the points are removed so they can't be tapped
						// again. Both leaves then animate in parallel for 1.2 s before apriPorta
						// runs.
						if (sequenza == soluzione.length){
							for (int i = 0; i < punto.length; i++) {
								punto[i].remove();
							}
							SuoniSingleton.getInstance().playAperturaporta();
							Timeline.createSequence()
								.beginParallel()
									.push(Tween.to(porta[0], 3, 1.2f).target(0,1).ease(Linear.INOUT))
									.push(Tween.to(porta[1], 3, 1.2f).target(0,1).ease(Linear.INOUT))
								.end()
								.setCallback(new TweenCallback() {
									@Override
									public void onEvent(int type, BaseTween<?> source) {
										apriPorta();
									}
								})
								.start(manager);
						}
					}
				}
			});
		}

		// The arrow is only prepared here; it joins the stage in apriPorta after the door has
		// opened.
		frecciaTexture = new Texture(Gdx.files.internal("data/freccia.png"));
		freccia = new Image(frecciaTexture);
		freccia.setPosition(201, 417);
		Common.centraOrigine(freccia);
		Common.apriPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);
	}

	/**
	 * Adds the arrow at alpha 0 and runs tween type 5 to 1 over 2 s. It then attaches the exit
	 * listener and starts an endless 0.7 s pulse toward (0.9,0.9) and back.
	 */
	private void apriPorta() {
		stage.addActor(freccia);
		freccia.setColor(1, 1, 1, 0);
		Timeline.createSequence()
			.beginSequence()
			.push(Tween.to(freccia, 5, 2.0f).target(1).ease(Linear.INOUT))
			.end()
			.setCallback(new TweenCallback() {
				@Override
				public void onEvent(int type, BaseTween<?> source) {
				}
			})
		.start(manager);
			
		freccia.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Common.chiudiPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);
				// The listener removes itself, so a second tap before the screen changes cannot
				// call nextLevel again.
				freccia.removeListener(this);
				SuoniSingleton.getInstance().playPassi();
				// Moves on to scene NUM_SCENA+1, which is 22.
				ScreenManager.getInstance().nextLevel(Scene21a.this, NUM_SCENA+1);
			}
		});
		
		freccia.getY();
		
		// repeat(-1, 0) loops the pulse without end and with no delay between cycles.
		Timeline.createSequence()
		.beginSequence()
		.push(Tween.to(freccia, 3, 0.7f).target(0.9f, 0.9f).ease(Linear.INOUT))
		.push(Tween.to(freccia, 3, 0.7f).target(1f, 1f).ease(Linear.INOUT))
		.end().repeat(-1, 0).start(manager)
		;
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
		// Releases the textures, stage and batch created in show.
		super.dispose();
		Common.dispose(portaTexture);
		Common.dispose(backgroundTexture);
		Common.dispose(frecciaTexture);
		Common.dispose(stage);
		Common.dispose(maskTexture);
		Common.dispose(puntoTexture);
		Common.dispose(batch);
	}

}
