/*
 * Scene 20 puzzle: eight tiles, each cycling through four frames on click, plus a panel over the
 * door that can only be dragged sideways. When every tile frame matches soluzione, checkOK runs
 * one parallel animation on all tiles and the panel. After that animation, the tiles and panel are
 * removed and the door halves open. apriPorta then shows the arrow leading to scene 21. show()
 * must run before render(), and all tweens go through the inherited manager.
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

public class Scene20a extends GameScreen
{
	OrthographicCamera	camera;
	SpriteBatch			batch;

	/**
	 * Drives the asset folder "data/scene20a/", the inventory initialisation and the next level,
	 * 21.
	 */
	int					NUM_SCENA	= 20;
	String				PRE			= "data/scene" + NUM_SCENA + "a/";

	Texture				backgroundTexture;
	Image				background;

	Image				porta[]		= new Image[2];
	Texture				portaTexture;
	TextureRegion		portaTextureRegions[];

	Image[]				quadro		= new Image[8];
	Texture				quadroTexture;
	TextureRegion[]		quadroTextureRegions;
	/**
	 * Two columns at x = 11 and x = 390. Indices 0–3 and 4–7 each run top to bottom through y =
	 * 608, 520, 433, 345.
	 */
	float[]             xQuadro     = new float[]{11, 11, 11, 11, 390, 390, 390 ,390};
	float[]             yQuadro     = new float[]{608, 520, 433, 345, 608, 520, 433 ,345};


	Texture				frecciaTexture;
	Image				freccia;

	Image				portaSup;
	Texture				portaSupTexture;

	/**
	 * statoQuadro[i] is the frame index, 0–3, that quadro[i] shows. soluzione gives the target
	 * frames: 3,2,1,0 down the left column and 0,1,2,3 down the right.
	 */
	int					statoQuadro[] = new int[8];
	int[]				soluzione	= new int[] {3, 2, 1, 0, 0, 1, 2, 3};


	public Scene20a()
	{
		init();
	}

	@Override
	public void init()
	{
		super.init();
	}

	@Override
	public void render(float delta)
	{
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		if (manager != null)
			manager.update(delta);
		camera.update();

		batch.setProjectionMatrix(camera.combined);
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
		batch.begin();
		stage.draw();
		batch.end();
		if (Gdx.input.isKeyPressed(Keys.BACK))
			ScreenManager.getInstance().nextLevel(this, -1);
	}

	@Override
	public void resize(int width, int height)
	{
	}

	@Override
	public void show()
	{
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

		portaTexture = new Texture(Gdx.files.internal(PRE + "porta2.jpg"));
		// One row of two equal columns: index 0 is the left door half and index 1 is the right.
		portaTextureRegions = TextureRegion.split(portaTexture, portaTexture.getWidth() / 2, portaTexture.getHeight())[0];
		for (int i = 0; i < porta.length; i++)
		{
			porta[i] = new Image(new TextureRegionDrawable(portaTextureRegions[i]));
			if (i == 0)
			{
				porta[i].setPosition(119, 327);
				porta[i].setOrigin(0, 0);
			}
			else
			{
				porta[i].setPosition(porta[i - 1].getX() + porta[i - 1].getWidth(), porta[i - 1].getY());
				porta[i].setOrigin(porta[1].getWidth(), 0);
			}
			stage.addActor(porta[i]);
		}

		
		quadroTexture = new Texture(Gdx.files.internal(PRE + "pulsante.png"));
		// Four equal frames side by side. Every tile starts on frame 0 to match the statoQuadro
		// reset below.
		quadroTextureRegions = TextureRegion.split(quadroTexture, quadroTexture.getWidth() / 4, quadroTexture.getHeight())[0];
		for (int i = 0; i < quadro.length; i++){
			// A final copy of i is needed so each anonymous listener captures its own tile index.
			final int indice = i;
			statoQuadro[i] = 0;
			quadro[i] = new Image(new TextureRegionDrawable(quadroTextureRegions[0]));
			quadro[i].setPosition(xQuadro[i], yQuadro[i]);
			Common.centraOrigine(quadro[i]);
			stage.addActor(quadro[i]);
			quadro[i].addListener(new ClickListener()
			{
				public void clicked(InputEvent event, float x, float y)
				{
					SuoniSingleton.getInstance().playClick2();
					// Wraps 0→1→2→3→0. A tile at frame 3 returns to 0, so reaching 3 from 0 takes
					// three clicks.
					statoQuadro[indice] = (statoQuadro[indice] + 1) % 4;
					quadro[indice].setDrawable(new TextureRegionDrawable(quadroTextureRegions[statoQuadro[indice]]));
					// Checked after every click, so the puzzle completes on the click that sets
					// the last matching frame.
					checkOK();					
				}
			});
		}
		
		
		portaSupTexture = new Texture(Gdx.files.internal(PRE + "porta1.jpg"));
		// Anonymous Image with no drawable. Its size is taken from the region so that hit-testing
		// covers the whole panel.
		portaSup = new Image()
		{
			boolean		fineDrag    = false;
			TextureRegion	region      = new TextureRegion(portaSupTexture);
			{
				setWidth(region.getRegionWidth());
				setHeight(region.getRegionHeight());
				addListener(new InputListener()
				{
					public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
					{
						// Accepts only the first pointer while fineDrag is false. Returning true
						// is what lets this actor receive the drag and up events.
						return pointer == 0 && !fineDrag;
					}

					public void touchDragged(InputEvent event, float x, float y, int pointer)
					{

						if (pointer != 0 || fineDrag) return;
						// x1 is the panel's left edge if centred under the finger, and the move is
						// allowed only for 0 < x1 < 242. For example, with a 238-wide panel, a
						// finger at stage x = 200 gives x1 = 81, which is accepted.
						float x1  = event.getStageX() - getWidth() / 2;
						if(x1 > 0 && x1 < 480 - 238){
							// Only x changes, so the panel slides horizontally at its original
							// height.
							setPosition(event.getStageX() - getWidth() / 2, getY());														
						}	
					}
					public void touchUp(InputEvent event, float x, float y, int pointer, int button)
					{
						if (pointer != 0 || !fineDrag) return;
						
					}
				});

			}

			public void draw(Batch batch, float parentAlpha)
			{
				// Draws the region at its natural size using only the actor's position.
				batch.draw(region, getX(), getY());
			}
		};
		// Placed one unit above the door halves' y of 327.
		portaSup.setPosition(119, 328);
		Common.centraOrigine(portaSup);
		stage.addActor(portaSup);


		frecciaTexture = new Texture(Gdx.files.internal("data/freccia.png"));
		freccia = new Image(frecciaTexture);
		freccia.setPosition(201, 417);
		Common.centraOrigine(freccia);

		Common.apriPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);

	}

	/**
	 * Compares all eight positions with no early exit, so any single mismatch leaves finito false.
	 */
	private void checkOK(){
		boolean finito = true;
		for (int i = 0; i < soluzione.length; i++)
		{
			if(soluzione[i] != statoQuadro[i])
				finito = false;
		}
		if(finito){
			// The panel cannot be dragged once the puzzle is solved.
			portaSup.setTouchable(Touchable.disabled);
			SuoniSingleton.getInstance().playCampanelle();

			// One parallel group gets two 2 s tweens per tile (type 3 to (15, 15) and type 5 to 0)
			// plus the panel's type 5 tween. The callback waits for all of them.
			Timeline t = Timeline.createSequence().beginSequence().beginParallel();

			for (int i = 0; i < quadro.length; i++)
			{
				t.push(Tween.to(quadro[i], 3, 2f).target(15, 15).ease(Linear.INOUT));
				t.push(Tween.to(quadro[i], 5, 2f).target(0).ease(Linear.INOUT));
				// Tiles stop taking clicks, so their state cannot change and checkOK cannot fire
				// again mid-animation.
				quadro[i].setTouchable(Touchable.disabled);
			}
			
			t.push(Tween.to(portaSup, 5, 2f).target(0).ease(Linear.INOUT));
						
			t.end().setCallback(new TweenCallback()
			{
				@Override
				public void onEvent(int type, BaseTween<?> source)
				{
					for (int i = 0; i < quadro.length; i++)
					{
						// Actors are removed only after the group ends, so they remain visible
						// while animating.
						quadro[i].remove();
					}
					portaSup.remove();
					SuoniSingleton.getInstance().playAperturaporta();
					// Opens the two door halves exactly as scene 1 does, then calls apriPorta when
					// both finish.
					Timeline.createSequence().beginParallel().push(Tween.to(porta[0], 3, 1.2f).target(0, 1).ease(Linear.INOUT)).push(Tween.to(porta[1], 3, 1.2f).target(0, 1).ease(Linear.INOUT)).end().setCallback(new TweenCallback()
																																																																		{
																																																																			@Override
																																																																			public void onEvent(int type, BaseTween<?> source)
																																																																			{
																																																																				apriPorta();
																																																																			}
																																																																		}).start(manager);
				}
			}).start(manager);
			
		}
	}

	/**
	 * Adds the arrow at alpha 0, tweens type 5 toward 1 over 2 s, attaches the exit listener and
	 * starts an endless pulse.
	 */
	private void apriPorta()
	{
		stage.addActor(freccia);
		freccia.setColor(1, 1, 1, 0);
		Timeline.createSequence().beginSequence().push(Tween.to(freccia, 5, 2f).target(1).ease(Linear.INOUT)).end().setCallback(new TweenCallback()
		{
			@Override
			public void onEvent(int type, BaseTween<?> source)
			{
			}
		}).start(manager);

		freccia.addListener(new ClickListener()
		{
			public void clicked(InputEvent event, float x, float y)
			{
				Common.chiudiPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);
				// Self-removal stops repeated taps from requesting scene 21 more than once.
				freccia.removeListener(this);
				SuoniSingleton.getInstance().playPassi();
				ScreenManager.getInstance().nextLevel(Scene20a.this, NUM_SCENA + 1);
			}
		});

		float y = freccia.getY();
		// Repeats forever, alternating type 3 targets 0.9 and 1.0, at 0.7 s each.
		Timeline.createSequence().beginSequence().push(Tween.to(freccia, 3, 0.7f).target(0.9f, 0.9f).ease(Linear.INOUT)).push(Tween.to(freccia, 3, 0.7f).target(1f, 1f).ease(Linear.INOUT)).end().repeat(-1, 0).start(manager);	}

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
		// Also frees the panel and tile textures that are specific to this scene.
		super.dispose();
		Common.dispose(portaTexture);
		Common.dispose(backgroundTexture);
		Common.dispose(frecciaTexture);
		Common.dispose(stage);
		Common.dispose(portaSupTexture);
		Common.dispose(quadroTexture);
		Common.dispose(batch);
	}

}
