/*
 * A two-part puzzle screen. In the first part the player drags three bones onto a fixed ribcage.
 * They must go in a set order and land within a small tolerance of their targets. Finishing the
 * bones turns on a shake check, and the space key does the same job. Either one throws three
 * candles to the ground, where they can be dragged onto set spots. Once all three sit in place,
 * the door halves animate and an arrow appears that leads to scene 43. The tween manager updated
 * in render drives every animation, and sequenza, secondaParte, candeleCadute and situazione carry
 * the puzzle state between listeners.
 */
package the.floor.escape.scene;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenPaths;
import aurelienribon.tweenengine.equations.Linear;
import aurelienribon.tweenengine.equations.Quad;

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

public class Scene42a extends GameScreen {

	SpriteBatch batch;
	OrthographicCamera camera;

	Image background;
	Texture backgroundTexture;
	/**
	 * Used to build the asset folder in PRE and, plus one, the number of the next scene; BACK
	 * instead passes -1.
	 */
	int NUM_SCENA = 42;
	String PRE = "data/scene" + NUM_SCENA + "a/";
	
	Texture frecciaTexture;
	Image freccia;
	
	Texture portaTexture;
	TextureRegion[] portaTextureRegions;
	/**
	 * Two halves cut from one door texture, placed side by side in show.
	 */
	Image[] porta = new Image[2];

	//OSSA
	int[] posizioneInizialeX = {7, 357, 190};
	/**
	 * Starting spots of the draggable bones 1 to 3, read at index bone-1; a wrong drop tweens the
	 * bone back here.
	 */
	int[] posizioneInizialeY = {271, 278, 328};
	
	/**
	 * Target spots of bones 1 to 3, also read at index bone-1; checkOK compares against these and
	 * a correct drop snaps the bone here.
	 */
	int[] posizioneFinaleX = {188, 76, 302};
	int[] posizioneFinaleY = {218, 216, 219};
	
	Image base;
	Texture baseTexture;
	
	/**
	 * Drop tolerance in pixels for both bones and candles; inside render the parameter of the same
	 * name hides this field.
	 */
	int delta = 30;
	Texture[] scheletroTexture = new Texture[4];
	Image[] scheletro = new Image[4];
	/**
	 * Count of bones placed so far; bone n is accepted only while this equals n-1, and at 3 the
	 * second part starts.
	 */
	int sequenza = 0;
	/**
	 * Turns on shake detection and the space key in render.
	 */
	boolean secondaParte = false;
	
	//legno
	Image legno;
	Texture legnoTexture;
	
	//CANDELE
	Texture[] candeleTexture = new Texture[3];
	Image[] candele = new Image[3];
	//posizione dove sistemare i cappelli e farli entrare in sede
	float[] xCandele = {178, 65, 284};
	/**
	 * Target spots of the three candles, checked by checkCappelliOK with the same tolerance.
	 */
	float[] yCandele = {339, 298, 264};
	//posizione iniziale delle candele
	float[] xCandeleIniziale = {254, 79, 178};
	float[] yCandeleIniziale = {556, 547, 551};
	//posizione sul terreno dove atterrano le candele
	float[] xCandeleTerra = {368, -47, -38};
	/**
	 * Where each candle lands after caduta, and where a wrongly dropped candle tweens back to.
	 */
	float[] yCandeleTerra = {172, 294, 163};
	/**
	 * Per-candle placed flag; a placed candle stops accepting touches.
	 */
	boolean[] situazione = new boolean[3];
	
	//indica se le candele sono già cadute
	boolean candeleCadute = false;
	
	/**
	 * Starts at -1 so the first detectShake call always passes the 100 ms gate.
	 */
	private long lastUpdate = -1;
    private long lastShakeTime = -1;
    private float x, y, z;
    private float last_x, last_y, last_z;
	
	/**
	 * Resets the puzzle state through init before the screen is shown.
	 */
	public Scene42a() {
		init();
	}
	
	@Override
	public void init() {
		
		// Puzzle counters are reset before the base init runs.
		sequenza = 0;
		secondaParte = false;
		candeleCadute = false;
        super.init();
	}
	
	@Override
	public void render(float delta) {

		// Shake detection runs in the second part only, and stops once the candles have fallen,
		// because caduta sets candeleCadute.
		if(secondaParte && !candeleCadute)
			detectShake();
		
		// Each frame clears the screen, advances the tweens, draws the stage, then polls keys.
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
		if (manager != null)
			manager.update(delta);

		camera.update();
		batch.setProjectionMatrix(camera.combined);

		// The step is capped at 1/30 s, so a long frame moves actors at most as far as a 30 fps
		// frame would.
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
		batch.begin();
		stage.draw();
		batch.end();

		// BACK asks the screen manager to leave with level value -1.
		if (Gdx.input.isKeyPressed(Keys.BACK)) {
			ScreenManager.getInstance().nextLevel(this, -1);
		}
		
		//premo lo SPAZIO quando mi trovo nella seconda parte indovinello per far cadere le candele
		if(secondaParte && Gdx.input.isKeyPressed(Keys.SPACE)){
			// Polled every frame, so this runs again on each frame the key stays down.
			caduta();
		}
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void show() {

		// Both camera and viewport use a 480x800 virtual world, and the StretchViewport scales it
		// to any window size.
		camera = new OrthographicCamera();
		camera.setToOrtho(false, 480, 800);
		stage = new Stage(new StretchViewport(480, 800));
		Gdx.input.setInputProcessor(stage);
		batch = new SpriteBatch();

		SaccaSingleton.getInstance().initSacca(stage, this, NUM_SCENA);
		
		//////////////////////////////////// BACKGROUND
		backgroundTexture = new Texture(Gdx.files.internal(PRE + "bg.jpg"));
		background = new Image(backgroundTexture);
		// Aligns the top edge of the background with the top of the 800-high world.
		background.setPosition(0, 800 - background.getHeight());
		stage.addActor(background);
		//////////////////////////////////// BACKGROUND
		
		//////////////////////////////////// PORTA
		portaTexture = new Texture(Gdx.files.internal(PRE + "porta.jpg"));
		// Splits the door texture into a left and a right half of equal width, taking the single
		// row the split returns.
		portaTextureRegions = TextureRegion.split(portaTexture, portaTexture.getWidth() / 2, portaTexture.getHeight())[0];
		for (int i = 0; i < porta.length; i++) {
			porta[i] = new Image(new TextureRegionDrawable(portaTextureRegions[i]));
			if (i == 0) {
				// Left half sits at a fixed spot with its origin at its bottom-left corner.
				porta[i].setPosition(119, 327);
				porta[i].setOrigin(0, 0);
			} else {
				// Right half starts where the left ends, with its origin at its own right edge.
				// Any scale about the origin then keeps each half's outer edge fixed.
				porta[i].setPosition(porta[i - 1].getX() + porta[i - 1].getWidth(), porta[i - 1].getY());
				porta[i].setOrigin(porta[1].getWidth(), 0);
			}
			stage.addActor(porta[i]);
		}
		//////////////////////////////////// PORTA
		
		//////////////////////////////////// OSSA
		for (int i = 0; i < scheletro.length; i++) {
			// Bone textures load as 0a.png to 3a.png; bone 0 is the fixed ribcage and gets no
			// listener.
			final int indice = i;
			scheletroTexture[i] = new Texture(Gdx.files.internal(PRE + i + "a.png"));
			
			if (i == 0) {//cassa toracica
				scheletro[i] = new Image(scheletroTexture[i]);
				scheletro[i].setPosition(46,165);
				
			}else {
				
				scheletro[i] = new Image(scheletroTexture[i]){
					
					{
						addListener(new InputListener(){
							
							// Returning true only for the first pointer makes this listener
							// receive that pointer's drag and up events.
							public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
								if(pointer == 0)
									return true;
								return false;
							}
							
							public void touchDragged(InputEvent event, float x, float y, int pointer) {
								if(pointer==0){
									// Centres the bone on the finger in stage coordinates.
									float posX = event.getStageX() - getWidth() / 2f;
									float posY = event.getStageY() - getHeight() / 2f;
									setPosition(posX, posY);
								}
							}
							
							public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
								if(pointer==0){
									// A drop counts only when it is this bone's turn, it lies
									// within the tolerance, and no return animation is running.
									// For bone 2 the test needs sequenza 1 and X within 76 ± 30,
									// that is 46 to 106.
									if(sequenza == (indice-1) && checkOK(indice) && !animazione){
										//tolgo il listener
										setTouchable(Touchable.disabled);
										SuoniSingleton.getInstance().playClickmetallico2();
										//sistemo posizione corretta
										setX(posizioneFinaleX[indice-1]);
										setY(posizioneFinaleY[indice-1]);
										
										//fa una piccola animazione, come se l'osso fosse "attratto"
										Timeline.createSequence()
											.beginSequence()
											.push(Tween.to(scheletro[indice], 3, .5f).target(.95f, .95f).ease(Linear.INOUT))
											.push(Tween.to(scheletro[indice], 3, .5f).target(1f, 1f).ease(Linear.INOUT))
										.end()
										.start(manager);
										
										//altro pezzo indovinello ok
										sequenza++;
										
										// After the third bone the candle stage of the puzzle
										// unlocks.
										if(sequenza == 3){
											SuoniSingleton.getInstance().playCampanelle();
											secondaParte = true;
										}
									}else{
										
										// Marks a return in progress so a drop made during it is
										// rejected; the callback clears the flag once the bone is
										// back at its start.
										animazione = true;
										
										SuoniSingleton.getInstance().playErrore();
										
										//sbagliato
										Timeline.createSequence()
											.beginSequence()
												.push(Tween.to(scheletro[indice], 1, 1).target(posizioneInizialeX[indice-1], posizioneInizialeY[indice-1]).ease(Linear.INOUT))
											.end()
											.setCallback(new TweenCallback(){

												@Override
												public void onEvent(int type, BaseTween<?> source) {
													animazione = false;
												}
												
											})
										.start(manager);
										
									}
								}
							}
						});
					}
					boolean animazione = false;
				};
				
				// Bones 1 to 3 start at index i-1 of the starting arrays.
				scheletro[i].setPosition(posizioneInizialeX[i-1], posizioneInizialeY[i-1]);
				
				

			}
			stage.addActor(scheletro[i]);
		}
		//////////////////////////////////// OSSA
		
		//////////////////////////////////// LEGNO
		legnoTexture = new Texture(Gdx.files.internal(PRE + "legno.png"));
		legno = new Image(legnoTexture);
		legno.setPosition(97, 534);
		// Centres the origin, as is done for the candles and the arrow.
		Common.centraOrigine(legno); 
		stage.addActor(legno);
		//////////////////////////////////// LEGNO
		
		///////////////////////////////////// CANDELE
		for (int i = 0; i < candele.length; i++) {
			final int indice = i;
			//la candela parte non ancora sistemata
			situazione[i] = false;
			
			// Candle textures load as 1.png to 3.png.
			candeleTexture[i] = new Texture(Gdx.files.internal(PRE + (i+1) + ".png"));
			candele[i] = new Image(candeleTexture[i]){
				{
					addListener(new InputListener(){
						
						public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
							// Touch is taken only by candles not yet placed. Dragging and dropping
							// stay inert until candeleCadute is set.
							if(pointer == 0 && !situazione[indice])
								return true;
							return false;
						}
						
						public void touchDragged(InputEvent event, float x, float y, int pointer) {
							if(pointer==0 && !situazione[indice] && candeleCadute){
								float posX = event.getStageX() - getWidth() / 2f;
								float posY = event.getStageY() - getHeight() / 2f;
								setPosition(posX, posY);
							}
						}
						
						public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
							if(pointer==0 && !situazione[indice] && candeleCadute){
								// For candle 0 the target is (178, 339), so X must lie in 148 to
								// 208 and Y in 309 to 369.
								if(checkCappelliOK(indice)){
									SuoniSingleton.getInstance().playAggancio();
									// Raises the placed candle in the draw order, then snaps it
									// and starts an endless pulse.
									candele[indice].setZIndex(11);
									situazione[indice] = true;
									setX(xCandele[indice]);
									setY(yCandele[indice]);
									
									//fa una piccola animazione, come se la candela fosse "attratta"
									Timeline.createSequence()
										.beginSequence()
										.push(Tween.to(candele[indice], 3, .5f).target(.95f, .95f).ease(Linear.INOUT))
										.push(Tween.to(candele[indice], 3, .5f).target(1f, 1f).ease(Linear.INOUT))
										.end()
										.repeat(-1,0)
									.start(manager);
									
									//controllo se ha bene inserito tutte le candele
									boolean finito = true;
									// The puzzle is finished only when every candle's flag is set.
									for(int j=0;j<situazione.length;j++){
										if(!situazione[j]){
											finito = false;
											break;
										}
									}
									
									// On completion the wood, candles and bones are hidden, then
									// both door halves tween together for 1.2 s and apriPorta runs
									// at the end.
									if(finito){
										//nascondo tutto
										legno.setVisible(false);
										for (int j = 0; j < candele.length; j++) {
											candele[j].setVisible(false);
										}
										for (int j = 0; j < scheletro.length; j++) {
											scheletro[j].setVisible(false);
										}
										
										//suono apertura porta
										SuoniSingleton.getInstance().playAperturaporta();
										
										//apro porta
										Timeline.createSequence()
												.beginParallel()
													.push(Tween.to(porta[0], 3, 1.2f).target(0, 1).ease(Linear.INOUT))
													.push(Tween.to(porta[1], 3, 1.2f).target(0, 1).ease(Linear.INOUT))
												.end()
												.setCallback(new TweenCallback() {

													@Override
													public void onEvent(int type,
															BaseTween<?> source) {

														// Runs once the door tween completes.
														apriPorta();

													}
												})
											.start(manager);
									}
									
								}else{
									//animazione ritorno candela sul terreno
									Timeline.createSequence()
										.beginSequence()
										.push(Tween.to(candele[indice], 1, 1.0f)
											.target(xCandeleTerra[indice], yCandeleTerra[indice])
											.ease(Linear.INOUT))
											.end()
										.start(manager);
								}
							}
						}
					});
				}
			};

			
			// Candles start above the scene and are not draggable until caduta has run.
			candele[i].setPosition(xCandeleIniziale[i], yCandeleIniziale[i]);
			Common.centraOrigine(candele[i]);
			stage.addActor(candele[i]);
		}
		///////////////////////////////////// CANDELE
    
		frecciaTexture = new Texture(Gdx.files.internal("data/freccia.png"));
		freccia = new Image(frecciaTexture);
		// Created here but added to the stage only by apriPorta.
		freccia.setPosition(201, 417);
		Common.centraOrigine(freccia);
		
        Common.apriPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);
	}
	
	/**
	 * Bone i is checked against target index i-1, with X and Y each allowed within delta either
	 * side, inclusive.
	 */
	private boolean checkOK(int i){
		if((scheletro[i].getX() > (posizioneFinaleX[i-1] + delta)) || (scheletro[i].getX() < (posizioneFinaleX[i-1] - delta)))
			return false;
		if((scheletro[i].getY() > (posizioneFinaleY[i-1] + delta)) || (scheletro[i].getY() < (posizioneFinaleY[i-1] - delta)))
			return false;
		return true;
	}
	
	/**
	 * Shows the arrow that leads on. It fades in from zero alpha over 2 s, then pulses forever.
	 */
	private void apriPorta(){
		stage.addActor(freccia);
		freccia.setColor(1, 1, 1, 0);

		Timeline.createSequence().beginSequence()
			.push(Tween.to(freccia, 5, 2).target(1).ease(Linear.INOUT))
		.end().setCallback(new TweenCallback(){
			public void onEvent(int type, BaseTween<?> source) {
			}
		}).start(manager);
		
		// A click closes the door, plays steps, and moves to scene NUM_SCENA + 1, which is 43.
		freccia.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Common.chiudiPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);
				// The listener removes itself, so a second click cannot ask for the next level
				// again.
				freccia.removeListener(this);
				SuoniSingleton.getInstance().playPassi();
				ScreenManager.getInstance().nextLevel(Scene42a.this, NUM_SCENA + 1);
			}
		});

		freccia.getY();
		Timeline.createSequence().beginSequence()
			.push(Tween.to(freccia, 3, .7f).target(.9f, .9f).ease(Linear.INOUT))
			.push(Tween.to(freccia, 3, .7f).target(1, 1).ease(Linear.INOUT))
		.end().repeat(-1, 0).start(manager);
    }
	
	/**
	 * Drops all candles at once and unlocks candle dragging.
	 */
	private void caduta(){
		SuoniSingleton.getInstance().playSoffio();
		
		// A parallel group, so all three candles and their second tweens run at the same time.
		Timeline t = Timeline.createSequence().beginParallel();
		for (int i = 0; i < candele.length; i++) {
			t
			.push(Tween.to(candele[i], 1, 3).waypoint(xCandeleIniziale[i] - 100, yCandeleIniziale[i] - 100).target(xCandeleTerra[i], yCandeleTerra[i]).ease(Quad.INOUT).path(TweenPaths.catmullRom))
			.push(Tween.to(candele[i], 4, 3).target(1440).ease(Quad.INOUT));
		}
		// Each candle follows a catmull-rom path through a waypoint 100 left and 100 below its
		// start and ends at its ground spot; a second tween drives type 4 to 1440 over the same 3
		// s.
		t.end().start(manager);
		
		// Set once the tweens start; it also ends shake detection in render.
		candeleCadute = true;
	}
	
	/**
	 * Same tolerance test as checkOK, but candle i uses target index i directly.
	 */
	private boolean checkCappelliOK(int i){
		if((candele[i].getX() > (xCandele[i] + delta)) || (candele[i].getX() < (xCandele[i] - delta)))
			return false;
		if((candele[i].getY() > (yCandele[i] + delta)) || (candele[i].getY() < (yCandele[i] - delta)))
			return false;
		return true;
	}
	
    /**
     * Polls the accelerometer at most every 100 ms. Rapid change in the summed axes triggers
     * caduta, with at least 1.5 s between triggers.
     */
    private void detectShake() {

        long curTime = System.currentTimeMillis();
        // only allow one update every 100ms.
        if ((curTime - lastUpdate) > 100) {
            // On the very first call this is roughly the current epoch time, so the computed speed
            // is tiny and cannot trigger.
            long diffTime = (curTime - lastUpdate);
            lastUpdate = curTime;

            x = Gdx.input.getAccelerometerX();
            y = Gdx.input.getAccelerometerY();
            z = Gdx.input.getAccelerometerZ();

            // The change in the summed axes is scaled by 10000 over the elapsed milliseconds. A
            // change of 25 over 100 ms gives 25 / 100 * 10000 = 2500, which is above 2000.
            float speed = Math.abs(x + y + z - last_x - last_y - last_z) / diffTime * 10000;
            if (speed > 2000f) {
                if ((curTime - lastShakeTime) > 1500) {
                    lastShakeTime = curTime;
                    caduta();
                }
                // se il tempo è inferiore al delay non faccio nulla
            }

            // Readings are stored every poll, whether or not a shake was found, so the next poll
            // compares against this one.
            last_x = x;
            last_y = y;
            last_z = z;
        }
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
	
	/**
	 * Frees the textures, stage and batch created in show, after the base class cleanup.
	 */
	@Override
	public void dispose() {
		super.dispose();
		
		Common.dispose(portaTexture);
		Common.dispose(backgroundTexture);
		Common.dispose(frecciaTexture);
		Common.dispose(stage);
		Common.dispose(baseTexture);
		Common.dispose(legnoTexture);
		
		// Each bone and candle texture is freed in turn.
		for (int i = 0; i < scheletroTexture.length; i++) {
			Common.dispose(scheletroTexture[i]);
		}
		for (int i = 0; i < candeleTexture.length; i++) {
			Common.dispose(candeleTexture[i]);
		}
		Common.dispose(batch);
	}
}
