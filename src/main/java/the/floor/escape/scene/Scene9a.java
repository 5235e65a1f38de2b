/*
 * Runs a find-the-spot screen: the player drags the lente image, and when its position comes
 * within 20 units of (289, 409) it snaps there, locks, reveals a pulsing xImage and tweens both
 * door halves. When the door timeline ends it calls apriPorta, which shows the arrow whose click
 * closes the door and loads scene NUM_SCENA+1. The tappeto image is added after the lente and
 * moves up 150 units and back when clicked, with animazioneFinita allowing only one trip at a
 * time. trovato stops further dragging once the spot is found, and all tweens run on manager,
 * which render advances each frame.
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

public class Scene9a extends GameScreen {
	
	int NUM_SCENA=9;
	String PRE = "data/scene" + NUM_SCENA + "a/";
	
	OrthographicCamera camera;
	SpriteBatch batch;
	
	Image background;
	Texture backgroundTexture;
	
	Image freccia;
	Texture frecciaTexture;

	Texture portaTexture;
	TextureRegion[] portaTextureRegions;
	Image[] porta = new Image[2];
	
	Texture lenteTexture;
	Image lente;
	
	Texture xTexture;
	Image xImage;
	
	Image tappeto;
	Texture tappetoTexture;
	
	/**
	 * Becomes true once the lente reaches the target; from then on drags are ignored.
	 */
	boolean trovato = false;
	/**
	 * False while a tappeto trip runs, so clicks during it start nothing.
	 */
	boolean animazioneFinita = true;
	
	public Scene9a() {
		init();
	}
	
	@Override
	public void init() {
		super.init();
		// Resets both flags so a reused screen starts unsolved with the tappeto idle.
		trovato = false;
		animazioneFinita = true;
	}
	
	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		if(manager != null)
			manager.update(delta);
		
		camera.update();
		batch.setProjectionMatrix(camera.combined);
		// Actor actions advance by at most 1/30 s per frame even when the frame took longer.
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1/30f));
		
		batch.begin();
		stage.draw();
		batch.end();
		
		// tasto back
		if (Gdx.input.isKeyPressed(Keys.BACK)) {
			// Leaving with back passes -1 as the level.
			ScreenManager.getInstance().nextLevel(this, -1);
		}
	}

	@Override
	public void resize(int width, int height) {
		
	}

	@Override
	public void show() {
		camera = new OrthographicCamera();
		camera.setToOrtho(false, 480, 800);
		// Positions below are in a 480 by 800 virtual space stretched to the screen.
		stage = new Stage(new StretchViewport(480, 800));
		Gdx.input.setInputProcessor(stage);
		
		batch = new SpriteBatch();
	
		SaccaSingleton.getInstance().initSacca(stage, this, NUM_SCENA);
		
		backgroundTexture = new Texture( Gdx.files.internal(PRE + "bg.jpg") );
		background = new Image(backgroundTexture);
		// Top of the background aligned with y 800.
		background.setPosition(0,  800 - background.getHeight());
		stage.addActor(background);
		
		portaTexture = new Texture( Gdx.files.internal(PRE + "porta.jpg"));
		// Left and right halves of the door picture, each half as wide.
		portaTextureRegions = TextureRegion.split(portaTexture, portaTexture.getWidth()/2, portaTexture.getHeight())[0];

		for (int i=0; i<porta.length; i++){
			porta[i] = new Image(new TextureRegionDrawable(portaTextureRegions[i]));
			if(i==0){
				porta[i].setPosition(119, 327);
				porta[i].setOrigin(0,0);;
			}
			else{
				porta[i].setPosition(porta[i-1].getX()+porta[i-1].getWidth(), porta[i-1].getY());				
				// The right half pivots on its bottom-right corner and the left on its
				// bottom-left, so both transform around the door's outer edges.
				porta[i].setOrigin(porta[1].getWidth(),0);
			}
			stage.addActor(porta[i]);
		}
		
		
		xTexture = new Texture( Gdx.files.internal(PRE + "x.png"));
		xImage = new Image(xTexture);
		xImage.setPosition(410, 468);
		Common.centraOrigine(xImage);
		stage.addActor(xImage);
		// Hidden until the lente is placed on the target.
		xImage.setVisible(false);
		
		lenteTexture = new Texture( Gdx.files.internal(PRE + "lente.png"));
		
		// Anonymous subclass so the instance initializer can attach the drag listener, whose
		// getWidth and setPosition calls act on this image.
		lente = new Image(lenteTexture){	
			{
				addListener(new InputListener() {		
					@Override
					public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
						// Returning true claims the touch, which makes scene2d send the following
						// touchDragged calls; touches from other fingers are refused.
						return pointer == 0;
					}
					@Override
					public void touchDragged (InputEvent event, float x, float y, int pointer) {
						
						// Only the first finger drags.
						if (pointer != 0)
							return;
						
						if (trovato)
							return;
						
						// Centres the image under the finger: with a 60 unit wide lente and a
						// finger at x 319, posX is 289.
						float posX=event.getStageX()-getWidth()/2 ;
						float posY=event.getStageY()-getHeight()/2 ;
						
						setPosition(posX, posY);
						
						// Match window around (289, 409): posX 300 and posY 395 differ by 11 and
						// 14, both under 20, so they match; posX 310 differs by 21 and does not.
						float tolleranza=20;
						if (Math.abs(posX-289)<tolleranza && Math.abs(posY-409)<tolleranza){
							
							trovato = true;
							
		        			// Disabled touch and trovato stop later drags, and the snap puts the
		        			// lente exactly on the target.
		        			lente.setTouchable(Touchable.disabled);
		        			lente.setPosition(289, 409);
		        			
		        			xImage.setVisible(true);
		        			
						    // Endless pulse of the revealed mark: type 3 toward 2,2 and back to
						    // 1,1, 1 s each.
						    Timeline.createSequence().beginSequence()
						    	.push(Tween.to(xImage, 3, 1.0f).target(2.0f,2.0f).ease(Linear.INOUT))
						     	.push(Tween.to(xImage, 3, 1.0f).target(1.0f,1.0f).ease(Linear.INOUT)).end()
						     	.repeat(-1, 0).start(manager);
							
							//suono
		        			SuoniSingleton.getInstance().playAperturaporta();
		        			
		        			//animazione
				            Timeline.createSequence().beginParallel()
				       			.push(Tween.to(porta[0], 3, 1.2f).target(0.0f,1.0f).ease(Linear.INOUT))
				       			.push(Tween.to(porta[1], 3, 1.2f).target(0.0f,1.0f).ease(Linear.INOUT)).end()
							.setCallback(new TweenCallback() {
								// apriPorta runs once the 1.2 s door timeline completes.
								@Override
								public void onEvent(int type, BaseTween<?> source) {
									apriPorta();
								}
							}) 
				       	.start(manager);
						}
						
					};					
					// Releasing leaves the lente where it was dropped.
					@Override
					public void touchUp (InputEvent event, float x, float y, int pointer, int button) {	}
		    	});
			}
		};
		// Starting place; dragging moves it from here.
		lente.setPosition(9, 186);
		Common.centraOrigine(lente);
		
		stage.addActor(lente);
		
		
		tappetoTexture = new Texture( Gdx.files.internal(PRE + "tappeto.png"));
		tappeto = new Image(tappetoTexture);
		tappeto.setPosition(-69, 187);
		Common.centraOrigine(tappeto);
		
		// Added after the lente, so it draws above it and, where they overlap, receives touches
		// first.
		stage.addActor(tappeto);
		
		tappeto.addListener( new ClickListener(){
			
			@Override
			public void clicked(InputEvent event, float x, float y){
				
				// Clicks during a trip are ignored.
				if(animazioneFinita){
					
					SuoniSingleton.getInstance().playSoffio();
				
					animazioneFinita = false;
					
					// Up 150 units and back, 1 s each way, on type 1; the start values are read at
					// click time, and since a trip starts only after the previous one has returned
					// they are the resting place, so y 187 goes to 337 and back to 187.
					Timeline.createSequence().beginSequence()
						.push(Tween.to(tappeto, 1, 1.0f).target(tappeto.getX(),tappeto.getY()+150).ease(Linear.INOUT))
						.push(Tween.to(tappeto, 1, 1.0f).target(tappeto.getX(),tappeto.getY()).ease(Linear.INOUT)).end()
						.setCallback(new TweenCallback() {
							@Override
							public void onEvent(int type, BaseTween<?> source) {
								// Allows the next trip once the tappeto is back.
								animazioneFinita = true;
							}
						}) 
						.start(manager);
				}
				
			}
			
		});
		
		// Shared arrow texture; the arrow joins the stage only in apriPorta.
		frecciaTexture = new Texture("data/freccia.png");
		freccia = new Image(frecciaTexture);
		freccia.setPosition(201, 417);
		Common.centraOrigine(freccia);
		
		Common.apriPortaInizale(stage, manager, NUM_SCENA,  portaTextureRegions);
		
	}

	/**
	 * Runs once when the door timeline ends: shows and fades in the arrow, wires its click and
	 * pulses it forever.
	 */
	private void apriPorta() {
		
		stage.addActor(freccia); 
		
		// Alpha 0 so the 2 s type 5 tween toward 1 starts from invisible.
		freccia.setColor(1.0f, 1.0f, 1.0f, 0);
		
        Timeline.createSequence().beginSequence()
        	.push(Tween.to(freccia, 5, 2.0f).target(1).ease(Linear.INOUT))
        .end().setCallback(new TweenCallback() {
			
			@Override
			public void onEvent(int type, BaseTween<?> source) {
				
			}
		}).start(manager);
		
		//il click sulla freccia chiude la porta e apre la prossima scena
		freccia.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Common.chiudiPortaInizale(stage, manager, NUM_SCENA,  portaTextureRegions);
				// Removed so a repeated click does nothing while the level changes.
				freccia.removeListener(this);
				SuoniSingleton.getInstance().playPassi();
				// Goes to level 10.
				ScreenManager.getInstance().nextLevel(Scene9a.this, NUM_SCENA+1);
			}

        });
		
		freccia.getY();
		
        // Endless pulse: 0.7 s toward 0.9,0.9 and 0.7 s back to 1,1.
        Timeline.createSequence().beginSequence()
    	.push(Tween.to(freccia, 3, 0.7f).target(0.9f,0.9f).ease(Linear.INOUT))
    	.push(Tween.to(freccia, 3, 0.7f).target(1,1).ease(Linear.INOUT)).end()
    	.repeat(-1, 0)
		.start(manager);
	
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
	public void dispose(){
		// Frees what show created; the door regions become unusable once portaTexture is gone.
		super.dispose();
		Common.dispose(portaTexture);
		Common.dispose(backgroundTexture);
		Common.dispose(frecciaTexture);
		Common.dispose(stage);
		Common.dispose(lenteTexture);
		Common.dispose(xTexture);
		Common.dispose(batch);
		 
	}
	
}
