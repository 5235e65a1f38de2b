/*
 * Scene template: show() builds a 480x800 stage, passes it with this screen and NUM_SCENA to
 * SaccaSingleton.initSacca, then adds a background and a two-leaf door cut from one image. It also
 * prepares a forward arrow without adding it. apriPorta() puts the arrow on the stage, fades it in
 * and pulses it. On the first click it plays footsteps and asks ScreenManager for scene
 * NUM_SCENA+1. Every tween runs on the shared manager, which render() advances each frame.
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
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import the.floor.escape.common.Common;
import the.floor.escape.common.SaccaSingleton;
import the.floor.escape.common.SuoniSingleton;

public class SceneTemplate extends GameScreen {
	//riferimenti, textures
	Texture										backgroundTexture;
	Image											background;

	int	NUM_SCENA	=	3;
	/**
	 * Field initialisers run in order, so NUM_SCENA is already 3 here and the prefix becomes
	 * data/scene3/.
	 */
	String PRE	= new StringBuilder("data/scene")
	.append(NUM_SCENA).append("/").toString();

	OrthographicCamera	camera;
	SpriteBatch					batch;

	Texture									frecciaTexture;
	Image										freccia;
	Texture									portaTexture;
	TextureRegion[]							portaTextureRegions;
	/**
	 * Left and right door leaves, each one half of the door image.
	 */
	Image[]										porta	=	new Image[2];

	//costruttore
	public SceneTemplate() {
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

		if (manager != null)
			manager.update(delta);

		camera.update();
		batch.setProjectionMatrix(camera.combined);

		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));

		batch.begin();
		stage.draw();
		batch.end();

		// Gestione del back con tasto fisico
		if (Gdx.input.isKeyPressed(Keys.BACK))
			ScreenManager.getInstance().nextLevel(this, -1);
	}

	@Override
	public void resize(int width, int height) {

	}

	@Override
	public void show() {
		camera	=	new OrthographicCamera();
		camera.setToOrtho(false,480,800);

		// Stage di scena
		stage	=	new Stage(new StretchViewport(480, 800));
		Gdx.input.setInputProcessor(stage);
		batch	=	new SpriteBatch();

		// Inizializza e carica la scena nello stage
		SaccaSingleton.getInstance().initSacca(stage, this,NUM_SCENA);

		backgroundTexture = new Texture(Gdx.files.internal(new StringBuilder()
		.append(PRE).append("bg.jpg").toString()));
		background	=	new Image(backgroundTexture);
		background.setPosition(0, 800-background.getHeight());
		stage.addActor(background);
		
		// porticine
		portaTexture	=	new Texture(Gdx.files.internal(new StringBuilder()
		.append(PRE).append("porta.jpg").toString()));
		// Splits the door image into left and right halves of equal width.
		portaTextureRegions	=	TextureRegion.split(portaTexture, portaTexture.getWidth()/2, portaTexture.getHeight())[0];
		
		for(int i = 0; i<porta.length; i++) {
			porta[i] = new Image(new TextureRegionDrawable(portaTextureRegions[i]));
			if(i==0) {
				// The left leaf pivots on its bottom-left corner.
				porta[i].setPosition(119,327);
				porta[i].setOrigin(0, 0);
			} else {
				// The right leaf sits flush against the left one at the same height and pivots on
				// its bottom-right corner, its outer edge.
				porta[i].setPosition(porta[i-1].getX()+porta[i-1].getWidth(), porta[i-1].getY());
				porta[i].setOrigin(porta[1].getWidth(), 0);
			}
			stage.addActor(porta[i]);
		}
		
		// Freccia avanti
		frecciaTexture	=	new Texture(Gdx.files.internal("data/freccia.png"));
		freccia = new Image(frecciaTexture);
		// Not added to the stage here; apriPorta() adds it when the door opens.
		freccia.setPosition(201,417);
		Common.centraOrigine(freccia);
	}
	
	// Simula l'apertura della porta
	private void apriPorta() {
		// rende visibile la freccia (tipo 5: opacità)
		stage.addActor(freccia);
		// Alpha starts at 0, so the two-second tween fades the arrow up to full opacity.
		freccia.setColor(1, 1, 1, 0);
		Timeline.createSequence()
		.beginSequence()
			    .push(Tween.to(freccia, 5, 2).target(1).ease(Linear.INOUT))
		    .end()
		    .setCallback(new TweenCallback(){
				@Override
				public void onEvent(int type, BaseTween<?> source) {
				}
			})
		    .start(manager);
		freccia.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Removing the listener first makes the arrow react only once, even if it is
				// tapped again before the next screen takes over.
				freccia.removeListener(this);
				// Sound effects
				SuoniSingleton.getInstance().playPassi();
				// Requests the following scene by number, here 4.
				ScreenManager.getInstance().nextLevel(SceneTemplate.this,NUM_SCENA+1);
			}
		});
		
		float	startingY	=	freccia.getY();
		// pulsazione della freccia (tipo 3: scala)
		Timeline.createSequence()
		.beginSequence()
		.push(Tween.to(freccia, 3, 0.7f).target(0.9f,0.9f).ease(Linear.INOUT))
		.push(Tween.to(freccia, 3, 0.7f).target(1,1).ease(Linear.INOUT))
		.end()
		.repeat(-1, 0.0f)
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
	public void dispose() {
		// The superclass cleanup runs first, then the textures, stage and batch created in show()
		// are released.
		super.dispose();

		Common.dispose(portaTexture);
		Common.dispose(backgroundTexture);
		Common.dispose(frecciaTexture);
		Common.dispose(stage);
		Common.dispose(batch);
	}
}
