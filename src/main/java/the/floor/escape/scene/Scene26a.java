/*
 * Runs a code-lock screen. Eight clickable digit labels sit in two columns of four, all start at
 * 0, and each tap advances one digit by one, wrapping from 9 to 0. After every tap the digits are
 * compared with the fixed combination in numeroRotazioni. When all eight match, the labels tween
 * away, the two door halves tween open, and an arrow appears that leads to the next scene. show
 * builds everything and must run before render, which draws the stage and steps the tween manager
 * that runs all the animations.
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
import com.badlogic.gdx.graphics.g2d.BitmapFont;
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
import the.floor.escape.common.SaccaSingleton;
import the.floor.escape.common.SuoniSingleton;

public class Scene26a extends GameScreen {
	Texture portaTexture;
	TextureRegion[] portaTextureRegions;
	Texture backgroundTexture;
	Image background;
	OrthographicCamera camera;
	SpriteBatch batch;
	Texture frecciaTexture;
	Image freccia;
	int NUM_SCENA=26;
	String PRE="data/scene"+NUM_SCENA+"a/";
	Image[] porta=new Image[2];
	BitmapFont font;
	
	/**
	 * Label i is drawn at (posizioneNumeroX[i], posizioneNumeroY[i]): indices 0-3 form the left
	 * column from top to bottom, and 4-7 the right column.
	 */
	int[] posizioneNumeroX={172,172,172,172,289,289,289,289};
	int[] posizioneNumeroY={603,518,437,354,603,518,437,354};
	Label[] numero=new Label[8];
	int[] situazione=new int[8];
	/**
	 * Target digit for each label, all within 0..9 so each can be reached; label 1, for example,
	 * needs two taps, 0 to 1 to 2.
	 */
	int[] numeroRotazioni={8,2,4,4,3,4,8,4};
	
	public Scene26a() {
		init();
	}

	@Override
	public void init() {
		super.init();
	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		// The tween manager may be null and gets the raw delta, while stage actions get a delta
		// capped at 1/30 s.
		if(manager!=null)manager.update(delta);
		camera.update();
		batch.setProjectionMatrix(camera.combined);
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1/30f));
		batch.begin();
		stage.draw();
		batch.end();
		// Holding the back key requests level -1 on every rendered frame it stays pressed.
		if(Gdx.input.isKeyPressed(Keys.BACK)){
			ScreenManager.getInstance().nextLevel(this,-1);
		}
	}

	@Override
	public void resize(int width, int height) {

	}

	@Override
	public void show() {
		camera = new OrthographicCamera();
		camera.setToOrtho(false,480,800);
		stage = new Stage(new StretchViewport(480, 800));
		Gdx.input.setInputProcessor(stage);
		batch = new SpriteBatch();
		SaccaSingleton.getInstance().initSacca(stage,this,NUM_SCENA);
		
		backgroundTexture=new Texture(Gdx.files.internal(PRE+"bg.jpg"));
		background=new Image(backgroundTexture);
		background.setPosition(0, 800-background.getHeight());
		
		stage.addActor(background);

		
		portaTexture=new Texture(Gdx.files.internal(PRE+"porta.jpg"));
		// Splits the door image into a left half (index 0) and a right half (index 1) of equal
		// width.
		portaTextureRegions=TextureRegion.split(portaTexture, portaTexture.getWidth()/2, portaTexture.getHeight())[0];
		for(int i=0;i<porta.length;i++){
			porta[i]=new Image(new TextureRegionDrawable(portaTextureRegions[i]));
			// Each half pivots on its outer bottom corner: bottom-left for the left half,
			// bottom-right for the right half placed flush beside it.
			if(i==0){
				porta[i].setPosition(119, 327);
				porta[i].setOrigin(0, 0);
			}
			else {
				porta[i].setPosition(porta[i-1].getX()+porta[i-1].getWidth(),porta[i-1].getY());
				porta[i].setOrigin(porta[1].getWidth(), 0);
			}
			stage.addActor(porta[i]);
		}
		
		// One font is loaded and shared by every label's style, and dispose releases it.
		font=new BitmapFont(Gdx.files.internal("data/font/f50.fnt"),Gdx.files.internal("data/font/f50.png"),false);
		for(int i=0;i<numero.length;i++){
			final int indice=i;
			// Every digit starts at 0, so solving from a fresh screen takes 37 taps in all, the
			// sum of numeroRotazioni.
			situazione[i]=0;
			numero[i]=(new Label(situazione[i]+"",new Label.LabelStyle(font,Color.BLACK)));
			numero[i].setPosition(posizioneNumeroX[i],posizioneNumeroY[i]);
			numero[i].addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					SuoniSingleton.getInstance().playClick2();
					// Digits wrap modulo 10, so overshooting a target by one costs nine more taps
					// to come back around.
					situazione[indice]=(situazione[indice]+1)%10;
					numero[indice].setText(situazione[indice]+"");
					checkOK();
				}
			});
			stage.addActor(numero[i]);
			Common.centraOrigine(numero[i]);
		}
		
		frecciaTexture=new Texture(Gdx.files.internal("data/freccia.png"));
		freccia=new Image(frecciaTexture);
		freccia.setPosition(201, 417);
		Common.centraOrigine(freccia);
		
		Common.apriPortaInizale(stage,manager,NUM_SCENA,portaTextureRegions);
	}

	private void checkOK() {
		boolean finito=true;
		for(int i=0;i<situazione.length;i++){
			// Stops at the first digit that differs from its target.
			if(situazione[i]!=numeroRotazioni[i]){
				finito=false;
				break;
			}
		}
		
		if(finito){
			SuoniSingleton.getInstance().playCampanelle();
			Timeline t=Timeline.createSequence().beginParallel();
			for(int i=0;i<numero.length;i++){
				// Each label gets two parallel 2 s tweens, type 3 toward (15, 15) and type 5
				// toward 0, and stops taking taps so the matched code cannot change.
				t.push(Tween.to(numero[i], 3,2f).target(15,15).ease(Linear.INOUT));
				t.push(Tween.to(numero[i], 5,2f).target(0).ease(Linear.INOUT));
				numero[i].setTouchable(Touchable.disabled);
			}
			// After all label tweens end, both door halves tween for 1.2 s, and only then does
			// apriPorta run.
			t.end().setCallback(new TweenCallback() {
				
				@Override
				public void onEvent(int type, BaseTween<?> source) {
					SuoniSingleton.getInstance().playAperturaporta();
					Timeline.createSequence().beginParallel()
						.push(Tween.to(porta[0],3,1.2f).target(0,1).ease(Linear.INOUT))
						.push(Tween.to(porta[1],3,1.2f).target(0,1).ease(Linear.INOUT))
					.end().setCallback(new TweenCallback() {
						@Override
						public void onEvent(int type, BaseTween<?> source) {
							apriPorta();
						}
					}).start(manager);
				}
			}).start(manager);
			
		}
	}

	private void apriPorta() {
		stage.addActor(freccia);
		// The arrow starts fully transparent and is tweened for 2 s; the callback does nothing.
		freccia.setColor(1, 1, 1, 0);
		Timeline.createSequence().beginSequence()
		.push(Tween.to(freccia,5,2f).target(1).ease(Linear.INOUT)).end().setCallback(new TweenCallback() {
			@Override
			public void onEvent(int type, BaseTween<?> source) {
			}
		}).start(manager);
		
		freccia.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Common.chiudiPortaInizale(stage,manager,NUM_SCENA,portaTextureRegions);
				// The listener removes itself, so repeated clicks cannot request the next level
				// twice.
				freccia.removeListener(this);
				SuoniSingleton.getInstance().playPassi();
				ScreenManager.getInstance().nextLevel(Scene26a.this,NUM_SCENA+1);
			}
		});
		
		float y=freccia.getY();
		// Pulses the arrow forever, alternating 0.7 s tweens toward (0.9, 0.9) and back to (1, 1).
		Timeline.createSequence().beginSequence()
			.push(Tween.to(freccia,3,0.7f).target(0.9f,0.9f).ease(Linear.INOUT))
			.push(Tween.to(freccia,3,0.7f).target(1,1).ease(Linear.INOUT))
		.end().repeat(-1,0).start(manager);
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
		// Passes each resource made in show, the font included, to Common.dispose after the
		// superclass cleanup.
		super.dispose();
		Common.dispose(portaTexture);
		Common.dispose(backgroundTexture);
		Common.dispose(frecciaTexture);
		Common.dispose(stage);
		Common.dispose(batch);
		Common.dispose(font);
	}

}
