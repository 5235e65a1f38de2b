/*
 * Runs the scene-72 puzzle screen: sixteen clickable pieces arranged in a U around a two-part
 * door, on a 480×800 stretched stage. Each piece starts in a random quarter-turn state and shows
 * one of three images from a sprite sheet. Each click advances the piece one quarter turn and then
 * checks all sixteen states, taken modulo 4, against soluzione. When every state matches, the
 * pieces tween away, the door halves tween, and apriPorta adds a pulsing arrow that leads to scene
 * 73. All animation runs on the tween manager inherited from GameScreen, which render advances.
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
import the.floor.escape.common.SaccaSingleton;
import the.floor.escape.common.SuoniSingleton;

public class Scene72a extends GameScreen
{
	/***
	 * Costanti
	 */
	int NUM_SCENA = 72;
	/**
	 * Evaluates to "data/scene72a/", the folder for this scene's background, door and piece
	 * images.
	 */
	String PRE = "data/scene" + NUM_SCENA + "a/";
	
	/***
	 * Stage
	 */
	OrthographicCamera camera;
	SpriteBatch batch;
	
	/***
	 * Texture
	 */
	Texture portaTexture;
	TextureRegion[] portaTextureRegions;

	Image background;
	Texture backgroundTexture;
	
	Image freccia;
	Texture frecciaTexture;
	
	
	Texture oggettiTexture;
	TextureRegion[] oggettiTextureRegions;
	

	/***
	 * Array di oggetti
	 */
	Image[] porta = new Image[2];
	Image[] ruota = new Image[16];
	/**
	 * Indices 0–5 rise up the left side at x 13, 6–9 cross the top at y 703, and 10–15 descend the
	 * right side at x 405.
	 */
	float[] xRouta = { 13,13,13,13,13,13,86,165,259,347,405,405,405,405,405,405 };
	float[] yRouta = { 323,392,460,528,593,655,703,703,703,703,655,593,528,460,392,323 };
	/**
	 * Required quarter-turn count modulo 4 for each piece, matched by index with ruota.
	 */
	int[] soluzione = { 0,0,0,0,0,0,0,0,1,1,2,1,1,2,1,1 };
	/**
	 * Click counts per piece, never wrapped; only their value modulo 4 is compared and used as the
	 * resting angle.
	 */
	int[] situazione = new int[16];
	/**
	 * Selects which third of the sprite sheet each piece shows, from 0 to 2.
	 */
	int[] tipoOggetto = { 0,1,2,0,1,2,0,1,0,1,2,0,1,2,0,1 };

	
	/***
	 * Costruttore
	 */
	public Scene72a()
	{
		init();
	}

	@Override
	public void init()
	{
		super.init();
	}

	@Override
	public void render(final float delta)
	{
		Gdx.gl.glClearColor(0, 0, 0, 1f);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		if (manager != null)
			manager.update(delta);
		camera.update();
		batch.setProjectionMatrix(camera.combined);

		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
		batch.begin();
		stage.draw();
		batch.end();

		if (Gdx.input.isKeyPressed(Input.Keys.BACK))
			ScreenManager.getInstance().nextLevel(this, -1);
	}

	@Override
	public void resize(final int width, final int height)
	{
	}

	@Override
	public void show()
	{
		/*** Camera */
		camera = new OrthographicCamera();
		camera.setToOrtho(false, 480, 800);
		stage = new Stage(new StretchViewport(480, 800));
		Gdx.input.setInputProcessor(stage);
		batch = new SpriteBatch();

		// sacca con inventario
		SaccaSingleton.getInstance().initSacca(stage, this, NUM_SCENA);

		/*** Background */
		backgroundTexture = new Texture(Gdx.files.internal(PRE + "bg.jpg"));
		background = new Image(backgroundTexture);
		background.setPosition(0, 800-background.getHeight());
		stage.addActor(background);
		
		/*** Porta */
		portaTexture = new Texture(Gdx.files.internal(PRE + "porta.jpg"));
		TextureRegion[][] portatmp = TextureRegion.split(portaTexture,portaTexture.getWidth()/2, portaTexture.getHeight());
		portaTextureRegions = portatmp[0];
		for(int i=0;i<porta.length;i++)
		{
			porta[i] = new Image(new TextureRegionDrawable(portaTextureRegions[i]));
			if(i==0)
			{
				porta[i].setPosition(114, 316);
				porta[i].setOrigin(0, 0);
			}
			else
			{
				porta[i].setPosition(porta[i-1].getX()+porta[i-1].getWidth(), porta[i-1].getY());
				porta[i].setOrigin(porta[1].getWidth(),0);
			}
			stage.addActor(porta[i]);
		}
		
		
		/*** Ruote */
		oggettiTexture = new Texture(Gdx.files.internal(PRE+"oggetti.png"));
		// Splits the sheet into three equal frames in a single row.
		TextureRegion[][] oggettiRegion = TextureRegion.split(oggettiTexture, oggettiTexture.getWidth()/3, oggettiTexture.getHeight());
		oggettiTextureRegions = oggettiRegion[0];
		for(int i=0;i<ruota.length;i++)
		{
			final int indice = i;
			ruota[i] = new Image(new TextureRegionDrawable(oggettiTextureRegions[tipoOggetto[i]]));
			ruota[i].setPosition(xRouta[i], yRouta[i]);
			Common.centraOrigine(ruota[i]);
			stage.addActor(ruota[i]);
			// A random start from 0 to 3 gives an initial angle of 0, 90, 180 or 270 degrees. The
			// check only runs inside the click handler, so a random start that already matches is
			// not detected until a click.
			situazione[i] = new Random().nextInt(4);
			ruota[i].setRotation((situazione[indice]*360)/4);
			ruota[i].addListener(new ClickListener()
			{
				@Override
				public void clicked(InputEvent event, float x,float y)
				{
					SuoniSingleton.getInstance().playRuota2();
					situazione[indice]++;
					// Integer arithmetic happens before the float conversion: state 5 gives 1800/4
					// = 450, one full turn past 90, so the tween keeps moving forward.
					float rotazione = (situazione[indice]*360)/4;
					Tween.to(ruota[indice], 4, 0.5f).target(rotazione).ease(Linear.INOUT).start(manager);
					boolean corretto=true;
					for(int j=0;j<situazione.length;j++)
					{
						// For example, piece 10 needs 2: starting from state 3, three clicks give
						// 4, 5, 6, and 6 % 4 = 2.
						if(situazione[j]%4!=soluzione[j])
							corretto=false;
					}
					if(corretto)
					{
						/*** ANIMAZIONE CAMPANELLE */
						SuoniSingleton.getInstance().playCampanelle();
						// 32 tweens run in parallel, two per piece, each lasting 2 s.
						Timeline timeline = Timeline.createSequence().beginParallel();
						for(int i=0;i<ruota.length;i++)
						{
							timeline.push(Tween.to(ruota[i], 3, 2).target(15,15).ease(Linear.INOUT));
							timeline.push(Tween.to(ruota[i], 5, 2).target(0).ease(Linear.INOUT));
							// Disables touch at once, so the solved state cannot be changed during
							// the animation.
							ruota[i].setTouchable(Touchable.disabled);
						}
						// After the piece tweens it plays the door sound, tweens both halves for
						// 1.2 s, then calls apriPorta.
						timeline.end().setCallback(new TweenCallback()
						{
							@Override
							public void onEvent(int type, BaseTween<?> source)
							{
								SuoniSingleton.getInstance().playAperturaporta();
								Timeline.createSequence()
								.beginParallel()
								.push(Tween.to(porta[0], 3, 1.2f).target(0,1).ease(Linear.INOUT))
								.push(Tween.to(porta[1], 3, 1.2f).target(0,1).ease(Linear.INOUT))
								.end()
								.setCallback(new TweenCallback()
								{
									@Override
									public void onEvent(int type,BaseTween<?> source)
									{
										apriPorta();
									}
								}).start(manager);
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
		
		// Called once all actors are on the stage, with the same door regions.
		Common.apriPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);
		
	}
	
	
	/**
	 * Fades in the exit arrow, makes it go to scene 73 on click, and starts its endless pulse.
	 */
	private void apriPorta()
	{
		stage.addActor(freccia);
		freccia.setColor(1, 1, 1, 0);
		Timeline.createSequence().beginSequence()
		.push(Tween.to(freccia, 5, 2).target(1).ease(Linear.INOUT))
		.end().setCallback(new TweenCallback()
		{
			@Override
			public void onEvent(int type, BaseTween<?> source)
			{
				
			}
		}).start(manager);
		freccia.addListener(new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				Common.chiudiPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);
				// Removing the listener lets the exit run only once.
				freccia.removeListener(this);
				SuoniSingleton.getInstance().playPassi();
				ScreenManager.getInstance().nextLevel(Scene72a.this, NUM_SCENA + 1);
			}
		});
		freccia.getY();
		// Repeats a 1.4 s cycle forever, with no delay: 0.7 s toward 0.9, 0.9, then 0.7 s back to
		// 1, 1.
		Timeline.createSequence().beginSequence()
		.push(Tween.to(freccia, 3, 0.7f).target(0.9f, 0.9f).ease(Linear.INOUT))
		.push(Tween.to(freccia, 3, 0.7f).target(1f, 1f).ease(Linear.INOUT))
		.end()
		.repeat(Tween.INFINITY, 0)
		.start(manager);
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
		// Frees the stage, the batch and every texture that show created.
		super.dispose();
		Common.dispose(portaTexture);
		Common.dispose(backgroundTexture);
		Common.dispose(frecciaTexture);
		Common.dispose(stage);
		Common.dispose(oggettiTexture);
		Common.dispose(batch);

	}
}
