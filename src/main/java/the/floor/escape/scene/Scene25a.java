/*
 * Runs a tile puzzle screen. Twelve clickable tiles sit in a grid of three columns and four rows,
 * and each shows one of twelve frames from a sprite strip, starting at random frames. Each click
 * moves one tile to its next frame and rechecks the grid. Once every tile i shows frame i, the
 * tiles fade out, the two door halves tween open, and an arrow appears that leads to the next
 * scene. show builds the stage and must run before render, which draws it and steps the shared
 * tween manager that starts every animation here.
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
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import java.util.Random;

import the.floor.escape.common.Common;
import the.floor.escape.common.SaccaSingleton;
import the.floor.escape.common.SuoniSingleton;

public class Scene25a extends GameScreen {
	Texture portaTexture;
	TextureRegion[] portaTextureRegions;
	Texture backgroundTexture;
	Image background;
	OrthographicCamera camera;
	SpriteBatch batch;
	Texture frecciaTexture;
	Image freccia;
	int NUM_SCENA=25;
	/**
	 * Asset folder for this scene, which comes out as "data/scene25a/".
	 */
	String PRE="data/scene"+NUM_SCENA+"a/";
	Image[] porta=new Image[2];
	Image[] oggetti=new Image[12];
	TextureRegion[] oggettiFrames=new TextureRegion[12];
	/**
	 * Frame index each tile currently shows, always in 0..11; tile i is solved when it holds i.
	 */
	int[] situazione=new int[12];
	Texture oggettiTexture;
	
	public Scene25a() {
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
		// The tween manager may be null and is advanced with the raw frame delta, while stage
		// actions get a delta capped at 1/30 s so a long frame cannot make actors jump.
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
		stage = new Stage(new StretchViewport(480, 800 ));
		Gdx.input.setInputProcessor(stage);
		batch = new SpriteBatch();
		SaccaSingleton.getInstance().initSacca(stage,this,NUM_SCENA);
		
		backgroundTexture=new Texture(Gdx.files.internal(PRE+"bg.jpg"));
		background=new Image(backgroundTexture);
		background.setPosition(0, 800-background.getHeight());
		stage.addActor(background);

		
		portaTexture=new Texture(Gdx.files.internal(PRE+"porta.jpg"));
		// Splits the door image into two equal-width halves from its single row: index 0 is the
		// left half, 1 the right.
		portaTextureRegions=TextureRegion.split(portaTexture, portaTexture.getWidth()/2, portaTexture.getHeight())[0];
		for(int i=0;i<porta.length;i++){
			porta[i]=new Image(new TextureRegionDrawable(portaTextureRegions[i]));
			// The left half pivots on its bottom-left corner, and the right half, placed flush
			// against it, on its bottom-right corner, so each half turns around its outer edge.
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
		
		// Frames must be randomised before the tiles are built, since each Image takes its
		// starting frame from situazione.
		mischia();
		oggettiTexture=new Texture(Gdx.files.internal(PRE+"segni.png"));
		oggettiFrames=TextureRegion.split(oggettiTexture, oggettiTexture.getWidth()/12, oggettiTexture.getHeight())[0];
		for(int i=0;i<oggetti.length;i++){
			final int indice=i;
			// Tile i sits in column i%3 and row i/3, with rows running downward 88 px apart; tile
			// 7, for example, is column 1, row 2, at (200, 410).
			int x=i%3;
			int y=i/3;
			oggetti[i]=new Image(new TextureRegionDrawable(oggettiFrames[situazione[i]]));
			oggetti[i].setPosition(118+x*82, 586-y*88);
			oggetti[i].addListener(new ClickListener(){
				@Override
				public void clicked(InputEvent event, float x, float y) {
					SuoniSingleton.getInstance().playClick2();
					// Wraps after the last frame, so a tile showing 11 goes back to 0.
					situazione[indice]=(situazione[indice]+1)%12;
					oggetti[indice].setDrawable(new TextureRegionDrawable(oggettiFrames[situazione[indice]]));
					checkFinito();
				}
			});
			stage.addActor(oggetti[i]);
		}
		
		frecciaTexture=new Texture(Gdx.files.internal("data/freccia.png"));
		freccia=new Image(frecciaTexture);
		freccia.setPosition(201, 417);
		Common.centraOrigine(freccia);
		
		Common.apriPortaInizale(stage,manager,NUM_SCENA,portaTextureRegions);
	}

	private void mischia() {
		for(int i=0;i<situazione.length;i++){
			// Each tile gets an independent value in 0..11, so duplicates are allowed.
			situazione[i]=new Random().nextInt(12);
		}
	}

	private void checkFinito() {
		boolean corretto=true;
		for(int i=0;i<situazione.length;i++){
			// Stops at the first tile whose frame differs from its index.
			if(situazione[i]!=i) {
				corretto=false;
				break;
			}
		}
		if(corretto){
			SuoniSingleton.getInstance().playCampanelle();
			Timeline t=Timeline.createSequence().beginParallel();
			for(int i=0;i<oggetti.length;i++){
				// Tiles stop taking clicks before the fade, so the solved grid cannot change
				// mid-animation.
				oggetti[i].setTouchable(Touchable.disabled);
				t.push(Tween.to(oggetti[i],5,2.5f).target(0).ease(Linear.INOUT));
			}
			// When all twelve 2.5 s tweens finish, the door halves tween together for 1.2 s, and
			// only after that does apriPorta run.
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
		// The arrow is added fully transparent and then tweened for 2 s; the callback does
		// nothing.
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
				// The listener removes itself, so a second click cannot request the next level
				// again.
				freccia.removeListener(this);
				SuoniSingleton.getInstance().playPassi();
				ScreenManager.getInstance().nextLevel(Scene25a.this,NUM_SCENA+1);
			}
		});
		
		float y=freccia.getY();
		// Loops forever with no delay, alternating 0.7 s tweens toward (0.9, 0.9) and back to (1,
		// 1).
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
		// Passes each resource created in show to Common.dispose after the superclass cleanup.
		super.dispose();
		Common.dispose(portaTexture);
		Common.dispose(backgroundTexture);
		Common.dispose(frecciaTexture);
		Common.dispose(stage);
		Common.dispose(oggettiTexture);
		Common.dispose(batch);
	}

}
