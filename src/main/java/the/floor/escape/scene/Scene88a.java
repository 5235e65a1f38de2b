/*
 * Runs a tapping puzzle made of six columns of stacked coloured images. Each tap shows one more
 * image in a column, and after the sixth the column wraps back to one; the puzzle is solved when
 * every column shows its required count. show builds the stage, door halves, columns, two tilt
 * indicator images and the arrow, then starts the opening door sequence. render advances tweens
 * and the stage, and uses decodificaMovimento to show one indicator or neither. Taps go through
 * gestisciTouchColonne into situazioneColonne and checkFinito; a solved state tweens all column
 * images, then the door halves, then calls apriPorta.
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

public class Scene88a extends GameScreen
{
	int NUM_SCENA=88;
	String PRE="data/scene"+NUM_SCENA+"a/";
	
	Image background;
	Texture backgroundTexture;
	Image sinistra;
	Texture sinistraTexture;
	Image destra;
	Texture destraTexture;
	
	Image [] porta=new Image[2];
	Texture portaTexture;
	TextureRegion[] portaTextureRegions;
	
	SpriteBatch batch;
	OrthographicCamera camera;
	/**
	 * Six columns of six images each; image j of a column sits 22 units above image j-1, and only
	 * image 0 is shown at the start.
	 */
	Image []colonne[]=new Image[6][6];
	/**
	 * Base x and y of each column, indexed by column.
	 */
	float []xTeschi={-13,57,126,260,334,402};
	float []yTeschi={190,190,190,190,190,190};
	/**
	 * Required visible count per column; every value lies in 1 to 6, the range a column cycles
	 * through.
	 */
	int []numeroRotazioni={4,3,2,5,4,6};
	/**
	 * Index of the topmost visible image per column, 0 to 5, so the visible count is this value
	 * plus one.
	 */
	int[]situazioneColonne=new int[6];
	
	Texture [] coloriTexture=new Texture[3];
	String [] coloriNames={"rosso","blu","giallo"};
	
		/**
		 * Maps each column to an index in coloriTexture, so columns 0 and 5, 1 and 4, and 2 and 3
		 * share a texture.
		 */
		int [] corrispondenzaColori={0,1,2,2,1,0};
	
	Image freccia;
	Texture frecciaTexture;

	//movimenti rilevati dall'accelerometro
	int SINISTRA=0,CENTRO=1,DESTRA=2,NIENTE=5,BASSO=4;
	/**
	 * Tolerance passed to Common.inRange for both accelerometer axes in decodificaMovimento.
	 */
	float tolleranza=3.0f;
	/**
	 * Read only in render to choose an indicator image; it never touches the puzzle state.
	 */
	int movimentoCorrente=NIENTE;

	public Scene88a()
	{
		init();
	}
	
	@Override
	public void init()
	{
		// Resets the reading before the superclass init runs.
		movimentoCorrente=NIENTE;
		super.init();
		
	}

	@Override
	public void render (float delta)
	{
		Gdx. gl. glClearColor (0, 0, 0, 1);
		Gdx. gl. glClear (GL20.GL_COLOR_BUFFER_BIT);
		
		if(manager != null) manager.update(delta);
		camera. update ();
		batch. setProjectionMatrix (camera. combined);
		stage. act (Math. min (Gdx. graphics. getDeltaTime (), 1/30f));
		batch.begin();
		stage. draw ();
		batch.end();
		if (Gdx.input.isKeyPressed(Input.Keys.BACK)) ScreenManager.getInstance().nextLevel(this, -1);

		// Polled after drawing, so a change in visibility shows up on the next frame.
		movimentoCorrente=decodificaMovimento();

		if(movimentoCorrente==SINISTRA)
		{
			sinistra.setVisible(true);
			destra.setVisible(false);
		}
		else if(movimentoCorrente==DESTRA)
		{
			sinistra.setVisible(false);
			destra.setVisible(true);
		}
		else
		{
			// CENTRO, BASSO and NIENTE all hide both indicators.
			sinistra.setVisible(false);
			destra.setVisible(false);
		}
		
	}

	@Override
	public void resize (int width, int height)
	{
	}

	@Override
	public void show ()
	{
		camera = new OrthographicCamera ();
		camera. setToOrtho (false , 480, 800);
		
		stage = new Stage(new StretchViewport(480, 800));
		Gdx.input.setInputProcessor(stage);
	
		batch = new SpriteBatch ();
		SaccaSingleton.getInstance().initSacca(stage,this, NUM_SCENA);
		backgroundTexture= new Texture(Gdx.files.internal(PRE+"bg.jpg"));
		background=new Image(backgroundTexture);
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
				porta[i].setPosition(112,317);
				porta[i].setOrigin(0, 0);
			}
			else 
			{
				porta[i].setPosition(porta[i-1].getX()+porta[i-1].getWidth(),porta[i-1].getY());
				// The right half sits flush against the left one and pivots on its bottom-right
				// corner, so the halves transform about their outer edges.
				porta[i].setOrigin(porta[1].getWidth(), 0);
			}
			stage.addActor(porta[i]);
		}
		
		for(int i=0;i<coloriTexture.length;i++)
		{
			// Loads one texture per entry in coloriNames, which corrispondenzaColori then indexes
			// by column.
			coloriTexture[i]=new Texture(Gdx.files.internal(PRE+coloriNames[i]+".png"));
		}
		
		for(int i=0;i<colonne.length;i++)
		{
			final int i1=i;
			situazioneColonne[i]=0;
			for(int j=0;j<colonne[i].length;j++)
			{
			final int j1=j;
			colonne[i][j]=new Image(coloriTexture[corrispondenzaColori[i]]);
			colonne[i][j].setPosition(xTeschi[i], yTeschi[i]+j*22);
			// Hidden images are also made untouchable, so only visible ones receive taps.
			if(j!=0)
			{
				colonne[i][j].setVisible(false);
				colonne[i][j].setTouchable(Touchable.disabled);
			}
			Common.centraOrigine(colonne[i][j]);
			stage.addActor(colonne[i][j]);
			// Every image in a column forwards taps to the same handler; j1 is passed along, but
			// the handler acts on the whole column.
			colonne[i][j].addListener(new ClickListener() 
			{
				@Override
				public void clicked (InputEvent event, float x, float y) 
				{
					gestisciTouchColonne(i1,j1);
				} 
			});
			 
			}
		}
		// Indicator images for the SINISTRA and DESTRA readings; render sets their visibility
		// every frame.
		sinistraTexture = new Texture(Gdx.files.internal(PRE+"0.png"));
		sinistra = new Image(sinistraTexture);
		sinistra.setPosition(102,391);
		Common.centraOrigine(sinistra);
		stage.addActor(sinistra);

		destraTexture = new Texture(Gdx.files.internal(PRE+"1.png"));
		destra = new Image(destraTexture);
		destra.setPosition(136,394);
		Common.centraOrigine(destra);
		stage.addActor(destra);
		
		frecciaTexture = new Texture(Gdx.files.internal("data/frecciaN.png"));
		freccia = new Image(frecciaTexture);
		freccia.setPosition(143,339);
		Common.centraOrigine(freccia);

		// Starts the shared opening-door sequence once every actor is in place.
		Common.apriPortaInizale(stage,manager,NUM_SCENA,portaTextureRegions);

	}

	/**
	 * Shows one more image in column i, or after the sixth collapses the column to its base image;
	 * a column at 5 goes back to 0 with only image 0 shown. checkFinito runs after every tap.
	 */
	void gestisciTouchColonne(final int i,final int j)
	{
		SuoniSingleton.getInstance().playClick2();

		if(situazioneColonne[i]==5)
		{
			// Starts at 1 because the base image stays visible and touchable.
			for(int j1=1;j1<colonne[i].length;j1++)
			{
				colonne[i][j1].setVisible(false);
				colonne[i][j1].setTouchable(Touchable.disabled);
			}
			situazioneColonne[i]=0;
		}
		else
		{
			situazioneColonne[i]++;
			colonne[i][situazioneColonne[i]].setVisible(true);
			colonne[i][situazioneColonne[i]].setTouchable(Touchable.enabled);
			
		}
		
		checkFinito();
	}

	/**
	 * Solved when each column's visible count matches numeroRotazioni; column 0 needs
	 * situazioneColonne[0] equal to 3, which three taps from the start reach.
	 */
	private void checkFinito() 
	{
		boolean finito=true;
		for(int i=0;i<situazioneColonne.length;i++)
		{
			if(situazioneColonne[i]+1!=numeroRotazioni[i]) finito=false;
		}
		
		if(finito)
		{
			SuoniSingleton.getInstance().playCampanelle();
			
			// An outer sequence holds one parallel group, so all 36 image tweens run together and
			// the callback fires after they all complete.
			Timeline timeline=Timeline.createSequence().beginSequence()
			.beginParallel();
			for(int i=0;i<colonne.length;i++)
			{
				for(int j=0;j<colonne[i].length;j++)
				{
					timeline.push(Tween.to(colonne[i][j], 5, 2.0f).target(0.0f).ease(Linear.INOUT));
					// Locks every image, hidden ones included, so nothing changes once solved.
					colonne[i][j].setTouchable(Touchable.disabled);
				}
			}
			// The first end closes the parallel group and the second closes the sequence.
			timeline.end()
			.end()
			.setCallback(new TweenCallback() 
			{
				@Override
				public void onEvent(int type, BaseTween<?> source) 
				{
					// Door halves tween together for 1.2 s, and apriPorta then reveals the arrow.
					SuoniSingleton.getInstance().playAperturaporta();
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
					ScreenManager.getInstance().nextLevel(Scene88a.this,NUM_SCENA+1);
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

	//dichiara il movimento corrente
	private int decodificaMovimento()
	{
		// Tests four poses in fixed order, each by Common.inRange on both axes with tolleranza: x
		// at -10 and y at 0, x at 0 and y at 10, x at 10 and y at 0, then x at 0 and y at -10; the
		// first match wins.
		float x= Common.getAccelerometerX();
		float y= Common.getAccelerometerY();
		
		if(Common.inRange(-10, x, tolleranza)&&Common.inRange(0, y, tolleranza)) return SINISTRA;
		else if(Common.inRange(0, x, tolleranza)&&Common.inRange(10, y, tolleranza)) return CENTRO;
		else if(Common.inRange(10, x, tolleranza)&&Common.inRange(0, y, tolleranza)) return DESTRA;
		else if(Common.inRange(0, x, tolleranza)&&Common.inRange(-10, y, tolleranza)) return BASSO;
		
		// A reading that matches none of the four poses yields NIENTE.
		return NIENTE;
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
		// The three colour textures are shared by all 36 column images, so each is freed once
		// here.
		for(int i=0;i<coloriTexture.length;i++)
		{
			Common.dispose(coloriTexture[i]);
		}

		Common.dispose(sinistraTexture);
		Common.dispose(destraTexture);
		Common.dispose(batch);
		
	}
}
