/*
 * Runs scene 3: a two-leaf door that opens from a button, plus two plant actors the player can
 * drag sideways. show builds the camera, stage, door leaves, button, plants and arrow. render
 * pumps the tween manager and the stage each frame and handles BACK. A button click swaps its
 * image, removes both plants and tweens both leaves in parallel. When that ends, apriPorta shows a
 * pulsing arrow whose click closes the door and requests scene 4.
 */
package the.floor.escape.scene;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.equations.Linear;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import the.floor.escape.common.Common;
import the.floor.escape.common.SaccaSingleton;
import the.floor.escape.common.SuoniSingleton;

public class Scene3a extends GameScreen {
	
	SpriteBatch batch;

	Image background;
	Texture backgroundTexture;
	
	
	OrthographicCamera camera;

	int NUM_SCENA = 3;
	String PRE = "data/scene" + NUM_SCENA + "a/";
	
	Texture portaTexture;
	TextureRegion[] portaTextureRegions;
	
	/**
	 * Start positions for plant[i]: the left plant at x -23, partly beyond the left edge, the
	 * right plant at x 350, both at y 321.
	 */
	Image[] plant = new Image[2];
	float[] xPlant = { -23, 350 };
	float[] yPlant = { 321, 321 };
	
	Texture plantTexture;
	
	Image pulsante;
	Texture pulsanteTexture;
	/**
	 * Two frames cut side by side from pulsante.png: index 0 is shown before the click, index 1
	 * after it.
	 */
	TextureRegion[] pulsanteTextureRegions;

	Image[] porta = new Image[2];
	Image freccia;
	Texture frecciaTexture;
	
	public Scene3a() {
		super();
		init();
	}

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

		// Actor time is capped at 1/30 s per frame, while the tween manager above receives the raw
		// delta.
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
		batch.begin();
		stage.draw();
		batch.end();

		// Checked every frame, so BACK triggers nextLevel(this, -1) on each frame it is held.
		if (Gdx.input.isKeyPressed(Input.Keys.BACK))
			ScreenManager.getInstance().nextLevel(this, -1);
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

		// ################# BACKGROUND ###############
		backgroundTexture = new Texture(Gdx.files.internal(PRE + "bg.jpg"));
		background = new Image(backgroundTexture);
		background.setPosition(0, 800 - background.getHeight());
		stage.addActor(background);

		// ################# PORTA #################
		portaTexture = new Texture(Gdx.files.internal(PRE + "porta.jpg"));
		
		// Left and right halves of the door image; the same array later goes to Common's opening
		// and closing helpers.
		portaTextureRegions = TextureRegion.split(portaTexture, portaTexture.getWidth() / 2,
				portaTexture.getHeight())[0];
		
		for (int i = 0; i < porta.length; i++) {
			porta[i] = new Image(new TextureRegionDrawable(portaTextureRegions[i]));

			if (i == 0) {
				porta[i].setPosition(119, 327);
				porta[i].setOrigin(0, 0);
			} else {
				// Places the right leaf flush against the left one and pivots it on its
				// bottom-right corner, mirroring the left leaf.
				porta[i].setPosition(porta[i - 1].getX() + porta[i - 1].getWidth(), porta[i - 1].getY());
				porta[i].setOrigin(porta[1].getWidth(), 0);
			}
			stage.addActor(porta[i]);
		}
		
		// ################# PULSANTE ##################
		pulsanteTexture = new Texture(Gdx.files.internal(PRE + "pulsante.png"));
		pulsanteTextureRegions = TextureRegion.split(pulsanteTexture, pulsanteTexture.getWidth() / 2,
				pulsanteTexture.getHeight())[0];
		pulsante = new Image(new TextureRegionDrawable(pulsanteTextureRegions[0]));
		pulsante.setPosition(15, 436);
		pulsante.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Disabling touch makes the button one-shot, and the drawable swap shows its
				// second frame.
				pulsante.setTouchable(Touchable.disabled);
				pulsante.setDrawable(new TextureRegionDrawable(pulsanteTextureRegions[1]));
				// Taking the plants off the stage stops both their drawing and their drag
				// handling.
				plant[0].remove();
				plant[1].remove();
				SuoniSingleton.getInstance().playAperturaporta();
	
				// Both leaves tween together over 1.2 s; apriPorta runs once the timeline
				// completes.
				Timeline.createSequence().beginParallel()
					.push(Tween.to(porta[0], 3, 1.2f).target(0, 1).ease(Linear.INOUT))
					.push(Tween.to(porta[1], 3, 1.2f).target(0, 1).ease(Linear.INOUT))
				.end().setCallback(new TweenCallback() {

					@Override
					public void onEvent(int type, BaseTween<?> source) {
						apriPorta();						
					}
					
				}).start(manager);
			}
		});
		// Added before the plants, so the plants draw above the button and receive touches first
		// wherever they overlap it.
		stage.addActor(pulsante);	
		
		// ################# PLANT ###################
		plantTexture = new Texture(Gdx.files.internal(PRE + "plant.png"));
		
		for (int i = 0; i < plant.length; i++) {
			// Anonymous Image that draws plant.png from x and y only, so the origin set below,
			// scale and rotation do not change what is shown.
			plant[i] = new Image() {

				TextureRegion region = new TextureRegion(plantTexture);
				boolean fineDrag = false;

				{
					// An Image built without a drawable starts with zero size; sizing it from the
					// region gives it a hit area.
					this.setWidth(region.getRegionWidth());
					this.setHeight(region.getRegionHeight());

					this.addListener(new InputListener() {
						@Override
						public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
							// Returning true for pointer 0 is what makes scene2d send the later
							// drag events to this listener; other pointers are refused.
							return pointer == 0 && !fineDrag;
						}

						@Override
						public void touchDragged(InputEvent event, float x, float y, int pointer) {
							if (pointer == 0 && !fineDrag) {
								// Candidate left edge that centres the plant on the finger: with a
								// 100 px plant, a drag at x 300 gives 250 and moves it, while x
								// 560 gives 510, outside the -100 to 430 range, so it stays. Y
								// never changes.
								float stageX = event.getStageX() - getWidth() / 2f;
								
								if (stageX > -100 && stageX < 430) {
									setPosition(event.getStageX() - getWidth() / 2f, getY());
								}
							}
						}

						@Override
						public void touchUp(InputEvent event, float x, float y, int pointer, int arg4) {
							if (pointer == 0 && fineDrag) {
							}
						}

					});
				}

				@Override
				public void draw(Batch batch, float parentAlpha) {
					batch.draw(region, getX(), getY());
				}
			};
			
			plant[i].setPosition(xPlant[i], yPlant[i]);
			Common.centraOrigine(plant[i]);
			stage.addActor(plant[i]);
		}
		
		// ################# FRECCIA INIZIO ##################
		frecciaTexture = new Texture(Gdx.files.internal("data/freccia.png"));
		freccia = new Image(frecciaTexture);
		freccia.setPosition(201, 417);
		Common.centraOrigine(freccia);
				
		// Passes the same door regions and tween manager to Common's opening animation.
		Common.apriPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);
	}
	
	/**
	 * Shows the arrow at alpha 0, tweens type 5 to 1 over 2 s, wires its click, then loops type 3
	 * between (0.9, 0.9) and (1, 1) every 1.4 s forever.
	 */
	private void apriPorta() {
		stage.addActor(freccia);
		freccia.setColor(1, 1, 1, 0);
		Timeline.createSequence().beginSequence()
			.push(Tween.to(freccia, 5, 2f).target(1f).ease(Linear.INOUT))
		.end().
		setCallback(new TweenCallback() {
			@Override
			public void onEvent(int type, BaseTween<?> source) {
			}
		}).start(manager);
		
		freccia.addListener(new ClickListener() {
			@Override
			public void clicked (InputEvent event, float x, float y) {
				Common.chiudiPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);
				// Removing the listener keeps a second click from repeating the door close and
				// scene change.
				freccia.removeListener(this);
				SuoniSingleton.getInstance().playPassi();
				ScreenManager.getInstance().nextLevel(Scene3a.this, NUM_SCENA + 1);
			}
		});
		
		float freccia_y = freccia.getY();
		Timeline.createSequence().beginSequence()
			.push(Tween.to(freccia, 3, 0.7f).target(0.9f, 0.9f).ease(Linear.INOUT))
			.push(Tween.to(freccia, 3, 0.7f).target(1f, 1f).ease(Linear.INOUT))
		.end().repeat(Tween.INFINITY, 0).start(manager);
	}

	@Override
	public void dispose() {
		// Releases the parent's resources, then the textures, the stage and the batch created in
		// show.
		super.dispose();
		
		Common.dispose(portaTexture);
		Common.dispose(backgroundTexture);
		Common.dispose(frecciaTexture);
		Common.dispose(stage);
		Common.dispose(plantTexture);
		Common.dispose(pulsanteTexture);
		Common.dispose(batch);
	}

}
