/*
 * Builds and runs one 480 by 800 scene. show loads a top-aligned background, a door image cut into
 * two halves placed side by side, and a modal window of three coin images, all as actors on one
 * stage. render clears the screen, advances the shared tween manager, then acts and draws the
 * stage. apriPorta fades in a pulsing arrow whose click plays footsteps and moves on to scene
 * NUM_SCENA + 1, and dispose releases what show created.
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
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import the.floor.escape.common.Common;
import the.floor.escape.common.ImageDebug;
import the.floor.escape.common.SaccaSingleton;
import the.floor.escape.common.SuoniSingleton;

public class SceneWINDOW extends GameScreen {
	OrthographicCamera camera;
	SpriteBatch batch;
	Image background;
	Texture backgroundTexture;
	Image freccia;
	Texture frecciaTexture;

	Texture portaTexture;
	TextureRegion[] portaTextureRegions;

	/**
	 * Scene number used for both the asset folder and the next-level target: with 3, PRE is
	 * "data/scene3/" and the arrow leads to level 4.
	 */
	int NUM_SCENA = 3;
	String PRE = "data/scene" + NUM_SCENA + "/";
	Image[] porta = new Image[2];
	Skin skin;
	Texture[] coinTextures = new Texture[3];

	public SceneWINDOW() {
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
		// Tweens started on manager in apriPorta advance only through this update, so without it
		// the arrow would never fade in or pulse.
		if (manager != null) {
			manager.update(delta);
		}
		camera.update();
		batch.setProjectionMatrix(camera.combined);

		// The step is capped at 1/30 s, so after a long frame the stage advances by at most about
		// 33 ms.
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
		batch.begin();
		stage.draw();
		batch.end();

		if (Gdx.input.isKeyPressed(Keys.BACK)) {
			ScreenManager.getInstance().nextLevel(this, -1);
		}
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void show() {
		camera = new OrthographicCamera();
		camera.setToOrtho(false, 480, 800); // Create a full screen 2D
											// camera
		stage = new Stage(new StretchViewport(480, 800));
		Gdx.input.setInputProcessor(stage);

		batch = new SpriteBatch();
		
		SaccaSingleton.getInstance().initSacca(stage, this, NUM_SCENA);

		backgroundTexture = new Texture(Gdx.files.internal(PRE + "bg.jpg"));
		background = new Image(backgroundTexture);
		// Aligns the image top with the 800-unit top edge; a 700-high image lands at y = 100.
		background.setPosition(0, 800 - background.getHeight());
		stage.addActor(background);

		portaTexture = new Texture(Gdx.files.internal(PRE + "porta.jpg"));
		// split returns rows of tiles; cutting at half the width gives one row of two regions, and
		// [0] takes that row.
		portaTextureRegions = TextureRegion.split(portaTexture, portaTexture.getWidth() / 2, portaTexture.getHeight())[0];
		for (int i = 0; i < porta.length; i++) {
			porta[i] = new Image(new TextureRegionDrawable(portaTextureRegions[i]));
			if (i == 0) {
				// Origin at the bottom-left corner, so scaling or rotation pivots on the left
				// half's outer edge.
				porta[i].setPosition(119, 327);
				porta[i].setOrigin(0, 0);
			} else {
				// Starts where the left half ends, at x = 119 + left width on the same y, with its
				// origin at its bottom-right corner so it pivots on its outer edge.
				porta[i].setPosition(porta[i - 1].getX() + porta[i - 1].getWidth(), porta[i - 1].getY());
				porta[i].setOrigin(porta[1].getWidth(), 0);
			}
			stage.addActor(porta[i]);
		}

		frecciaTexture = new Texture(Gdx.files.internal("data/freccia.png"));

		freccia = new ImageDebug(frecciaTexture);
		freccia.setPosition(201, 417);
		Common.centraOrigine(freccia);

		skin = new Skin(Gdx.files.internal("data/uiskin.json"));
		Window finestra = new Window("", skin);
		finestra.setModal(true);
		finestra.setMovable(false);

		// Each coin loads its own Texture, so all three are disposed one by one; add without row()
		// keeps the images in one row.
		for(int i=0; i<3; i++){
			coinTextures[i] = new Texture( "data/coin.png" );
			Image image = new Image( coinTextures[i] );
			finestra.add(image);
		}
		finestra.setPosition(100, 100);
		finestra.setSize(100,100);
		stage.addActor(finestra);
	}

	/**
	 * Adds the arrow with alpha 0, starts a two-second tween on it and an endless pulse to 0.9 and
	 * back, 0.7 s each way, all on manager.
	 */
	private void apriPorta() {
		stage.addActor(freccia);
		freccia.setColor(1f, 1f, 1f, 0f);
		Timeline.createSequence().beginSequence()
		.push(Tween.to(freccia, 5, 2.0f).target(1f).ease(Linear.INOUT))
		.end().setCallback(new TweenCallback() {
			@Override
			public void onEvent(int type, BaseTween<?> source) {
			}
		}).start(manager);

		freccia.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Removing the listener first means only the first click changes level.
				freccia.removeListener(this);
				SuoniSingleton.getInstance().playPassi();
				ScreenManager.getInstance().nextLevel(SceneWINDOW.this, NUM_SCENA + 1);
			}
		});
		freccia.getY();
		Timeline.createSequence().beginSequence()
		.push(Tween.to(freccia, 3, 0.7f).target(0.9f,0.9f).ease(Linear.INOUT))
		.push(Tween.to(freccia, 3, 0.7f).target(1f,1f).ease(Linear.INOUT))
		.end().repeat(Tween.INFINITY, 0.0f).start(manager);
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
		super.dispose();
		Common.dispose(portaTexture);
		Common.dispose(backgroundTexture);
		Common.dispose(frecciaTexture);
		Common.dispose(stage);
		Common.dispose(batch);
		Common.dispose(skin);
		for (int i = 0; i < coinTextures.length; i++)
			Common.dispose(coinTextures[i]);
	}
}
