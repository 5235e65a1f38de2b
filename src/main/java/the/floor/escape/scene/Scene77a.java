/*
 * Runs a combination-lock scene with eight black digit labels in two columns of four. Each click
 * on a label advances its digit by one, wrapping from 9 to 0. After every click, checkOK compares
 * all eight digits with numeroRotazioni. When all match, a chime plays, the digits fade and stop
 * taking clicks, the two door halves open, and apriPorta fades in a pulsing arrow leading to the
 * next scene. show builds the camera, stage, door and labels and must run before render, which
 * advances the tween manager and draws the stage each frame.
 */
package the.floor.escape.scene;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.equations.Linear;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import the.floor.escape.common.Common;
import the.floor.escape.common.FontManager;
import the.floor.escape.common.SaccaSingleton;
import the.floor.escape.common.SuoniSingleton;

public class Scene77a extends GameScreen
{
	Texture backgroundTexture, portaTexture;
	Image background;
	SpriteBatch batch;
	OrthographicCamera camera;
	Image[] porta;
	TextureRegion[] portaTextureRegions;	
	
	Texture frecciaTexture;
	Image freccia;	
	
	int NUM_SCENA = 77;
	/**
	 * Asset folder prefix for this scene, "data/scene77a/".
	 */
	String PRE = "data/scene"+NUM_SCENA+"a/";
	
	Label[] numero;
	/**
	 * Label anchors by index: 0 to 3 form the left column at x 172, top to bottom, and 4 to 7 form
	 * the right column at x 289.
	 */
	int[] posizioneNumeroX = {172, 172, 172, 172, 289,  289, 289, 289};
	int[] posizioneNumeroY = {603, 518, 437, 354, 603 , 518, 437, 354};
	/**
	 * Current digit shown by each label, in the same order as numero.
	 */
	int[] situazione; 
	/**
	 * Target digit for each label. Since each label starts at 0 and wraps modulo 10, label 0 needs
	 * 7 clicks and label 1 needs 8, and overshooting a target costs ten more clicks.
	 */
	int [] numeroRotazioni = {7,8,5,5,6,5,5,8};
	
	public Scene77a()
	{
		porta = new Image[2];
		numero = new Label[8];
		situazione = new int[8]; 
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
		Gdx.gl.glClearColor( 0, 0, 0, 1 );
		Gdx.gl.glClear( GL20.GL_COLOR_BUFFER_BIT );
		
		if(manager!=null)
			manager.update(delta);
		
		camera.update();
		batch.setProjectionMatrix( camera.combined);
		
		// Caps the actor step at 1/30 s so a stalled frame does not make actions jump ahead.
		stage.act( Math.min( Gdx.graphics.getDeltaTime(), 1 / 30f ));
		batch.begin();
		stage.draw();		
		batch.end();
		
		// Passes -1 instead of a scene number.
		if(Gdx.input.isKeyPressed(Keys.BACK))
			ScreenManager.getInstance().nextLevel(this, -1);
	}
	
	@Override
	public void resize( int width, int height )
	{
	}
	
	@Override
	public void show()
	{
		camera = new OrthographicCamera();
		camera.setToOrtho( false, 480, 800 );
		
		stage = new Stage( new StretchViewport( 480, 800 ));
		Gdx.input.setInputProcessor( stage );
		
		batch = new SpriteBatch();
		
		SaccaSingleton.getInstance().initSacca(stage, this, NUM_SCENA);
		
		backgroundTexture = new Texture(Gdx.files.internal(PRE+"bg.jpg"));
		background = new Image(backgroundTexture);		
		background.setPosition(0, 800-background.getHeight());
		stage.addActor( background );
		
		portaTexture = new Texture(Gdx.files.internal(PRE+"porta.jpg"));
		// Cuts the door image into left and right halves of equal width; [0] takes the only row.
		portaTextureRegions = TextureRegion.split(portaTexture, portaTexture.getWidth() / 2, portaTexture.getHeight())[0];
		for(int i=0 ; i<porta.length ; i++)
		{
			porta[i] = new Image(new TextureRegionDrawable(portaTextureRegions[i]));
			if(i==0)
			{
				porta[i].setPosition(110, 313);
				// The left half's origin is its bottom-left corner and the right half's is its
				// bottom-right, so the tweens at solve time act about the outer edges.
				porta[i].setOrigin(0, 0);
			} else //i > 0!
			{ 
				porta[i].setPosition(porta[i-1].getX() + porta[i-1].getWidth(), porta[i-1].getY());//la posizione della porta di destra in funzione della porta di sinistra
				porta[i].setOrigin(porta[1].getWidth(), 0);
			}
			stage.addActor(porta[i]);
		}
		
		for(int i=0; i<numero.length ; i++)
		{
			final int indice = i;
			
			// Every show resets all digits to 0, so the lock restarts each time the scene is
			// shown.
			situazione[i] = 0;
			numero[i] = new Label(situazione[i]+"", new Label.LabelStyle(FontManager.getInstance().getD120(), Color.BLACK));
			// Shifts the label 9 left and 14 down from its anchor, because setPosition places the
			// label's bottom-left corner.
			numero[i].setPosition(posizioneNumeroX[i] - 9 , posizioneNumeroY[i] - 14);
			numero[i].addListener(new ClickListener(){@Override public void clicked(InputEvent event, float x, float y){
				SuoniSingleton.getInstance().playClick2();
				// Worked example: a label showing 9 becomes (9 + 1) % 10 = 0.
				situazione[indice] = (situazione[indice] + 1) % 10;
				numero[indice].setText(situazione[indice]+"");
				// Checking after each click solves the lock the moment the last label reaches its
				// target.
				checkOK();
			}});
			stage.addActor(numero[i]);
			Common.centraOrigine(numero[i]);
		}
		
		frecciaTexture = new Texture(Gdx.files.internal("data/frecciaN.png"));
		freccia = new Image(frecciaTexture);
		freccia.setPosition(143, 339);
		Common.centraOrigine(freccia);
		
		Common.apriPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);
	}
	
	private void checkOK()
	{
		boolean finito = true;
		for(int i=0; i<situazione.length; i++)
			if(situazione[i]!=numeroRotazioni[i])
			{
				finito = false;
				break;
			}
		
		if(finito)
		{
			SuoniSingleton.getInstance().playCampanelle();
			Timeline t;
			t = Timeline.createSequence().beginParallel();
			
			for(int i=0; i<numero.length; i++)
			{
				t.push(Tween.to(numero[i], 3, 2f).target(15f, 15f).ease(Linear.INOUT));
				t.push(Tween.to(numero[i], 5, 2f).target(0.0f).ease(Linear.INOUT));
				// Disables every label so no digit changes while the labels fade and the door
				// opens.
				numero[i].setTouchable(Touchable.disabled);
			}
			// The door animation starts only when the parallel fade of all labels has finished.
			t.end().setCallback(new TweenCallback(){@Override public void onEvent(int type, BaseTween<?> source)
			{
				SuoniSingleton.getInstance().playAperturaporta();
				
				Timeline.createSequence().beginParallel()
				.push(Tween.to(porta[0], 3, 1.2f).target(0f, 1f).ease(Linear.INOUT))
				.push(Tween.to(porta[1], 3, 1.2f).target(0f, 1f).ease(Linear.INOUT))
				.end().setCallback(new TweenCallback(){@Override public void onEvent(int type, BaseTween<?> source)
				{
					apriPorta();
				}}).start(manager);
			}}).start(manager);	
		}
	}
	
	/**
	 * Adds the arrow fully transparent and fades it in over 2 s, then keeps it pulsing forever. On
	 * click it closes the door, removes its own listener so a second click cannot fire again,
	 * plays footsteps and moves to scene NUM_SCENA+1.
	 */
	private void apriPorta()
	{
		stage.addActor(freccia);
		freccia.setColor(1, 1, 1, 0.0f);
		
		Timeline.createSequence().beginSequence()
		.push(Tween.to(freccia, 5, 2f).target(1.f).ease(Linear.INOUT))
		.end().setCallback(new TweenCallback(){@Override public void onEvent(int type, BaseTween<?> source)
		{   
		
		}}).start(manager);	
		
		freccia.addListener(new ClickListener() {
			@Override public void clicked( InputEvent event, float x, float y )
			{
				Common.chiudiPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);
				freccia.removeListener(this);
				SuoniSingleton.getInstance().playPassi();
				ScreenManager.getInstance().nextLevel(Scene77a.this, NUM_SCENA+1);
			}});
		
		freccia.getY();
		
		Timeline.createSequence().beginSequence()
		.push(Tween.to(freccia, 3, 0.7f).target(0.9f, 0.9f).ease(Linear.INOUT))
		.push(Tween.to(freccia, 3, 0.7f).target(1f, 1f).ease(Linear.INOUT))
		.end().repeat(-1, 0).start(manager);	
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
		// Releases the door, background and arrow textures, the stage and the batch after the
		// parent's cleanup.
		super.dispose();
		Common.dispose(portaTexture);
		Common.dispose(backgroundTexture);
		Common.dispose(frecciaTexture);
		Common.dispose(stage);
		Common.dispose(batch);
	}
}
