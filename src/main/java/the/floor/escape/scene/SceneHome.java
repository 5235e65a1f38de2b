/*
 * Drives the home menu screen. show() builds a 480x800 stage with an animated sky, a background,
 * looping fireworks and small fire particle effects, the title and four buttons, then starts the
 * menu music. The looping animations are Universal Tween Engine timelines started on the inherited
 * manager, and render() advances that manager each frame before acting and drawing the stage. Each
 * button click first plays a short press animation, and its completion callback then changes
 * screen or flips the sound or vibration setting and swaps the button image. rilascia() frees what
 * show() allocated and is called both at the start of show() and from dispose().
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
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import java.util.Random;

import the.floor.escape.common.Common;
import the.floor.escape.common.ParticleEffectActor;
import the.floor.escape.common.Pub;
import the.floor.escape.common.PubInterface;
import the.floor.escape.common.SuoniSingleton;
import the.floor.escape.lib.MainGame;

public class SceneHome extends GameScreen
{
	/**
	 * The button images are fields because the click callbacks and rilascia() use them after
	 * show() returns.
	 */
	Image sky, background, titolo, bottoneContinue, bottoneLevels, bottoneSuoni, bottoneVibrazioni;
	/**
	 * Each array holds two regions cut from the left and right halves of one texture, so both
	 * entries share that texture.
	 */
	TextureRegion [] vibrazioniFrames, suoniFrames, continueFrames;
	public ParticleEffect[] particleEffect = new ParticleEffect[6];
	public ParticleEffect[] littleFireParticleEffect = new ParticleEffect[5];
	
	/**
	 * Fire positions in virtual-stage units, paired by index with yLittleFire and
	 * littleFireParticleEffect, so all three need five entries.
	 */
	float [] xLittleFire = {134,142,40,241,194};
	float [] yLittleFire = {285,453,308,461,387};
	
	/**
	 * Effects pick a file by i % 3, so the six fireworks use the three files twice in turn.
	 */
	String [] nomeFireworks = {"fireworks_b.p","fireworks_g.p","fireworks_r.p"};
	
	/**
	 * One libGDX timer per fireworks effect, matched by index with particleEffect.
	 */
	Timer [] timer = new Timer[6];
	
	/**
	 * Becomes true on the first back-key press that reaches showWall, so that call is made once at
	 * most.
	 */
	boolean wallMostrato = false;
	int [] posizioneYPalla = {-300,-280,-205,-51,19,200,344,430,500};
	int [] posizioneXPalla = {210, 350,275,452,278,519,280,350,420};
	
	OrthographicCamera camera;
	SpriteBatch batch;
	
	public SceneHome()
	{
		
		init();
	
	}
	
	/**
	 * Only delegates to GameScreen.init(); the stage, textures and effects are created later in
	 * show().
	 */
	public void init()
	{
		super.init();
	}

	@Override
	public void render(float delta) 
	{
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		// The tween manager advances before the stage draws, so tweened actor values are current
		// for this frame; the step is skipped while the inherited manager is null.
		if(manager != null) manager.update(delta);

		camera.update();
		batch.setProjectionMatrix(camera.combined);

		// Uses the graphics delta rather than the parameter, capped at 1/30 s: a 0.2 s hitch
		// advances actors by only about 0.033 s.
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
		stage.draw();
		
		// Both branches exit; the first one also sets wallMostrato and calls showWall when a
		// handler exists.
		if (Gdx.input.isKeyPressed(Keys.BACK)) 
		{
			if(MainGame.commentiDialogHandler != null && wallMostrato == false)
			{
				wallMostrato = true;
				MainGame.commentiDialogHandler.showWall();
				Gdx.app.exit();
			}
			else
			{
				Gdx.app.exit();
			}
        }

	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void show()
	{
		// Releases anything left from a previous show(); on the first call sky is null and
		// rilascia() returns at once.
		rilascia();
		camera = new OrthographicCamera();
		// The camera and the StretchViewport share a fixed 480x800 virtual space, so every
		// hard-coded position below is in those units whatever the device resolution.
		camera.setToOrtho(false, 480, 800);
		
		stage = new Stage(new StretchViewport(480, 800));
		Gdx.input.setInputProcessor(stage);
		
		batch = new SpriteBatch();
		
		sky = new Image(new Texture(Gdx.files.internal("data/sky.jpg")));
		// y grows upward, so 800 minus the height puts the image's top edge at the top of the
		// screen.
		sky.setPosition(0,  800-sky.getHeight());
		stage.addActor(sky);
		
		// Two 15 s tweens of type 3 run back to back, going to 1.2 and back to 1, repeated forever
		// with no delay.
		Timeline.createSequence().beginSequence()
				.push(Tween.to(sky, 3, 15f).target(1.2f, 1.2f).ease (Linear.INOUT))
				.push(Tween.to(sky, 3, 15f).target(1f, 1f).ease (Linear.INOUT))
				.end()
				.repeat(-1, 0f).start(manager);
		
		// A single 3 s type-6 tween with three targets; repeatYoyo plays it forward, then
		// backward, without end.
		Timeline.createSequence().beginSequence()
				.push(Tween.to(sky, 6, 3).target(0f,255f,255f).ease (Linear.INOUT))
				.end()
				.repeatYoyo(-1, 0f).start(manager);
		
		
		background = new Image(new Texture(Gdx.files.internal("data/bg.png")));
		background.setPosition(0,  800-background.getHeight());
		stage.addActor(background);
		
		// prints the touched stage coordinates
		background.addListener(new ClickListener()
		{
			 public void clicked(InputEvent event, float x, float y)
			 {
				 System.out.println(event.getStageX()+"  ---  "+event.getStageY());
				 
			 }
		});
		
		for(int i=0; i<particleEffect.length; i++)
		{
			final int indice = i;
			particleEffect[i] = new ParticleEffect();
			// The second argument is the folder where the effect's images are looked up.
			particleEffect[i].load(Gdx.files.internal("data/particle/"+nomeFireworks[i%3]), Gdx.files.internal("data/particle"));
			 ParticleEffectActor particleEffectActor = new ParticleEffectActor();
			 particleEffectActor.setEffect(particleEffect[i]);
			 stage.addActor(particleEffectActor);
			 // Touch is disabled so the fireworks, added above the background, never take hits
			 // meant for it.
			 particleEffectActor.setTouchable(Touchable.disabled);
			 // Interval between bursts, 4 to 7 whole seconds, drawn once per effect so the six
			 // fireworks fall out of step.
			 int durata = 4 + new Random().nextInt(4);
			 timer[i] = new Timer();
			 // libGDX runs the task after a 0 s delay, then every durata seconds for 99999
			 // repeats.
			 timer[i].scheduleTask(new Timer.Task()
			 {
			    @Override
			    public void run()
			    {
			    	// Random burst centre with x in 40..439 and y in 100..499; starting emitters 0
			    	// and 1 needs the effect file to define at least two emitters.
			    	int posX = new Random().nextInt(400)+40;
					int posY = new Random().nextInt(400) +100;
					particleEffect[indice].setPosition(posX, posY);
					particleEffect[indice].getEmitters().get(0).start();
					particleEffect[indice].getEmitters().get(1).start();
			    }
			 }, 0, durata, 99999);
		}
		
		for(int i=0; i<littleFireParticleEffect.length; i++)
		{
			littleFireParticleEffect[i] = new ParticleEffect();
			littleFireParticleEffect[i].load(Gdx.files.internal("data/particle/littleFire.p"), Gdx.files.internal("data/particle"));
			// Unlike the fireworks, the small fires stay at fixed positions and have no timer.
			littleFireParticleEffect[i].setPosition(xLittleFire[i], yLittleFire[i]);
			
			 ParticleEffectActor littleFireParticleEffectActor = new ParticleEffectActor();
			 littleFireParticleEffectActor.setEffect(littleFireParticleEffect[i]);
			 stage.addActor(littleFireParticleEffectActor);
			 
		}
		
		Texture titoloTexture = new Texture(Gdx.files.internal("data/title.png"));
		titolo = new Image(titoloTexture);
		titolo.setPosition(0,  443);
		stage.addActor(titolo);
		Common.centraOrigine(titolo);
		
		Timeline.createSequence().beginSequence()
				.push(Tween.to(titolo, 3, 3f).target(0.8f, 0.8f).ease (Linear.INOUT))
				.push(Tween.to(titolo, 3, 3f).target(1f, 1f).ease (Linear.INOUT))
				.end()
				.repeat(-1, 0f).start(manager);
		
		Texture vibrazioniTexture = new Texture(Gdx.files.internal("data/bottone_vibrazioni.png"));
		// split() returns a grid of regions, and row [0] holds the two half-width frames.
		vibrazioniFrames = TextureRegion.split(vibrazioniTexture,vibrazioniTexture.getWidth()/2, vibrazioniTexture.getHeight())[0];
		
		Texture suoniTexture = new Texture(Gdx.files.internal("data/bottone_suoni.png"));
		suoniFrames = TextureRegion.split(suoniTexture,suoniTexture.getWidth()/2, suoniTexture.getHeight())[0];
		
		Texture continueTexture = new Texture(Gdx.files.internal("data/bottone_continue.png"));
		continueFrames = TextureRegion.split(continueTexture,continueTexture.getWidth()/2, continueTexture.getHeight())[0];
		
		int ultimo = Common.getNextLevel();
		// When getNextLevel() returns 0 or 1 the continue button shows frame 1, otherwise frame 0;
		// for example 5 gives frame 0.
		if(ultimo == 0 || ultimo ==1)
		{
			bottoneContinue = new Image(new TextureRegionDrawable(continueFrames[1]));
		}
		else
		{
			bottoneContinue = new Image(new TextureRegionDrawable(continueFrames[0]));
		}
		
	
		bottoneLevels = new Image(new Texture(Gdx.files.internal("data/bottone_levels.png")));
		
		
		
		// For sound, as for vibration below, frame 1 shows the on state and frame 0 the off state.
		if(Common.getSoundOn())
		{
			//suono on
			bottoneSuoni = new Image(new TextureRegionDrawable(suoniFrames[1]));
		}
		else
		{
			bottoneSuoni = new Image(new TextureRegionDrawable(suoniFrames[0]));
		}
		
		if(Common.getVibrazioneOn())
		{
			bottoneVibrazioni = new Image(new TextureRegionDrawable(vibrazioniFrames[1]));
		}
		else
		{
			bottoneVibrazioni = new Image(new TextureRegionDrawable(vibrazioniFrames[0]));
		}
		
		Common.centraOrigine(bottoneContinue);
		Common.centraOrigine(bottoneLevels);
		Common.centraOrigine(bottoneSuoni);
		Common.centraOrigine(bottoneVibrazioni);
		
		bottoneContinue.setPosition(150,289);
		bottoneLevels.setPosition(150,209);
		bottoneSuoni.setPosition(19,103);
		bottoneVibrazioni.setPosition(270,103);
		
		// The continue and levels loops use 1.75 s and 2 s steps, so the two buttons pulse out of
		// sync.
		Timeline.createSequence().beginSequence()
			.push(Tween.to(bottoneContinue, 3, 1.75f).target(1.05f, 1.0f).ease (Linear.INOUT))
			.push(Tween.to(bottoneContinue, 3, 1.75f).target(1.0f, 1.0f).ease (Linear.INOUT))
			.end()
			.repeatYoyo(-1, 0f).start(manager);
		
		Timeline.createSequence().beginSequence()
				.push(Tween.to(bottoneLevels, 3, 2f).target(1.05f, 1.0f).ease (Linear.INOUT))
				.push(Tween.to(bottoneLevels, 3, 2f).target(1.0f, 1.0f).ease (Linear.INOUT))
				.end()
				.repeatYoyo(-1, 0f).start(manager);
		
		// Type-4 tweens between -2 and 2 over 0.75 s each, yoyo-repeated forever, on both setting
		// buttons.
		Timeline.createSequence().beginSequence()
				.push(Tween.to(bottoneSuoni, 4, 0.75f).target(-2f).ease (Linear.INOUT))
				.push(Tween.to(bottoneSuoni, 4, 0.75f).target(2f).ease (Linear.INOUT))
				.end()
				.repeatYoyo(-1, 0f).start(manager);
		
		Timeline.createSequence().beginSequence()
				.push(Tween.to(bottoneVibrazioni, 4, 0.75f).target(-2f).ease (Linear.INOUT))
				.push(Tween.to(bottoneVibrazioni, 4, 0.75f).target(2f).ease (Linear.INOUT))
				.end()
				.repeatYoyo(-1, 0f).start(manager);
		
		bottoneContinue.addListener(new ClickListener()
		{
			 public void clicked(InputEvent event, float x, float y)
			 {
				 SuoniSingleton.getInstance().playClick1();
				 
				 // The screen change waits for the callback, which the engine fires when the 0.4 s
				 // timeline completes, so the press animation is seen first.
				 Timeline.createSequence().beginSequence()
						.push(Tween.to(bottoneContinue, 3, 0.2f).target(0.95f, 0.95f).ease (Linear.INOUT))
						.push(Tween.to(bottoneContinue, 3, 0.2f).target(1.0f, 1.0f).ease (Linear.INOUT))
						.end()
						.setCallback(new TweenCallback()
						{
								@Override
								public void onEvent(int type, BaseTween<?> source)
								{
									SuoniSingleton.getInstance().stopMusica();
									// getNextLevel() is read again at click time rather than
									// reusing ultimo from show().
									ScreenManager.getInstance().nextLevel(SceneHome.this, Common.getNextLevel());
								}	
						}).start(manager);
				 
			 }
		});
		
		bottoneLevels.addListener(new ClickListener()
		{
			 public void clicked(InputEvent event, float x, float y)
			 {
				 SuoniSingleton.getInstance().playClick1();
				 
				 Timeline.createSequence().beginSequence()
							.push(Tween.to(bottoneLevels, 3, 0.2f).target(0.95f, 0.95f).ease (Linear.INOUT))
							.push(Tween.to(bottoneLevels, 3, 0.2f).target(1.0f, 1.0f).ease (Linear.INOUT))
							.end()
							.setCallback(new TweenCallback()
							{
									@Override
									public void onEvent(int type, BaseTween<?> source)
									{
										
										// Passes 0 as the level instead of the stored next level.
										ScreenManager.getInstance().nextLevel(SceneHome.this, 0);
										
									}	
							}).start(manager);
			}
		});
		
		bottoneSuoni.addListener(new ClickListener()
		{
			 public void clicked(InputEvent event, float x, float y)
			 {
				 Timeline.createSequence().beginSequence()
							.push(Tween.to(bottoneSuoni, 3, 0.2f).target(0.8f, 0.8f).ease (Linear.INOUT))
							.push(Tween.to(bottoneSuoni, 3, 0.2f).target(1.0f, 1.0f).ease (Linear.INOUT))
							.end()
							.setCallback(new TweenCallback()
							{
									@Override
									public void onEvent(int type, BaseTween<?> source)
									{
										// The setting is read when the press animation ends;
										// turning off clears the flag before pausing music, and
										// turning on resumes music before setting the flag.
										if(Common.getSoundOn())
										{	
											Common.setSound(false);
											SuoniSingleton.getInstance().pauseMusica();
											bottoneSuoni.setDrawable(new TextureRegionDrawable(suoniFrames[0]));
										}
										else
										{
											SuoniSingleton.getInstance().resumeMusica();
											Common.setSound(true);
											bottoneSuoni.setDrawable(new TextureRegionDrawable(suoniFrames[1]));
										}
									}	
							}).start(manager);
			}
		});
		
		bottoneVibrazioni.addListener(new ClickListener()
		{
			 public void clicked(InputEvent event, float x, float y)
			 {
				 Timeline.createSequence().beginSequence()
							.push(Tween.to(bottoneVibrazioni, 3, 0.2f).target(0.8f, 0.8f).ease (Linear.INOUT))
							.push(Tween.to(bottoneVibrazioni, 3, 0.2f).target(1.0f, 1.0f).ease (Linear.INOUT))
							.end()
							.setCallback(new TweenCallback()
							{
									@Override
									public void onEvent(int type, BaseTween<?> source)
									{
										// Only the stored flag and the button image change;
										// vibration has no running effect to start or stop here.
										if(Common.getVibrazioneOn())
										{	
											Common.setVibrazione(false);
											bottoneVibrazioni.setDrawable(new TextureRegionDrawable(vibrazioniFrames[0]));
										}
										else
										{
											Common.setVibrazione(true);
											bottoneVibrazioni.setDrawable(new TextureRegionDrawable(vibrazioniFrames[1]));
										}
									}	
						}).start(manager);
			}
		});
		
		// The buttons are added last, so they draw above the effects and title and get hit first.
		stage.addActor(bottoneContinue);
		stage.addActor(bottoneSuoni);
		stage.addActor(bottoneVibrazioni);
		stage.addActor(bottoneLevels);
		SuoniSingleton.getInstance().suonaMusica();		
		Pub.getInstance().setStage(stage);
		// Both callbacks are empty, so this screen does nothing when the Pub action starts or
		// finishes.
		Pub.getInstance().executeAction(new PubInterface()
		{
			@Override
			public void startPub()
			{
				
			}

			@Override
			public void finishPub()
			{
				
			}
		});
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
	public void dispose() 
	{
		// The batch, textures, stage, timers and effects created in show() are released here.
		rilascia();
	}

	/**
	 * sky serves as the "resources exist" flag: it is null before the first show() and is reset at
	 * the end, so a repeated call does nothing.
	 */
	private void rilascia()
	{
		if(sky == null) return;
		for(Timer t : timer) Common.dispose(t);
		for(ParticleEffect effetto : particleEffect) Common.dispose(effetto);
		for(ParticleEffect effetto : littleFireParticleEffect) Common.dispose(effetto);
		((TextureRegionDrawable) sky.getDrawable()).getRegion().getTexture().dispose();
		((TextureRegionDrawable) background.getDrawable()).getRegion().getTexture().dispose();
		((TextureRegionDrawable) titolo.getDrawable()).getRegion().getTexture().dispose();
		((TextureRegionDrawable) bottoneLevels.getDrawable()).getRegion().getTexture().dispose();
		// Each split texture is freed through frame 0, which shares it with frame 1; the continue,
		// sound and vibration images draw from these same textures.
		vibrazioniFrames[0].getTexture().dispose();
		suoniFrames[0].getTexture().dispose();
		continueFrames[0].getTexture().dispose();
		// The stage and batch are freed last, after the textures their actors used.
		stage.dispose();
		batch.dispose();
		sky = null;
	}
}
