/*
 * Scene 1 of the floor sequence, shown inside a 480x800 virtual screen. Clicking the button starts
 * parallel tweens on the two door halves; when they finish, apriPorta shows an arrow whose click
 * closes the door and asks ScreenManager for scene 2. show() creates the camera, batch and stage
 * that render() uses, so it must run first. All tweens are started on the inherited manager, which
 * render() advances every frame.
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

public class Scene1a extends GameScreen
{
	OrthographicCamera	camera;
	SpriteBatch			batch;

	/**
	 * Scene number used three ways: to build the asset folder in PRE, to initialise the inventory
	 * for this scene, and to request the next level as NUM_SCENA + 1 (here 2).
	 */
	int					NUM_SCENA	= 1;
	/**
	 * Built at field initialisation from NUM_SCENA, giving "data/scene1a/".
	 */
	String				PRE			= "data/scene" + NUM_SCENA + "a/";

	Texture				backgroundTexture;
	Image				background;

	Image				porta[]		= new Image[2];
	Texture				portaTexture;
	/**
	 * Left and right halves of the door texture. They are also passed to the shared door-opening
	 * and door-closing helpers in Common.
	 */
	TextureRegion		portaTextureRegions[];

	Image				pulsante;
	Texture				pulsanteTexture;

	Texture				frecciaTexture;
	Image				freccia;

	public Scene1a()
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
		// The tween manager is advanced before stage.act and draw, so values set by tweens this
		// frame are drawn in the same frame.
		if (manager != null)
			manager.update(delta);
		camera.update();

		batch.setProjectionMatrix(camera.combined);
		// The actor step is capped at 1/30 s: after a 0.1 s stall, actors advance by only about
		// 0.033 s.
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
		batch.begin();
		stage.draw();
		batch.end();
		// Polled every frame, so the back request repeats for as long as the key is held.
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
		// Camera and viewport share the same 480x800 space, and every position in show() is in
		// these units.
		camera.setToOrtho(false, 480, 800);
		stage = new Stage(new StretchViewport(480, 800));
		Gdx.input.setInputProcessor(stage);

		batch = new SpriteBatch();

		SaccaSingleton.getInstance().initSacca(stage, this, NUM_SCENA);

		backgroundTexture = new Texture(Gdx.files.internal(PRE + "bg.jpg"));
		background = new Image(backgroundTexture);
		// Aligns the image's top edge with the top of the 800-unit screen. For example, a 700-tall
		// image is placed at y = 100.
		background.setPosition(0, 800 - background.getHeight());
		stage.addActor(background);

		portaTexture = new Texture(Gdx.files.internal(PRE + "porta.jpg"));
		// Splits the texture into one row of two equal columns, and [0] takes that row. Index 0 is
		// the left half and index 1 is the right half.
		portaTextureRegions = TextureRegion.split(portaTexture, portaTexture.getWidth() / 2, portaTexture.getHeight())[0];
		for (int i = 0; i < porta.length; i++)
		{
			porta[i] = new Image(new TextureRegionDrawable(portaTextureRegions[i]));
			if (i == 0)
			{
				porta[i].setPosition(119, 327);
				// Left half pivots on its bottom-left corner, so scale tweens shrink it toward the
				// door's left edge.
				porta[i].setOrigin(0, 0);
			}
			else
			{
				// Right half sits flush against the left half's right edge at the same height, and
				// its origin is set on its right side.
				porta[i].setPosition(porta[i - 1].getX() + porta[i - 1].getWidth(), porta[i - 1].getY());
				porta[i].setOrigin(porta[1].getWidth(), 0);
			}
			stage.addActor(porta[i]);
		}

		pulsanteTexture = new Texture(Gdx.files.internal(PRE + "pulsante.png"));
		pulsante = new Image(pulsanteTexture);
		pulsante.setPosition(29, 467);
		Common.centraOrigine(pulsante);
		stage.addActor(pulsante);
		pulsante.addListener(new ClickListener()
		{
			public void clicked(InputEvent event, float x, float y)
			{
				// Disabled first, so a second tap cannot replay the sound or restart the door
				// tweens.
				pulsante.setTouchable(Touchable.disabled);
				SuoniSingleton.getInstance().playAperturaporta();

				// Tween type 5 on the button toward 0 over 0.5 s.
				Timeline.createSequence().beginSequence().push(Tween.to(pulsante, 5, 0.5f).target(0).ease(Linear.INOUT)).end().start(manager);

				// Both halves tween type 3 to (0, 1) together for 1.2 s. The callback runs once
				// the parallel group ends, which is what makes the arrow appear.
				Timeline.createSequence().beginParallel().push(Tween.to(porta[0], 3, 1.2f).target(0, 1).ease(Linear.INOUT)).push(Tween.to(porta[1], 3, 1.2f).target(0, 1).ease(Linear.INOUT)).end().setCallback(new TweenCallback()
																																																																	{
																																																																		@Override
																																																																		public void onEvent(int type, BaseTween<?> source)
																																																																		{
																																																																			apriPorta();
																																																																		}
																																																																	}).start(manager);
			}
		});

		// The arrow is created here but only added to the stage in apriPorta, so it cannot be
		// tapped before the door opens.
		frecciaTexture = new Texture(Gdx.files.internal("data/freccia.png"));
		freccia = new Image(frecciaTexture);
		freccia.setPosition(201, 417);
		Common.centraOrigine(freccia);

		// Called after all door actors and the manager exist, passing the same regions the door
		// images use.
		Common.apriPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);
	}

	/**
	 * Adds the arrow with alpha 0, then tweens type 5 toward 1 over 2 s. It also attaches the
	 * listener that leaves the scene.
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
				// The listener removes itself, so repeated taps during the transition do not
				// request the next level again.
				freccia.removeListener(this);
				SuoniSingleton.getInstance().playPassi();
				ScreenManager.getInstance().nextLevel(Scene1a.this, NUM_SCENA + 1);
			}
		});

		float y = freccia.getY();
		// Infinite repeat (-1, no delay) of type 3 targets 0.9 then 1.0. Each cycle lasts 1.4 s
		// and runs until the manager stops updating.
		Timeline.createSequence().beginSequence().push(Tween.to(freccia, 3, 0.7f).target(0.9f, 0.9f).ease(Linear.INOUT)).push(Tween.to(freccia, 3, 0.7f).target(1f, 1f).ease(Linear.INOUT)).end().repeat(-1, 0).start(manager);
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
		// Releases each texture, the stage and the batch created in show().
		super.dispose();
		Common.dispose(portaTexture);
		Common.dispose(backgroundTexture);
		Common.dispose(frecciaTexture);
		Common.dispose(stage);
		Common.dispose(pulsanteTexture);
		Common.dispose(batch);
	}

}
