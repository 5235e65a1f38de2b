/*
 * Runs one puzzle screen on a 480x800 stage. show builds the actors and init resets the puzzle
 * state. Each render frame does the following: it checks the accelerometer for a shake (or the
 * Space key), which makes cadePalla drop the ball once. After the drop, tilting rolls the ball
 * sideways across two mats. Leaving a mat feeds its number (1 or 2) into a matcher against
 * soluzione, and a full match tweens both door halves and then calls apriPorta, whose arrow leads
 * to the next level. Swipes on the two pictures fade them out, but only when the bag selection
 * check in gestisciSwipe passes.
 */
package the.floor.escape.scene;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.equations.Bounce;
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
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import the.floor.escape.common.Common;
import the.floor.escape.common.SaccaSingleton;
import the.floor.escape.common.SuoniSingleton;

public class Scene60a extends GameScreen {

	OrthographicCamera camera;
	SpriteBatch batch;
	
	Image buttonSin, buttonDes, pezza, quadro1, quadro2, freccia, background, ball;
	Texture buttonSinTexture, buttonDesTexture, pezzaTexture, quadro1Texture, quadro2Texture, frecciaTexture, backgroundTexture, pallaTexture;

	/**
	 * PRE is built from NUM_SCENA, so it gives "data/scene60a/", and every scene asset path starts
	 * with it.
	 */
	int NUM_SCENA = 60;
	String PRE  = "data/scene" + NUM_SCENA + "a/";
	
	Texture portaTexture;
	Image [] porta = new Image[2];
	TextureRegion [] portaTextureRegions;
	
	/**
	 * A swipe count is kept for each picture, starting at 10; the picture's alpha is count * 0.1,
	 * so it fades by one tenth per accepted swipe.
	 */
	int contatoreSwipe1 = 10
	,contatoreSwipe2 = 10;

	boolean pallaCaduta  = false;
	
	float rotazione = 0;
	/**
	 * This is the ball x from the previous frame; the change since then sets how far the ball
	 * turns.
	 */
	float lastX = 193;
	
	/**
	 * sin or des is true while the ball overlaps that mat. An entry is counted only once the ball
	 * leaves the mat again.
	 */
	boolean sin = false, des = false;
	
	int [] soluzione = {1,2,1,2,1};
	/**
	 * This is the number of leading soluzione entries matched so far; reaching soluzione.length
	 * (5) ends the level.
	 */
	int sequenza  = 0;
	boolean livelloFinito = false;

	public Scene60a(){
		init();
	}
	
	/**
	 * Puts every puzzle field back to its start value, so a reused instance starts the puzzle
	 * fresh; the constructor calls it too.
	 */
	public  void init(){
		super.init();
		
		sin = des = false;
		rotazione  = 0;
		lastX  =  193;
		pallaCaduta  = false;
		contatoreSwipe1  = contatoreSwipe2  = 10;
		sequenza  = 0;
		livelloFinito = false;
	}
	
	@Override
	public void render(float delta) {
		
		detectShake();
		
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
		if (manager != null)
			manager.update(delta); // Update the tween manager.
		
		camera.update();
		
		batch.setProjectionMatrix(camera.combined);

		// The delta is capped at 1/30 s, so after a long frame the actors step by at most one
		// thirtieth of a second.
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1f / 30f)); // Update the scene graph

		batch.begin();
		stage.draw(); // Draw the scene graph.
		batch.end();
		
		// The ball follows the tilt only once it has been dropped. Example: a reading of 8 moves
		// it 2 units left per frame, and the result is clamped to x between -25 and 461.
		if (pallaCaduta){
			float nuovoX = ball.getX() - Common.getAccelerometerX()/4;
			if (nuovoX > 461)nuovoX = 461;
			if (nuovoX < -25)nuovoX = -25;
			
			// The ball turns by the opposite of its horizontal move. Moving 5 units right takes 5
			// degrees off rotazione, so it looks like it is rolling.
			float deltaX = nuovoX - lastX; 
			rotazione -=deltaX;
			ball.setRotation(rotazione);
			
			lastX  = nuovoX;
			
			ball.setPosition(nuovoX, ball.getY());
		}
		
		// Entering the mat only sounds a click and shrinks the mat to 0.8. The sin flag makes that
		// happen once per visit.
		if (Common.collisione(ball, buttonSin, 30)){
			if (!sin){
				SuoniSingleton.getInstance().playAggancio();
				sin = true;
				buttonSin.setScale(0.8f);
			}
		}
		else{
			buttonSin.setScale(1);
			if (sin){
				
				// The left mat counts as a 1. If the next expected entry is 1, the match moves on.
				// Otherwise it restarts at 1 when soluzione begins with 1, else at 0. Example:
				// with sequenza at 1 (expecting 2), leaving the left mat sets sequenza back to 1.
				if ((sequenza < soluzione.length)){
					sin = false;
					if (soluzione[sequenza] == 1){
						sequenza++;
					}
					else{
						if (soluzione[0] == 1){
							sequenza = 1;
						}
						else{
							sequenza = 0;
						}
					}
					// The full match starts both door-half tweens in parallel. When the timeline
					// ends, apriPorta runs from the tween callback.
					if (sequenza == soluzione.length){
						livelloFinito = true;
						SuoniSingleton.getInstance().playAperturaporta();
						Timeline.createSequence()
								.beginParallel()
								.push(Tween
										.to(porta[0], 3, 1.2f)
										.target(0, 1).ease(Linear.INOUT))
								.push(Tween
										.to(porta[1], 3, 1.2f)
										.target(0, 1)
										.ease(Linear.INOUT)).end()
								.setCallback(new TweenCallback() {
									@Override
									public void onEvent(int type,
											BaseTween<?> source) {
										apriPorta();
									}
								}).start(manager);
					}
				}
			}
		}
		////////////ADEs
		if (Common.collisione(ball, buttonDes, 30)){
			if (!des){
				SuoniSingleton.getInstance().playAggancio();
				des = true;
				buttonDes.setScale(0.8f);
			}
		}
		else{
			buttonDes.setScale(1);
			if (des){

				// The right mat counts as a 2, with the same restart rule. Example: expecting 1 at
				// sequenza 2, leaving this mat gives 0, because soluzione[0] is 1, not 2.
				if (sequenza < soluzione.length){
					des = false;
					if (!livelloFinito){
						if (soluzione[sequenza] == 2){
							sequenza++;
						}
						else{
							if (soluzione[0] == 2){
								sequenza = 1;
							}
							else{
								sequenza = 0;
							}
						}
						if (sequenza == soluzione.length){
							livelloFinito = true;
							SuoniSingleton.getInstance().playAperturaporta();
							Timeline.createSequence()
									.beginParallel()
									.push(Tween
											.to(porta[0], 3, 1.2f)
											.target(0, 1).ease(Linear.INOUT))
									.push(Tween
											.to(porta[1], 3, 1.2f)
											.target(0, 1)
											.ease(Linear.INOUT)).end()
									.setCallback(new TweenCallback() {
										@Override
										public void onEvent(int type,
												BaseTween<?> source) {
											apriPorta();
										}
									}).start(manager);
						}
					}
				}
			}
		}

		
		// isKeyPressed is polled every frame. Back leaves through ScreenManager with -1, and Space
		// drops the ball the same way a shake does; cadePalla's flag keeps a held key from
		// dropping it twice.
		if (Gdx.input.isKeyPressed(Keys.BACK))
			ScreenManager.getInstance().nextLevel(this, -1);
		
		if (Gdx.input.isKeyPressed(Keys.SPACE))
			cadePalla();
	}

	@Override
	public void resize(int width, int height) {}

	@Override
	public void show() {
		
		camera = new OrthographicCamera();
		camera.setToOrtho(false, 480, 800);
		
		// The camera and the StretchViewport share the 480x800 world size, so every position in
		// show is given in those units.
		stage = new Stage(new StretchViewport(480, 800));
		Gdx.input.setInputProcessor(stage);

		batch = new SpriteBatch();		
		
		SaccaSingleton.getInstance().initSacca(stage, this, NUM_SCENA);
		////sfondo
		backgroundTexture = new Texture(Gdx.files.internal(PRE + "bg.jpg"));
		background = new Image(backgroundTexture);
		// Sets y so the background's top edge lines up with the top of the 800-unit world,
		// whatever the image height.
		background.setPosition(0, 800f - background.getHeight());

		stage.addActor(background);
		
		
		portaTexture = new Texture(Gdx.files.internal(PRE + "porta.jpg"));
		// Cuts the door image into a left half and a right half. Row 0 of the split holds both
		// regions.
		portaTextureRegions = TextureRegion.split(portaTexture, portaTexture.getWidth() / 2, portaTexture.getHeight())[0];

		for  (int i = 0; i < porta.length;i++){
			porta[i] = new Image(new TextureRegionDrawable(portaTextureRegions[i]));
			if (i == 0){
				// The left half pivots at its bottom-left corner, and the right half sits flush
				// against it and pivots at its own bottom-right corner. Any scale or rotation
				// tween therefore keeps each half anchored at its outer edge.
				porta[i].setPosition(119, 327);
				porta[i].setOrigin(0, 0);
			}
			else{
				porta[i].setPosition(porta[i - 1].getX() + porta[i - 1].getWidth(), porta[i - 1].getY());
				porta[i].setOrigin(porta[1].getWidth(), 0);
			}
			stage.addActor(porta[i]);
		}
		
		pezzaTexture = new Texture(Gdx.files.internal(PRE + "pezza.png"));
		pezza  = new Image(pezzaTexture);
		pezza.setPosition(297, 203);
		Common.centraOrigine(pezza);
		stage.addActor(pezza);
		Common.inserisciInSacca(pezza, 0);
		
		quadro1Texture  = new Texture(Gdx.files.internal(PRE + "quadro1.jpg"));
		quadro1 = new Image(quadro1Texture);
		quadro1.setPosition(13, 502);
		Common.centraOrigine(quadro1);
		stage.addActor(quadro1);
		// Every fling on the picture, in any direction, counts as one swipe for picture 1.
		quadro1.addListener(new ActorGestureListener(){
			@Override
			public  void fling(InputEvent event, float velocityX, float velocityY, int button) {
				if (Math.abs(velocityX) > Math.abs(velocityY)) {
		            if (velocityX > 0) 
		                gestisciSwipe(1);
		            else
		            	gestisciSwipe(1);
		        } else {
		            if (velocityY > 0) 
		            	gestisciSwipe(1);
		            else
		            	gestisciSwipe(1);
		        }
				super.fling(event, velocityX, velocityY, button);
			}
		});
		
		quadro2Texture  = new Texture(Gdx.files.internal(PRE + "quadro2.jpg"));
		quadro2 = new Image(quadro2Texture);
		quadro2.setPosition(388, 503);
		Common.centraOrigine(quadro2);
		stage.addActor(quadro2);	
		quadro2.addListener(new ActorGestureListener(){
			@Override
			public  void fling(InputEvent event, float velocityX, float velocityY, int button) {
				if (Math.abs(velocityX) > Math.abs(velocityY)) {
		            if (velocityX > 0) 
		            	gestisciSwipe(2);
		            else
		            	gestisciSwipe(2);
		        } else {
		            if (velocityY > 0) 
		            	gestisciSwipe(2);
		            else
		            	gestisciSwipe(2);
		        }
				super.fling(event, velocityX, velocityY, button);
			}
		});
		
		buttonSinTexture  = new Texture(Gdx.files.internal(PRE + "tappeto1.png"));
		buttonSin = new Image(buttonSinTexture);
		buttonSin.setPosition(0, 178);
		stage.addActor(buttonSin);
		Common.centraOrigine(buttonSin);
		
		buttonDesTexture  = new Texture(Gdx.files.internal(PRE + "tappeto2.png"));
		buttonDes = new Image(buttonDesTexture);
		buttonDes.setPosition(355, 178);
		stage.addActor(buttonDes);
		Common.centraOrigine(buttonDes);
		
		pallaTexture  = new Texture(Gdx.files.internal(PRE + "palla.png"));
		ball  = new Image(pallaTexture);
		ball.setPosition(212, 691);
		Common.centraOrigine(ball);
		stage.addActor(ball);
		
		// The arrow is set up here but added to the stage only in apriPorta, so it stays hidden
		// until the door opens.
		frecciaTexture  = new Texture(Gdx.files.internal("data/freccia.png"));
		freccia = new Image(frecciaTexture);
		freccia.setPosition(201, 417);
		Common.centraOrigine(freccia);

		Common.apriPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);
	}

	private void gestisciSwipe(int num){
		// A swipe counts only when the bag selection at index 0 equals 2. Example: three accepted
		// swipes leave count 7 and alpha 0.7, and at 0 the picture is removed from the stage.
		if (SaccaSingleton.getInstance().getSelezionato(0) == 2){
			SuoniSingleton.getInstance().playSoffio();
			
			if (num == 1){
				contatoreSwipe1--;
				if (contatoreSwipe1 == 0)
					quadro1.remove();
				else
					quadro1.setColor(1,1,1,contatoreSwipe1 * 0.1f);
			}
			else{
				contatoreSwipe2--;
				if (contatoreSwipe2 == 0)
					quadro2.remove();
				else
					quadro2.setColor(1,1,1,contatoreSwipe2 * 0.1f);
			}
		}
	}
	
	/**
	 * Fades the arrow in over 2 seconds and then loops a pulse between 0.9 and 1 forever. Clicking
	 * the arrow closes the door and moves to level NUM_SCENA + 1 (61).
	 */
	private void apriPorta(){
		stage.addActor(freccia);
		
		freccia.setColor(1, 1, 1, 0);
		Timeline.createSequence()
				.beginSequence()
				.push(Tween
						.to(freccia, 5, 2.0f)
						.target(1).ease(Linear.INOUT))
				.end()
				.setCallback(new TweenCallback() {
					@Override
					public void onEvent(int type, BaseTween<?> source) {
					}
				}).start(manager);

		freccia.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Common.chiudiPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);
				
				// The listener removes itself on the first click, so further taps cannot trigger
				// the level change again.
				freccia.removeListener(this);
			
				SuoniSingleton.getInstance().playPassi();
				ScreenManager.getInstance().nextLevel(Scene60a.this, NUM_SCENA+1);
			}
		});

		float posY = freccia.getY();

		Timeline.createSequence()
				.beginSequence()
				.push(Tween
						.to(freccia, 3, 0.7f)
						.target(0.9f,0.9f).ease(Linear.INOUT))
				.push(Tween
						.to(freccia, 3, 0.7f)
						.target(1f, 1f).ease(Linear.INOUT))
				.end().repeat(-1, 0f)
				.start(manager);
	}
	

	@Override
	public void hide() {}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {}

	@Override
	public void dispose() {
		// The stage is disposed together with the textures its images draw from, and the batch is
		// disposed last.
		super.dispose();
		Common.dispose(portaTexture);
		
		Common.dispose(backgroundTexture);
		Common.dispose(frecciaTexture);
		Common.dispose(stage);
	
		Common.dispose(pezzaTexture);
		Common.dispose(quadro1Texture);
		Common.dispose(quadro2Texture);
		Common.dispose(pallaTexture);
		Common.dispose(buttonSinTexture);
		Common.dispose(buttonDesTexture);
		Common.dispose(batch);
	}
	
	
	
	
	
	//////////////////////////////////DETECT SHAKE
	private float  x, y,  z;
	private  float  last_x;; 
	private  float last_y;
	private  float last_z;
	
	/**
	 * Starting at -1 makes the first shake check see a very large time gap, so that sample gives
	 * near-zero speed and cannot trigger a drop.
	 */
	private  long lastUpdate = -1;
	private  long lastShakeTime = -1;
	
	private void detectShake(){
		long curTime = System.currentTimeMillis();
		// Samples are taken at most every 100 ms. Speed is the change in the x+y+z sum, scaled by
		// 10000 per elapsed millisecond.
		if ((curTime - lastUpdate) > 100) {
			long diffTime = (curTime - lastUpdate);
			lastUpdate = curTime;

			x = Gdx.input.getAccelerometerX();
			y = Gdx.input.getAccelerometerY();
			z = Gdx.input.getAccelerometerZ();

			float speed = Math.abs(x + y + z - last_x - last_y - last_z)/ diffTime * 10000;
			// Example: a change of 25 over 120 ms gives about 2083, which is above 2000. After a
			// trigger, further shakes are ignored for 1500 ms.
			if (speed > 2000 &&  (curTime - lastShakeTime) > 1500) {
				lastShakeTime = curTime;
				
				cadePalla();
			}
			last_x = x;
			last_y = y;
			last_z = z;
		}
	}

	private void cadePalla(){
		// The pallaCaduta flag makes the drop happen only once per init. The ball tweens to y 231
		// over 2 seconds with a bounce ease and keeps its current x.
		if (!pallaCaduta){
			SuoniSingleton.getInstance().playSynth1();
			pallaCaduta  = true;
			Timeline.createSequence()
					.beginSequence()
					.push(Tween
							.to(ball, 1, 2.0f)
							.target(ball.getX(), 231).ease(Bounce.OUT))
					.end()
					.setCallback(new TweenCallback() {
						@Override
						public void onEvent(int type, BaseTween<?> source) {
							SuoniSingleton.getInstance().playClickmetallico2();
						}
					}).start(manager);
		}
	}
}
