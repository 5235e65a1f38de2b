/*
 * Runs a drag-and-drop puzzle in which eight animated pieces start in a row and each must be
 * dropped on its own target spot. Solving it tweens the two door halves and reveals an arrow that
 * leads to the next scene. show builds the stage, door halves, pieces and arrow, then starts the
 * opening door sequence, and render advances the tween manager and the stage each frame. Each drop
 * goes through checkOK, which snaps the piece to a free spot or sends it back, records the result
 * in statoOggetti and calls checkFinito.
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

public class Scene87a extends GameScreen
{
	int NUM_SCENA=87;
	String PRE="data/scene"+NUM_SCENA+"a/";
	
	Image background;
	Texture backgroundTexture;
	
	Image [] porta=new Image[2];
	Texture portaTexture;
	TextureRegion[] portaTextureRegions;
	
	SpriteBatch batch;
	OrthographicCamera camera;
	
	Image freccia;
	Texture frecciaTexture;
	
	/**
	 * Start positions of the eight pieces, indexed like oggetti; a failed drop tweens the piece
	 * back here.
	 */
	float [] xIniziale={4,129,254,379,66,191,316,425};
	float [] yIniziale={228,228,228,228,180,180,180,176};

	/**
	 * Target spots: piece i counts as solved only on spot i, because soluzione is the identity
	 * order.
	 */
	float [] xFinale={0,0,0,390,390,390,0,390};
	float [] yFinale={516,423,604,423,516,604,332,332};

	/**
	 * Snap tolerance in units, checked strictly on both axes: a piece dropped at (12, 530) lies
	 * within 20 of spot 0 at (0, 516) and snaps there.
	 */
	int delta=20;
	Image []oggetti=new Image[8];
	/**
	 * Spot index each piece occupies, or -1 when unplaced; checkOK writes it and checkFinito
	 * compares it with soluzione.
	 */
	int []statoOggetti=new int[8];
	Texture oggettiTexture;
	TextureRegion[] oggettiTextureRegions;

	int []soluzione={0,1,2,3,4,5,6,7};
	
	public Scene87a()
	{
		init();
	}
	
	@Override
	public void init()
	{
		super.init();
		
	}

	@Override
	public void render (float delta)
	{
		Gdx. gl. glClearColor (0, 0, 0, 1);
		Gdx. gl. glClear (GL20.GL_COLOR_BUFFER_BIT);

		// Every Timeline started on manager in this class advances from this call.
		if(manager != null) manager.update(delta);
		
		camera. update ();
		batch. setProjectionMatrix (camera. combined);
		
		// Caps the stage step at 1/30 s so a long frame does not push actor actions far ahead.
		stage. act (Math. min (Gdx. graphics. getDeltaTime (), 1/30f));
		batch.begin();
		stage. draw ();
		batch.end();
		
		// The back key hands control to ScreenManager with -1 in place of a scene number.
		if (Gdx.input.isKeyPressed(Input.Keys.BACK)) ScreenManager.getInstance().nextLevel(this, -1);
		
	}

	@Override
	public void resize (int width, int height)
	{
	}

	@Override
	public void show ()
	{
		camera = new OrthographicCamera ();
		// Fixed 480x800 world; all positions in this class are in these units, stretched to the
		// real screen.
		camera. setToOrtho (false , 480, 800);
		
		stage = new Stage(new StretchViewport(480, 800));
		Gdx.input.setInputProcessor(stage);

		batch = new SpriteBatch ();
		
		SaccaSingleton.getInstance().initSacca(stage,this, NUM_SCENA);
		
		backgroundTexture= new Texture(Gdx.files.internal(PRE+"bg.jpg"));
		background=new Image(backgroundTexture);
		// Aligns the background's top edge with the top of the 800-unit world.
		background.setPosition(0f, 800-background.getHeight());
		stage.addActor(background);

		portaTexture= new Texture(Gdx.files.internal(PRE+"porta.jpg"));
		// Splits the door image into equal left and right halves, taking its single row.
		portaTextureRegions = TextureRegion.split(portaTexture, portaTexture.getWidth() / 2, portaTexture.getHeight())[0];

		for(int i=0;i<porta.length;i++)
		{
			porta[i]=new Image(new TextureRegionDrawable(portaTextureRegions[i]));
			if(i==0) 
			{
				porta[i].setPosition(110,320);
				// The left half pivots on its bottom-left corner.
				porta[i].setOrigin(0, 0);
			}
			else 
			{
				porta[i].setPosition(porta[i-1].getX()+porta[i-1].getWidth(),porta[i-1].getY());
				// The right half sits flush against the left one and pivots on its bottom-right
				// corner, so both halves transform about their outer edges.
				porta[i].setOrigin(porta[1].getWidth(), 0);
			}
			stage.addActor(porta[i]);
		}
		
		oggettiTexture=new Texture(Gdx.files.internal(PRE+"simon.png"));
		// Cuts the sprite sheet into eight equal-width frames, one per piece, in the same order as
		// oggetti.
		oggettiTextureRegions = TextureRegion.split(oggettiTexture, oggettiTexture.getWidth() / 8, oggettiTexture.getHeight())[0];
		
		for(int i=0;i<oggetti.length;i++)
		{
			// Final copy of the loop index for the listener, so each piece reports its own index
			// to checkOK.
			final int indice=i;
			oggetti[i]=new Image(new TextureRegionDrawable(oggettiTextureRegions[i]))
			{
				{
					addListener(new InputListener()
					{
						@Override
						public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) 
						{
							// Only the first pointer claims the touch; returning true makes
							// scene2d send this piece the later drag and up events.
							if (pointer != 0) return false;
							return true;
						}
	
						@Override
						public void touchDragged (InputEvent event, float x, float y, int pointer)
						{
							if (pointer != 0) return;

							// Centres the piece on the touch point in stage coordinates, whatever
							// part of the piece was grabbed.
							float cx = event.getStageX() - getWidth() / 2;
							float cy = event.getStageY() - getHeight() / 2;
							setPosition(cx, cy);
						}
	
						@Override
						public void touchUp (InputEvent event, float x, float y, int pointer, int button)
						{
							if (pointer != 0) return;
							checkOK(indice);
						}
					});
				}
			};
			Common.centraOrigine(oggetti[i]);
			// Endless tween on accessor type 4 toward 360 over one second, repeated with no delay
			// for the life of the scene.
			Timeline.createSequence()
				.beginSequence()
				.push(Tween.to(oggetti[i], 4, 1).target(360).ease(Linear.INOUT))
				.end()
				.repeat(-1,0.0f)
				.start(manager);
			
			oggetti[i].setPosition(xIniziale[i], yIniziale[i]);
			// Every piece starts unplaced.
			statoOggetti[i]=-1;
			stage.addActor(oggetti[i]);
			
		}
		
		frecciaTexture = new Texture(Gdx.files.internal("data/frecciaN.png"));
		freccia = new Image(frecciaTexture);
		// The arrow is built here but added to the stage only by apriPorta.
		freccia.setPosition(142,364);
		Common.centraOrigine(freccia);

		// Starts the shared opening-door sequence once every actor is in place.
		Common.apriPortaInizale(stage,manager,NUM_SCENA,portaTextureRegions);

	}

	/**
	 * Tests the dropped piece against each spot; on a free spot within delta it snaps there and
	 * records it, otherwise it plays the error sound, tweens back to its start and is marked -1,
	 * and checkFinito runs in both cases.
	 */
	private void checkOK(final int indice) 
	{
		boolean ritorno=true;
		for(int i=0;i<oggetti.length;i++)
		{
			if((oggetti[indice].getX()>xFinale[i]-delta)&&(oggetti[indice].getX()<xFinale[i]+delta)&&(oggetti[indice].getY()>yFinale[i]-delta)&&(oggetti[indice].getY()<yFinale[i]+delta))
			{
				boolean occupato=false;
				// A spot is taken if any piece's state names it.
				for(int j=0;j<statoOggetti.length;j++)
				{
					if(statoOggetti[j]==i)
					{
						occupato=true;
					}
				}
				if(!occupato)
				{
					SuoniSingleton.getInstance().playAggancio();
					statoOggetti[indice]=i;
					oggetti[indice].setPosition(xFinale[i], yFinale[i]);
					ritorno=false;
				}
			}
		}
		
		// Reached when no spot matched, or when every matching spot was already taken.
		if(ritorno)
		{
			SuoniSingleton.getInstance().playErrore();
			// Type-1 tween toward the piece's start coordinates over one second.
			Timeline.createSequence()
					.beginSequence()
					.push(Tween.to(oggetti[indice], 1, 1).target(xIniziale[indice], yIniziale[indice]).ease(Linear.INOUT))
					.end()
					.start(manager);
			// Frees whatever spot this piece held, so other pieces can use it.
			statoOggetti[indice]=-1;
		}
		
		checkFinito();
	}

	/**
	 * Solved only when every piece's state equals its own index, so a single -1 or a swapped pair
	 * keeps the puzzle open.
	 */
	private void checkFinito() 
	{
		boolean finito=true;
		for(int i=0;i<soluzione.length;i++)
		{
			if(soluzione[i]!=statoOggetti[i]) finito=false;
		}
		if(finito)
		{
			// Locks the pieces so the solved board cannot change while the door animates.
			for(int i=0;i<oggetti.length;i++) oggetti[i].setTouchable(Touchable.disabled);
			SuoniSingleton.getInstance().playAperturaporta();
			// Both door halves tween together for 1.2 s, and apriPorta runs from the callback once
			// they complete.
			Timeline.createSequence()
				.beginParallel()
				.push(Tween.to(porta[0], 3, 1.2f).target(0.0f,1).ease(Linear.INOUT))
				.push(Tween.to(porta[1], 3, 1.2f).target(0.0f,1).ease(Linear.INOUT))
				.end()
				.setCallback(new TweenCallback() 
				{
					@Override
					public void onEvent(int type, BaseTween<?> source) 
					{
						apriPorta();
					}
				})
				.start(manager);

		}
	}

	private void apriPorta()
	{
		// Added only now so it cannot be tapped before the door opens; alpha 0 makes it start
		// invisible ahead of the type-5 tween to 1.0 over two seconds.
		stage.addActor(freccia);
		freccia.setColor(1,1,1,0);
		Timeline.createSequence()
					.beginSequence()
					.push(Tween.to(freccia, 5, 2.0f).target(1.0f).ease(Linear.INOUT))
					.end()
					.setCallback(new TweenCallback()
					{
						@Override
						public void onEvent(int type, BaseTween<?> source)
						{	
						}
					})
					.start(manager);
		
		freccia.addListener(new ClickListener() 
			{
				@Override
				public void clicked (InputEvent event, float x, float y) 
				{
					Common.chiudiPortaInizale(stage, manager, NUM_SCENA,portaTextureRegions);
					// Removing the listener stops a second tap from starting another transition.
					freccia.removeListener(this);
					SuoniSingleton.getInstance().playPassi();
					// Moves on to scene number NUM_SCENA+1.
					ScreenManager.getInstance().nextLevel(Scene87a.this,NUM_SCENA+1);
				} 
			});

		freccia.getY();
		// Endless two-step type-3 tween, to 0.9 and back to 1.0, 0.7 s per step.
		Timeline.createSequence()
			.beginSequence()
			.push(Tween.to(freccia, 3, 0.7f).target(0.9f,0.9f).ease(Linear.INOUT))
			.push(Tween.to(freccia, 3, 0.7f).target(1.0f,1.0f).ease(Linear.INOUT))
			.end()
			.repeat(-1,0.0f)
			.start(manager);
		
	}

	@Override
	public void hide ()
	{
	}

	@Override
	public void pause ()
	{
	}

	@Override
	public void resume ()
	{
	}

	@Override
	public void dispose ()
	{
		// Frees this scene's textures, stage and batch after the superclass cleanup.
		super.dispose();
		
		Common.dispose(portaTexture);
		Common.dispose(backgroundTexture);

		Common.dispose(frecciaTexture);
		Common.dispose(stage);
		Common.dispose(oggettiTexture);
		Common.dispose(batch);
	}
}
