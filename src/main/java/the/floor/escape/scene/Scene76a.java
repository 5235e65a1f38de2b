/*
 * Runs a two-stage puzzle scene. First the fire particle effect is removed by shaking the device
 * or holding SPACE; after that, five clicks on the pulsing mask make the four rotated points
 * clickable. Clicking the points in the order held in soluzione plays a chime and fades the
 * points, then opens the two door halves and calls apriPorta, which fades in an arrow leading to
 * the next scene. Each frame, render polls shake and keys, advances the tween manager and draws
 * the stage. fuocoEliminato, colpiDiavolo and sequenza gate each stage, and show must run before
 * render because it creates the camera, batch and stage.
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
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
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
import the.floor.escape.common.ParticleEffectActor;
import the.floor.escape.common.SaccaSingleton;
import the.floor.escape.common.SuoniSingleton;

public class Scene76a extends GameScreen
{
	/**
	 * Previous accelerometer readings, compared in detectShake with the next sample to measure how
	 * fast the summed reading changed.
	 */
	private float last_x, last_y, last_z;
	private float x, y, z;
	Texture backgroundTexture, portaTexture, maskTexture, puntoTexture;
	Image background, mask;
	SpriteBatch batch;
	OrthographicCamera camera;
	Image[] porta;
	TextureRegion[] portaTextureRegions;	
	
	Texture frecciaTexture;
	Image freccia;	
	
	ParticleEffect particleEffect;
	ParticleEffectActor particleEffectActor;
	
	int NUM_SCENA = 76;
	/**
	 * Asset folder prefix for this scene, built from NUM_SCENA, so it reads "data/scene76a/".
	 */
	String PRE = "data/scene"+NUM_SCENA+"a/";
	
	Image[] punto; 
	/**
	 * Screen coordinates of each point, indexed like punto, with y growing upward: index 0 is
	 * left, 1 lower, 2 right and 3 upper.
	 */
	float[] xPunto, yPunto;
	/**
	 * Number of correct clicks so far along soluzione; reaching soluzione.length (4) solves the
	 * puzzle.
	 */
	int sequenza;
	int soluzione[];
	boolean fuocoEliminato;
	/**
	 * Counts accepted mask clicks; once it passes 4 the points become clickable.
	 */
	int colpiDiavolo;
	
	public Scene76a()
	{
		porta = new Image[2];
		punto = new Image[4];
		xPunto = new float[] {167, 204, 240, 204};
		yPunto = new float[] {226, 190, 225, 256};
		sequenza = 0;
		soluzione = new int[] {0,3,2,1};
		fuocoEliminato = false;
		colpiDiavolo = 0;
		init();
	}
	
	@Override
	public void init()
	{
		// Resets the puzzle state after the parent init, so calling init again restarts the
		// scene's puzzle.
		super.init();
		sequenza = 0;
		colpiDiavolo = 0;
		fuocoEliminato = false;
	}
	
	@Override
	public void render (float delta)
	{
		detectShake();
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
		
		// Holding SPACE removes the fire just as a shake does; after the first call, eliminaFuoco
		// does nothing.
		if(Gdx.input.isKeyPressed(Keys.SPACE))
			eliminaFuoco();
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
		
		// Releases a batch left over from an earlier show before creating a new one.
		Common.dispose(batch);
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
				porta[i].setPosition(112, 317);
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
		
		puntoTexture = new Texture(Gdx.files.internal(PRE+"figure.png"));
		for(int i=0; i<punto.length ; i++)
		{
			// Copies the loop index into a final variable so each listener keeps its own point
			// number.
			final int indice = i;
			punto[i] = new Image(puntoTexture);
			punto[i].setPosition(xPunto[i], yPunto[i]);
			stage.addActor(punto[i]);
			Common.centraOrigine(punto[i]);
			// Each point is rotated one quarter turn more than the previous one: 0, 90, 180 and
			// 270 degrees.
			punto[i].setRotation(i*90);
			// Points start untouchable; only the mask click that takes colpiDiavolo past 4 enables
			// them.
			punto[i].setTouchable(Touchable.disabled);
			punto[i].addListener(new ClickListener(){@Override public void clicked(InputEvent event, float x, float y)
			{	
				SuoniSingleton.getInstance().playClick2();
				
				Timeline.createSequence().beginSequence()
				.push(Tween.to(punto[indice], 3, 0.2f).target(0.9f, 0.9f).ease(Linear.INOUT))
				.push(Tween.to(punto[indice], 3, 0.2f).target(1f, 1f).ease(Linear.INOUT))
				.end().start(manager);	
				
				
				// Once solved, sequenza stays at 4, so later clicks only play the click and
				// bounce.
				if(sequenza<soluzione.length)
				{
					// Worked example with soluzione {0,3,2,1}: clicks 0,3,1 reset sequenza to 0,
					// while clicks 0,3,0 set it to 1 because a wrong click equal to the first step
					// starts a new attempt.
					if(soluzione[sequenza] == indice)
						sequenza ++;
					else if(soluzione[0] == indice) //potresti aver sbagliato ma hai premuto un punto uguale al primo
						sequenza = 1;
					else
						sequenza = 0;
					
					if(sequenza == soluzione.length)
					{						
						SuoniSingleton.getInstance().playCampanelle();
						Timeline t;
						t = Timeline.createSequence().beginParallel();
						
						for(int i=0; i<punto.length; i++)
						{
							t.push(Tween.to(punto[i], 3, 2f).target(15f, 15f).ease(Linear.INOUT));
							t.push(Tween.to(punto[i], 5, 2f).target(0.0f).ease(Linear.INOUT));
							// Disables every point so no further clicks arrive while they fade.
							punto[i].setTouchable(Touchable.disabled);
						}
						// The door animation starts only when the whole parallel fade of the
						// points has finished.
						t.end().setCallback(new TweenCallback(){@Override public void onEvent(int type, BaseTween<?> source)
						{
							SuoniSingleton.getInstance().playAperturaporta();
							
							Timeline.createSequence().beginParallel()
							.push(Tween.to(porta[0], 3, 1.2f).target(0f, 1f).ease(Linear.INOUT))
							.push(Tween.to(porta[1], 3, 1.2f).target(0f, 1f).ease(Linear.INOUT))
							.end().setCallback(new TweenCallback(){@Override public void onEvent(int type, BaseTween<?> source)
							{
								// The arrow appears only after both door halves finish their 1.2 s
								// tween.
								apriPorta();
							}}).start(manager);
						}}).start(manager);	
					}
				}
				
				
				
			}});
		}
				
		maskTexture = new Texture(Gdx.files.internal(PRE+"mask.png"));
		mask = new Image(maskTexture);
		mask.setPosition(116, 327);
		Common.centraOrigine(mask);
		stage.addActor(mask);
		
		// The mask pulses forever: -1 repeats, yoyo-ing back and forth with no delay.
		Timeline.createSequence().beginSequence()
		.push(Tween.to(mask, 3, 0.7f).target(0.75f, 0.75f).ease(Linear.INOUT))
		.push(Tween.to(mask, 3, 0.7f).target(1f, 1f).ease(Linear.INOUT))
		.end().repeatYoyo(-1, 0).start(manager);
		
		mask.addListener(new ClickListener(){@Override public void clicked(InputEvent event, float x, float y)
		{
			// Clicks are ignored until the fire is gone, and again after the fifth counted click.
			if(fuocoEliminato && colpiDiavolo<=4)
			{
				SuoniSingleton.getInstance().playSoffio();
				
				colpiDiavolo++;
				Timeline.createSequence().beginSequence()
				.push(Tween.to(mask, 5, 2f).target((float)(1f-0.2*colpiDiavolo)).ease(Linear.INOUT))
				.end().start(manager);
				if (colpiDiavolo > 4)
					for (int i = 0; i<punto.length; i++)
						punto[i].setTouchable(Touchable.enabled);
			}
		}});
		
		// The arrow is created here but only added to the stage in apriPorta.
		frecciaTexture = new Texture(Gdx.files.internal("data/frecciaN.png"));
		freccia = new Image(frecciaTexture);
		freccia.setPosition(143, 339);
		Common.centraOrigine(freccia);
		
		Common.apriPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);
		
		particleEffect = new ParticleEffect();
		particleEffect.load(Gdx.files.internal("data/particle/fireballs2.p"), Gdx.files.internal("data/particle"));
		particleEffect.setPosition(50, 240);
		particleEffectActor = new ParticleEffectActor();
		particleEffectActor.setEffect(particleEffect);
		stage.addActor(particleEffectActor);
		// Added last, so it sits on top; making it untouchable lets clicks reach the mask and
		// points beneath.
		particleEffectActor.setTouchable(Touchable.disabled);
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
				ScreenManager.getInstance().nextLevel(Scene76a.this, NUM_SCENA+1);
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
		// Releases every texture, the stage, the particle effect and the batch; batch is set to
		// null so a later show starts from no batch.
		super.dispose();
		Common.dispose(portaTexture);
		Common.dispose(backgroundTexture);
		Common.dispose(frecciaTexture);
		Common.dispose(stage);
		Common.dispose(particleEffect);
		Common.dispose(maskTexture);
		Common.dispose(puntoTexture);
		Common.dispose(batch);
		batch = null;
	}
	
	/**
	 * Starting at -1 makes the first sample's diffTime very large, so the computed speed is tiny
	 * and no shake fires on the first frame.
	 */
	private long lastUpdate = -1;
	private long lastShakeTime = -1;
	/**
	 * Samples the accelerometer at most once every 100 ms and treats a large change in the summed
	 * axes per millisecond as a shake, allowing at most one shake per 1.5 s.
	 */
	private void detectShake() 
	{
		long curTime = System.currentTimeMillis();
		if((curTime - lastUpdate) > 100)
		{
			long diffTime = (curTime - lastUpdate);
			lastUpdate = curTime;
			x = Gdx.input.getAccelerometerX();
			y = Gdx.input.getAccelerometerY();
			z = Gdx.input.getAccelerometerZ();
			
			// Worked example: the summed axes change by 30 over 120 ms, giving 30 / 120 * 10000 =
			// 2500, which exceeds 2000 and counts as a shake if 1500 ms have passed since the last
			// one.
			float speed = Math.abs(x + y + z - last_x - last_y - last_z) / diffTime * 10000;
			if(speed > 2000 && ((curTime - lastShakeTime) > 1500)) 
			{
				lastShakeTime = curTime;
				eliminaFuoco();
			}
			
			// Stored after every sample, shake or not, so the next comparison is always against
			// the previous 100 ms sample.
			last_x = x;
			last_y = y;
			last_z = z;
		}
	}
	
	/**
	 * Hides the fire, plays its sound and opens the mask stage; the flag makes repeated calls from
	 * shake or SPACE have no effect.
	 */
	private void eliminaFuoco()
	{
		if(!fuocoEliminato)
		{
			SuoniSingleton.getInstance().playFire();
			particleEffectActor.setVisible(false);
			fuocoEliminato = true;
		}
	}
}
