/*
 * Builds a puzzle room on a 480x800 stage: a background, a two-leaf door, a phone that can go into
 * the inventory, a box and a sack that slide and puff smoke, and a wall button. render advances
 * the shared tween manager and the stage each frame. The button only responds while the inventory
 * reports state 2 for slot 0, the phone's slot. It then tweens both door leaves and calls
 * apriPorta, which fades in a pulsing arrow. Clicking the arrow leaves for scene NUM_SCENA+1.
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

public class Scene7a extends GameScreen {
	Image background, box, phone, sacco, pulsante, freccia;
	Texture backgroundTexture, boxTexture, phoneTexture, saccoTexture,
	        frecciaTexture, pulsanteTexture;

	SpriteBatch batch;
	OrthographicCamera camera;

	int NUM_SCENA = 7;
	/**
	 * With NUM_SCENA at 7 this prefix is data/scene7a/, so every scene-specific asset comes from
	 * that folder. The arrow is the exception and is read from the shared data/ folder.
	 */
	String PRE = "data/scene" + NUM_SCENA + "a/";

   Texture portaTexture;
   TextureRegion[] portaTextureRegions;
   Image[] porta= new Image[2];
   
   /**
    * Pixels the box moves right and the sack moves left on each click. Nothing bounds it, so ten
    * clicks on the box move it 60 px.
    */
   int spostamento=6;
   
   /**
    * Created near the end of show, after the listeners that use it are attached; those listeners
    * only run on later clicks, when it already exists.
    */
   public ParticleEffect particleEffect;

	public Scene7a() {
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

		// The step is capped at 1/30 s, so a 100 ms frame still advances actors by only about 33
		// ms.
		stage.act(Math.min(Gdx.graphics.getDeltaTime(),
				1 / 30f));

		batch.begin();
		stage.draw();
		batch.end();

		// This is checked every frame, so nextLevel(this, -1) is called again on each frame the
		// key stays down.
		if (Gdx.input.isKeyPressed(Keys.BACK)) {
			ScreenManager.getInstance().nextLevel(this,-1);
			
		}
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void show() {

		// attach to the input system
		camera = new OrthographicCamera();
		camera.setToOrtho(false, 480, 800);

		// The viewport stretches a fixed 480x800 world to the screen, so the hard-coded positions
		// below are in world units.
		stage = new Stage(new StretchViewport(480, 800));

		Gdx.input.setInputProcessor(stage);
		batch = new SpriteBatch();
      
       // The inventory is set up on this stage before any scene actor is added.
       SaccaSingleton.getInstance().initSacca(stage, this, NUM_SCENA);

		backgroundTexture = new Texture(Gdx.files.internal(PRE + "bg.jpg"));
		background = new Image(backgroundTexture);
		background.setPosition(0, 800 - background.getHeight());
		stage.addActor(background);
		
		 portaTexture= new Texture(Gdx.files.internal(PRE+"porta.jpg"));
	      // Row 0 of the split holds two regions, the left and right halves of the door image;
	      // porta's length of 2 matches that count.
	      portaTextureRegions=TextureRegion.split(portaTexture, portaTexture.getWidth()/2,portaTexture.getHeight())[0]; 
	      for(int i=0;i<porta.length;i++) {
	          porta[i]=new Image(new TextureRegionDrawable(portaTextureRegions[i]));
	          if(i==0) {
	             porta[i].setPosition(119, 327);
	             porta[i].setOrigin(0, 0);
	          }
	          else {
	             // The right leaf sits flush against the right edge of the left leaf, so the two
	             // halves rebuild the full door starting at (119, 327).
	             porta[i].setPosition(porta[i-1].getX()+porta[i-1].getWidth(), porta[i-1].getY());
	             porta[i].setOrigin(porta[1].getWidth(), 0);
	          }
	          stage.addActor(porta[i]);
	       }

		phoneTexture = new Texture(Gdx.files.internal(PRE + "phone.png"));
		phone = new Image(phoneTexture);
		phone.setPosition(220, 221);
		Common.centraOrigine(phone);
		stage.addActor(phone);
		phone.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				SuoniSingleton.getInstance().playClickmetallico2();
				// The inventory's state for slot 0 picks the action: 0 inserts the phone, 1
				// selects it, 2 deselects it, and any other value does nothing beyond the click
				// sound.
				if (SaccaSingleton.getInstance().getSelezionato(0) == 0) {
					SaccaSingleton.getInstance().inserisciOggetto(0, phone);
				} else if (SaccaSingleton.getInstance().getSelezionato(0) == 1) {
					SaccaSingleton.getInstance().selezionaOggetto(0);
				} else if (SaccaSingleton.getInstance().getSelezionato(0) == 2) {
					SaccaSingleton.getInstance().deselezionaOggetto(0);
				}
			}
		});

		boxTexture = new Texture(Gdx.files.internal(PRE + "box.png"));
		box = new Image(boxTexture);
		box.setPosition(62, 200);
		Common.centraOrigine(box);
		stage.addActor(box);
		box.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				SuoniSingleton.getInstance().playAggancio();
				box.setPosition(box.getX()+spostamento,box.getY());
				// Smoke starts at the bottom-centre of the box's new position, so it follows the
				// box as it moves.
				particleEffect.setPosition(box.getX()+box.getWidth()/2, box.getY());
            particleEffect.start();
			}
		});

		saccoTexture = new Texture(Gdx.files.internal(PRE + "sacco.png"));
		sacco = new Image(saccoTexture);
		sacco.setPosition(168, 169);
		Common.centraOrigine(sacco);
		stage.addActor(sacco);
		sacco.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				SuoniSingleton.getInstance().playAggancio();
				sacco.setPosition(sacco.getX()-spostamento,sacco.getY());
	         particleEffect.setPosition(sacco.getX()+sacco.getWidth()/2, sacco.getY());
	         particleEffect.start();
			}
		});

	    pulsanteTexture = new Texture(Gdx.files.internal(PRE + "pulsante.png"));
		pulsante = new Image(pulsanteTexture);
		pulsante.setPosition(9, 493);
		Common.centraOrigine(pulsante);
		stage.addActor(pulsante);
		pulsante.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
			    // Touch is disabled before the tween starts, so the door sequence can run only
			    // once per show.
			    if (SaccaSingleton.getInstance().getSelezionato(0) == 2) {
			       pulsante.setTouchable(Touchable.disabled);
			       SuoniSingleton.getInstance().playAperturaporta();
	         
	        
	            // Both leaves get the same tween (type 3, target 0,1, 1.2 s) in parallel. The
	            // callback runs when the parallel group ends, so apriPorta fires once, after both
	            // have finished.
	            Timeline time= Timeline.createSequence().beginParallel()
	                  .push(Tween.to(porta[0],3,1.2f).target(0,1).ease(Linear.INOUT))
	                  .push(Tween.to(porta[1],3,1.2f).target(0,1).ease(Linear.INOUT)).end().setCallback(new TweenCallback() {
	                     
	                     @Override
	                     public void onEvent(int type, BaseTween<?> source) {
	                        apriPorta();
	                     }
	                  });
	                  time.start(manager);
	         
			    }
			}
		});
		
		
		
	      frecciaTexture = new Texture(Gdx.files.internal("data/freccia.png"));
	      freccia = new Image(frecciaTexture);
	      freccia.setPosition(201, 417);
	      Common.centraOrigine(freccia);
	      
	      // Called after the door halves are on the stage and is given the same split regions.
	      Common.apriPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);
	      
	      particleEffect = new ParticleEffect();
	      particleEffect.load(Gdx.files.internal("data/particle/smoke.p"), Gdx.files.internal("data/particle"));

	      ParticleEffectActor particleEffectActor= new ParticleEffectActor();
         particleEffectActor.setEffect(particleEffect);
         
         // Added last, so the smoke draws over the items. Disabling touch lets clicks pass through
         // to the box and sack beneath it.
         stage.addActor(particleEffectActor);
         particleEffectActor.setTouchable(Touchable.disabled);
        
	}
	
	 /**
	  * Added to the stage only now, so the arrow draws above everything added in show. It starts
	  * fully transparent and fades up over 2 s with tween type 5 toward 1.
	  */
	 private void apriPorta() {
	      stage.addActor(freccia);
	      freccia.setColor(1,1,1,0);
	      
	      Timeline.createSequence().beginSequence().push(Tween.to(freccia,5,2).target(1).ease(Linear.INOUT)).end().setCallback(new TweenCallback() {
	         
	         @Override
	         public void onEvent(int type, BaseTween<?> source) {
	            
	            
	         }
	      }).start(manager);
	      freccia.addListener(new ClickListener() {
	         public void clicked(InputEvent event, float x, float y) {
	            Common.chiudiPortaInizale(stage,manager,NUM_SCENA, portaTextureRegions);
	            // Removing the listener inside its own click means a second tap cannot start the
	            // transition again.
	            freccia.removeListener(this);
	            SuoniSingleton.getInstance().playPassi();
	            ScreenManager.getInstance().nextLevel(Scene7a.this,NUM_SCENA+1);
	         }
	      });
	      
	      freccia.getY();
	      // Two 0.7 s steps of tween type 3, to 0.9 and back to 1. repeat(-1, 0) loops them with
	      // no delay, giving a 1.4 s cycle.
	      Timeline.createSequence().beginSequence().push(Tween.to(freccia,3,0.7f).target(0.9f,0.9f).ease(Linear.INOUT))
	            .push(Tween.to(freccia,3,0.7f).target(1,1)
	      .ease(Linear.INOUT)).end().repeat(-1, 0).start(manager);
	      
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
	public void dispose() {
		// Each texture, the stage, the smoke effect and the batch created in show are handed to
		// Common.dispose after the parent's cleanup.
		super.dispose();
		Common.dispose(portaTexture);
		Common.dispose(backgroundTexture);
		Common.dispose(frecciaTexture);
		Common.dispose(stage);
		Common.dispose(boxTexture);
		Common.dispose(saccoTexture);
		Common.dispose(phoneTexture);
		Common.dispose(pulsanteTexture);
		Common.dispose(particleEffect);
		Common.dispose(batch);
	}

}
