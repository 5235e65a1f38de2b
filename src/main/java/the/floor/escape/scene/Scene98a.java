/*
 * Runs a 3x3 tile puzzle screen with a two-panel door. show() deals each of nine tiles a random
 * frame from a nine-frame strip. Each tap cycles one tile's frame, and checkFinito() tests after
 * every tap whether tile i shows frame i. On success the tiles fade out, the door halves tween,
 * and their callback calls apriPorta(), which reveals an arrow leading to the next level. The
 * situazione array is the shared state between the listeners and the check.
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

public class Scene98a extends GameScreen {
	SpriteBatch batch;
	OrthographicCamera camera;
	int NUM_SCENA=98;
	String PRE="data/scene"+NUM_SCENA+"a/";

	Texture backgroundTexture;
	Image background;
	
	Texture portaTexture;
	TextureRegion[] portaTextureRegions;
	Image[] porta=new Image[2];
	
	Image[] oggetti=new Image[9];
	Texture oggettiTexture;
	TextureRegion[] oggettiFrames= new TextureRegion[9];
	
	/**
	 * Frame index currently shown by each tile, each in 0..8; the puzzle is solved when
	 * situazione[i]==i for every i.
	 */
	int[] situazione=new int[9];
	
	Texture frecciaTexture;
	Image freccia;
	
	public Scene98a() {
		super();
		init();
	}
	
	@Override
	public void init() {
		super.init();
	}
	
	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0f, 0f, 0f, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		if(manager!=null)
			manager.update(delta);
		camera.update();
		batch.setProjectionMatrix(camera.combined);
		// Stage time is capped at 1/30 s per frame, while the tween manager receives the unclamped
		// delta.
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
		
		batch.begin();
		stage.draw();
		batch.end();
		if(Gdx.input.isKeyPressed(Keys.BACK)) {
			ScreenManager.getInstance().nextLevel(this,-1);
		}
	}

	@Override
	public void resize(int width, int height) {	
	}

	@Override
	public void show() {
		camera = new OrthographicCamera();
		camera.setToOrtho(false, 480, 800);
		stage=new Stage(new StretchViewport(480,800));
		Gdx.input.setInputProcessor(stage);
		
		batch = new SpriteBatch();

		SaccaSingleton.getInstance().initSacca(stage, this, NUM_SCENA);
		backgroundTexture=new Texture(Gdx.files.internal(PRE+"bg.jpg"));
		background=new Image(backgroundTexture);
		background.setPosition(0, 800-background.getHeight());
		stage.addActor(background);
		
		portaTexture=new Texture(Gdx.files.internal(PRE+"porta.jpg"));
		// The door halves are laid out as in the other door scenes: the left half anchored at
		// (114,316) with origin bottom-left, the right half flush beside it with origin
		// bottom-right.
		portaTextureRegions=TextureRegion.split(portaTexture, portaTexture.getWidth()/2, portaTexture.getHeight())[0];
		for (int i=0;i<porta.length;i++) {
			porta[i]=new Image(new TextureRegionDrawable(portaTextureRegions[i]));
			if(i==0) {
				porta[i].setPosition(114, 316);
				porta[i].setOrigin(0, 0);
			} else {
				porta[i].setPosition(porta[i-1].getX()+porta[i-1].getWidth(), porta[i-1].getY());
				porta[i].setOrigin(porta[1].getWidth(), 0);	
			}
			stage.addActor(porta[i]);
		}
		
		// Must run before the tiles are built, since each tile's first frame is read from
		// situazione.
		mischia();
		oggettiTexture=new Texture(Gdx.files.internal(PRE+"pezzi.png"));
		// Splits the strip into nine equal-width frames, replacing the array allocated at the
		// field.
		oggettiFrames=TextureRegion.split(oggettiTexture, oggettiTexture.getWidth()/9, oggettiTexture.getHeight())[0];
		for (int i=0;i<oggetti.length;i++) {
			int indice=i;
			// Grid column and row from the index. For example, i=5 gives column 2 and row 1,
			// placing the tile at (111+166, 554-115) = (277, 439); rows go downward.
			int x=(i%3);
			int y=i/3; 
			oggetti[i]=new Image(new TextureRegionDrawable(oggettiFrames[situazione[i]]));
			oggetti[i].setPosition(111+(x*83), 554-(y*115));
			oggetti[i].addListener(new ClickListener() {
				public void clicked(InputEvent event, float x, float y) {
					SuoniSingleton.getInstance().playClick2();
					// Cycles the frame with wrap-around, so frame 8 becomes 0.
					situazione[indice]=(situazione[indice]+1)%9;
					oggetti[indice].setDrawable(new TextureRegionDrawable(oggettiFrames[situazione[indice]]));
					// Checked only after a tap, so a freshly dealt solved grid is not detected
					// until a tile is tapped.
					checkFinito();
				}
			});
			stage.addActor(oggetti[i]);
		}
		
		frecciaTexture=new Texture(Gdx.files.internal("data/frecciaN.png"));
		freccia=new Image(frecciaTexture);
		freccia.setPosition(143, 339);
		Common.centraOrigine(freccia);
		Common.apriPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);
	}
	
	private void mischia() {
		for (int i=0;i<situazione.length;i++) {
			// Each value is drawn independently, so repeated frames across tiles are allowed.
			situazione[i]=new Random().nextInt(9);
		}
	}
	
	private void checkFinito() {
		boolean corretto=true;
		for (int i=0;i<situazione.length;i++) {
			// Stops at the first tile out of place, since one mismatch is enough.
			if(situazione[i]!=i) {
				corretto=false;
				break;
			}
		}
		if(corretto) {
			SuoniSingleton.getInstance().playCampanelle();
			Timeline t=Timeline.createSequence().beginParallel();
			for (int i=0;i<oggetti.length;i++) {
				// Disables the tiles so no tap can change situazione or start the success sequence
				// again while the fade runs.
				oggetti[i].setTouchable(Touchable.disabled);
				t=t.push(Tween.to(oggetti[i], 5, 2.5f).target(0).ease(Linear.INOUT));
			}
			// Once all tiles have faded over 2.5 s, the door opens over 1.2 s, and then the arrow
			// appears.
			t=t.end().setCallback(new TweenCallback() {
				@Override public void onEvent(int type, BaseTween<?> source) {
					SuoniSingleton.getInstance().playAperturaporta();
					Timeline.createSequence().beginParallel().
					push(Tween.to(porta[0], 3, 1.2f).target(0f, 1).ease(Linear.INOUT)).
					push(Tween.to(porta[1], 3, 1.2f).target(0f, 1).ease(Linear.INOUT)).
					end().setCallback(new TweenCallback() {
						@Override public void onEvent(int type, BaseTween<?> source) {
							apriPorta();
						}
					}).start(manager);
				}
			});
			t.start(manager);
		}
	}
	
	/**
	 * Adds the arrow at zero alpha and fades it in over 2 s. It also attaches a self-removing
	 * click that moves to level NUM_SCENA+1 and starts an endless 0.7 s tween to 0.9,0.9 and back
	 * on the arrow.
	 */
	private void apriPorta() {
		stage.addActor(freccia);
		freccia.setColor(1, 1, 1, 0);
		Timeline.createSequence().beginSequence().
		push(Tween.to(freccia, 5, 2.0f).target(1).ease(Linear.INOUT)).
		end().setCallback(new TweenCallback() {
			@Override public void onEvent(int type, BaseTween<?> source) {
			}
		}).start(manager);

		freccia.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				Common.chiudiPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);
				freccia.removeListener(this);
				SuoniSingleton.getInstance().playPassi();
				ScreenManager.getInstance().nextLevel(Scene98a.this,NUM_SCENA+1);
			}
		});

		freccia.getY();
		Timeline.createSequence().beginSequence().
		push(Tween.to(freccia, 3, 0.7f).target(0.9f,0.9f).ease(Linear.INOUT)).
		push(Tween.to(freccia, 3, 0.7f).target(1,1).ease(Linear.INOUT)).
		end().repeat(-1,0).start(manager);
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
		// Releases the textures, stage and batch made in show(); the tile drawables are regions of
		// oggettiTexture and are freed along with it.
		super.dispose();
		Common.dispose(portaTexture);
		Common.dispose(backgroundTexture);
		Common.dispose(frecciaTexture);
		Common.dispose(stage);
		Common.dispose(oggettiTexture);
		Common.dispose(batch);
	}
}
