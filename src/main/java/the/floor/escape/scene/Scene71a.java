/*
 * Runs the scene-71 puzzle screen: four columns of skull images over a background and a two-part
 * door, drawn on a 480×800 stretched stage. Each click on a visible skull in a column reveals the
 * next skull up in that column, and a column already showing six skulls drops back to one. After
 * every click checkFinito compares the visible counts with numeroRotazioni; when all four match,
 * the skulls tween away, the door halves tween, and apriPorta adds a pulsing arrow. Clicking the
 * arrow moves the game to scene 72. The tween manager inherited from GameScreen drives every
 * animation and is advanced in render.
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

import the.floor.escape.common.Common;
import the.floor.escape.common.SaccaSingleton;
import the.floor.escape.common.SuoniSingleton;

/**
 * Assets are created in show, not in the constructor, so show must run before render, which reads
 * camera and batch.
 */
public class Scene71a extends GameScreen
{
	/***
	 * Costanti
	 */
	int NUM_SCENA = 71;
	/**
	 * Evaluates to "data/scene71a/", the folder for this scene's background, door and skull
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

	Image background;
	Texture backgroundTexture;
	
	Image freccia;
	Texture frecciaTexture;
	
	Texture skullTexture;
	
	TextureRegion[] portaTextureRegions;
	
	

	/***
	 * Array di oggetti
	 */
	Image[] porta = new Image[2];
	/**
	 * Four columns of six skulls each; row 0 of every column is always shown and clickable.
	 */
	Image[][] colonne = new Image[4][6];
	/**
	 * Column x positions and the y of row 0; each higher row adds 52, so row 5 of column 0 sits at
	 * (9, 450).
	 */
	float[] xTeschi = { 9,131,253,375 };
	float[] yTeschi = { 190,190,190,190 };
	/**
	 * Target number of visible skulls per column: the puzzle is solved when columns show 2, 6, 4
	 * and 2 skulls.
	 */
	int[] numeroRotazioni = { 2,6,4,2 };
	/**
	 * Highest visible row per column, from 0 to 5; the visible count is this value plus one.
	 */
	int[] situazioneColonne = new int[4];

	
	/***
	 * Costruttore
	 */
	public Scene71a()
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

		// Caps the step at 1/30 s, so a slow frame never advances the actors by more than that.
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
		batch.begin();
		stage.draw();
		batch.end();

		// Back key hands control to ScreenManager with level -1.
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
		// Cuts the door image into two equal halves in a single row, so portatmp[0] holds the left
		// and right halves.
		TextureRegion[][] portatmp = TextureRegion.split(portaTexture,portaTexture.getWidth()/2, portaTexture.getHeight());
		portaTextureRegions = portatmp[0];
		for(int i=0;i<porta.length;i++)
		{
			porta[i] = new Image(new TextureRegionDrawable(portaTextureRegions[i]));
			if(i==0)
			{
				porta[i].setPosition(114, 316);
				// Scene2D scales and rotates an actor about its origin, so the left half uses its
				// bottom-left corner.
				porta[i].setOrigin(0, 0);
			}
			else
			{
				// Places the right half flush against the left half's right edge.
				porta[i].setPosition(porta[i-1].getX()+porta[i-1].getWidth(), porta[i-1].getY());
				// The right half's origin is its bottom-right corner, the outer edge of the door.
				porta[i].setOrigin(porta[1].getWidth(),0);
			}
			stage.addActor(porta[i]);
		}
		
		/*** Teschi */
		skullTexture = new Texture(Gdx.files.internal(PRE + "gomma.png"));
		for(int i=0;i<colonne.length;i++)
		{
			// Copied into finals so each click listener keeps its own column.
			final int colonna=i;
			situazioneColonne[i] = 0;
			for(int j=0;j<colonne[i].length;j++)
			{
				final int riga=j;
				colonne[i][j] = new Image(skullTexture);
				colonne[i][j].setPosition(xTeschi[i], yTeschi[i]+(j*52));
				// Rows above 0 start hidden and untouchable; gestisciTouchColonne reveals them one
				// at a time.
				if(j!=0)
				{
					colonne[i][j].setVisible(false);
					colonne[i][j].setTouchable(Touchable.disabled);
				}
				Common.centraOrigine(colonne[i][j]);
				stage.addActor(colonne[i][j]);
				colonne[i][j].addListener(new ClickListener()
				{
					@Override
					public void clicked(InputEvent event, float x, float y)
					{
						gestisciTouchColonne(colonna, riga);
					}
				});
			}
		}
		
		frecciaTexture = new Texture(Gdx.files.internal("data/frecciaN.png"));
		freccia = new Image(frecciaTexture);
		freccia.setPosition(143, 339);
		Common.centraOrigine(freccia);
		
		// Called after every actor is on the stage, with the same door regions the halves use.
		Common.apriPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);
		
	}
	
	/**
	 * Any visible skull in a column advances that column the same way, whichever row was clicked.
	 * For example, column 1 needs five clicks to reach state 5 (six skulls), and a sixth click
	 * resets it to one skull.
	 */
	void gestisciTouchColonne(final int colonna, final int riga)
	{
		SuoniSingleton.getInstance().playKnock();
		// At state 5 no higher row exists, so rows 1 to 5 are hidden again and row 0 stays.
		if(situazioneColonne[colonna]==5)
		{
			for(int r=1;r<colonne[colonna].length;r++)
			{
				colonne[colonna][r].setVisible(false);
				colonne[colonna][r].setTouchable(Touchable.disabled);
			}
			situazioneColonne[colonna]=0;
		}
		else
		{
			situazioneColonne[colonna]++;
			// State 2 shows row 2, for example, the third skull, at y 294.
			colonne[colonna][situazioneColonne[colonna]].setVisible(true);
			colonne[colonna][situazioneColonne[colonna]].setTouchable(Touchable.enabled);
		}
		
		checkFinito();
	}
	
	
	
	private void checkFinito()
	{
		// Clears the flag if any column's visible count differs from its target.
		boolean finito = true;
		for(int i=0;i<situazioneColonne.length;i++)
		{
			if(situazioneColonne[i]+1!=numeroRotazioni[i])
				finito=false;
		}
		if(finito)
		{
			/*** ANIMAZIONE CAMPANELLE */
			SuoniSingleton.getInstance().playCampanelle();
			// One parallel block of 24 tweens, one per skull, each running 2 s from the same
			// start.
			Timeline timeline = Timeline.createSequence().beginSequence().beginParallel();
			for(int i=0;i<colonne.length;i++)
			{
				for(int j=0;j<colonne[i].length;j++)
				{
					timeline.push(Tween.to(colonne[i][j], 5, 2).target(0).ease(Linear.INOUT));
					// Disables touch at once, so no further clicks can change the state during the
					// animation.
					colonne[i][j].setTouchable(Touchable.disabled);
				}
			}
			// Runs only after the skull tweens end: it plays the door sound, tweens both halves
			// for 1.2 s, then calls apriPorta.
			timeline.end().end().setCallback(new TweenCallback()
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
	
	
	/**
	 * Fades in the exit arrow, makes it lead to the next scene, and starts its endless pulse.
	 */
	private void apriPorta()
	{
		stage.addActor(freccia);
		// Alpha 0 so the following tween starts from an invisible arrow.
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
				// Removing the listener makes the exit run once, even if the arrow is clicked
				// again during the transition.
				freccia.removeListener(this);
				SuoniSingleton.getInstance().playPassi();
				ScreenManager.getInstance().nextLevel(Scene71a.this, NUM_SCENA + 1);
			}
		});
		freccia.getY();
		// Tweens toward 0.9, 0.9 and back to 1, 1 over 0.7 s each, repeating forever with no
		// delay: a 1.4 s cycle.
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
		Common.dispose(skullTexture);
		Common.dispose(batch);

	}
}
