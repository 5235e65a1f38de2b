/*
 * Runs a puzzle screen where six pictures must be set to target symbols, but each picture advances
 * only while a clickable hand shows its own required one of seven poses. Clicking the hand cycles
 * statoMano from 0 to 6; clicking a picture moves its symbol forward modulo 6 when the pose
 * matches, then calls checkOK. When all six symbols equal soluzione, the pictures animate away,
 * the door leaves open and an arrow appears whose click moves to the next scene.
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

import the.floor.escape.common.Common;
import the.floor.escape.common.SaccaSingleton;
import the.floor.escape.common.SuoniSingleton;

public class Scene96a extends GameScreen {

	int NUM_SCENA = 96;

	OrthographicCamera camera;
	SpriteBatch batch;

	Image background;
	Texture backgroundTexture;
	
	String PRE = "data/scene" + NUM_SCENA + "a/";
	
	Image[] porta = new Image[2];
	Texture portaTexture;
	TextureRegion[] portaTextureRegions;
	
	Texture manoTexture;
	TextureRegion[] manoTextureRegions;
	Image mano;
	/**
	 * Hand pose from 0 to 6, matching the seven frames of mano.png; pose 0 enables no picture.
	 */
	int statoMano = 0;
	
	Texture quadroTexture;
	TextureRegion[] quadroTextureRegions;
	/**
	 * Six pictures in two columns (x 28 and 403) and three rows, each showing one of six symbol
	 * frames.
	 */
	Image[] quadro = new Image[6];
	float[] xQuadro = {28,403,28,403,28,403};
	float[] yQuadro = {590,590,477,477,360,360};
	int[] statoQuadro = new int[6];

	Texture frecciaTexture;
	Image freccia;
	
	/**
	 * Target symbol per picture; picture 2 already starts on its target 0, while picture 1 needs
	 * four advances from 0 to 4.
	 */
	int[] soluzione = new int[]{1,4,0,2,5,3};
	// Hand state (minus one) required to change each picture
	int[] permutazioneMano = new int[] {5,2,4,3,1,0};
	
	public Scene96a() {
		init();
	}

	@Override
	public void init() {
		// The hand restarts at pose 0 each time the screen is initialised.
		statoMano = 0;
		super.init();
	}


	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		if (manager != null)
			manager.update(delta);

		camera.update();

		batch.setProjectionMatrix(camera.combined);
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));

		//Stampo tutto
		batch.begin();
		stage.draw();

		batch.end();


		// No timer exists here, so leaving only needs the level change.
		if (Gdx.input.isKeyPressed(Keys.BACK)) {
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

		stage = new Stage(new StretchViewport(480, 800));
		Gdx.input.setInputProcessor(stage);

		batch = new SpriteBatch();


		//Sacca
		SaccaSingleton.getInstance().initSacca(stage, this, NUM_SCENA);


		//Background
		backgroundTexture = new Texture(Gdx.files.internal(PRE + "bg.jpg"));
		background = new Image(backgroundTexture);
		background.setPosition(0, 800 - background.getHeight());
		stage.addActor(background);
		
		//Porta
		portaTexture = new Texture(Gdx.files.internal(PRE + "porta.jpg"));
		portaTextureRegions = TextureRegion.split(portaTexture, portaTexture.getWidth()/2, portaTexture.getHeight())[0];
		for (int i=0;i<porta.length;i++) {
			porta[i] = new Image(new TextureRegionDrawable(portaTextureRegions[i]));
			if (i==0) {
				porta[i].setPosition(115, 317);
				porta[i].setOrigin(0, 0);
			} else {
				porta[i].setPosition(porta[i-1].getX()+porta[i-1].getWidth(), porta[i-1].getY());
				// Same leaf layout as the door in the previous scene: the right leaf's origin on
				// its outer edge, the left leaf's on its left edge.
				porta[i].setOrigin(porta[1].getWidth(), 0);
			}
			stage.addActor(porta[i]);
		}
		
		//Mano
		manoTexture = new Texture(Gdx.files.internal(PRE + "mano.png"));
		// The hand strip has seven equal frames, one per value of statoMano.
		manoTextureRegions = TextureRegion.split(manoTexture, manoTexture.getWidth()/7, manoTexture.getHeight())[0];
		mano = new Image(new TextureRegionDrawable(manoTextureRegions[0]));
		mano.setPosition(206, 213);
		stage.addActor(mano);
		mano.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				SuoniSingleton.getInstance().playClick2();
				// Wraps after the last pose, e.g. pose 6 goes back to 0.
				statoMano  = (statoMano+1)%7;
				mano.setDrawable(new TextureRegionDrawable(manoTextureRegions[statoMano]));
			}
		});
		
		
		//Quadri
		quadroTexture = new Texture(Gdx.files.internal(PRE + "segni.png"));
		// Six equal symbol frames; every picture starts on frame 0 and statoQuadro is reset to
		// match.
		quadroTextureRegions = TextureRegion.split(quadroTexture, quadroTexture.getWidth()/6, quadroTexture.getHeight())[0];
		for (int i=0;i<quadro.length;i++) {
			final int indice = i;
			statoQuadro[i] = 0;
			quadro[i] = new Image(new TextureRegionDrawable(quadroTextureRegions[0]));
			quadro[i].setPosition(xQuadro[i], yQuadro[i]);
			Common.centraOrigine(quadro[i]);
			stage.addActor(quadro[i]);
			quadro[i].addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					// A picture reacts only when statoMano-1 equals its entry, e.g. picture 0
					// needs pose 6 and picture 5 pose 1; since no entry is -1, pose 0 leaves all
					// pictures inert.
					if (statoMano-1 == permutazioneMano[indice]) {
						SuoniSingleton.getInstance().playClick2();
						// Advances the symbol modulo 6 (5 goes back to 0) and checks the solution
						// after each change, so the puzzle ends on the click that completes it.
						statoQuadro[indice] = (statoQuadro[indice]+1)%6;
						quadro[indice].setDrawable(new TextureRegionDrawable(quadroTextureRegions[statoQuadro[indice]]));
						checkOK();
					}
				}
			});
		}
			
		//Freccia
		frecciaTexture = new Texture(Gdx.files.internal("data/frecciaN.png"));
		freccia = new Image(frecciaTexture);
		freccia.setPosition(146, 361);
		Common.centraOrigine(freccia);

		Common.apriPortaInizale(stage, manager, NUM_SCENA,portaTextureRegions);
	}
	
	/**
	 * Runs only after a picture changes, so the starting layout, which differs from soluzione, is
	 * never checked by itself.
	 */
	private void checkOK() {
		boolean finito=true;
		for (int i=0;i<soluzione.length;i++) {
			if (soluzione[i] != statoQuadro[i])
				finito=false;
		}			
		if (finito) {
			SuoniSingleton.getInstance().playCampanelle();
			// All twelve picture tweens (two per picture) run in parallel over two seconds.
			Timeline timeline=Timeline.createSequence()
			.beginSequence()
			.beginParallel();
			for (int i=0;i<quadro.length;i++) {
				timeline.push(Tween.to(quadro[i],3,2f).target(15,15).ease(Linear.INOUT))
				.push(Tween.to(quadro[i],5,2f).target(0).ease(Linear.INOUT));
				// Pictures are disabled at once so no further click can change a symbol or call
				// checkOK again during the animation.
				quadro[i].setTouchable(Touchable.disabled);
			}
			timeline.end().setCallback(new TweenCallback() {
				@Override
				public void onEvent(int type, BaseTween<?> source) {
					// Once the pictures finish animating, they leave the stage before the door
					// opens.
					for (int i=0;i<quadro.length;i++) {
						quadro[i].remove();					
					}
					SuoniSingleton.getInstance().playAperturaporta();
					Timeline.createSequence().beginParallel()
					.push(Tween.to(porta[0], 3, 1.2f).target(0,1).ease(Linear.INOUT))
					.push(Tween.to(porta[1], 3, 1.2f).target(0,1).ease(Linear.INOUT))
					.end()
					.setCallback(new TweenCallback() {
						@Override
						public void onEvent(int type, BaseTween<?> source) {
							apriPorta();
						}
					})
					.start(manager);					
				}
			})
			.start(manager);
		}
		
	}
	
	private void apriPorta() {
		// The arrow joins the stage only now, fully transparent, and is tweened in over two
		// seconds.
		stage.addActor(freccia);
		freccia.setColor(1, 1, 1, 0);
		Timeline.createSequence()
		.beginSequence()
		.push(Tween.to(freccia,5,2f).target(1).ease(Linear.INOUT))
		.end().setCallback(new TweenCallback() {
			@Override
			public void onEvent(int type, BaseTween<?> source) {

			}
		})
		.start(manager);

		freccia.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Common.chiudiPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);
				// The listener removes itself after the first click, so extra taps start the door
				// closing and the level change only once.
				freccia.removeListener(this);
				SuoniSingleton.getInstance().playPassi();

				ScreenManager.getInstance().nextLevel(Scene96a.this, NUM_SCENA+1);
			}
		});

		float y = freccia.getY();

		// Loops forever between type-3 targets (0.9, 0.9) and (1, 1), 0.7 s each way.
		Timeline.createSequence()
		.beginSequence()
		.push(Tween.to(freccia,3,0.7f).target(0.9f,0.9f).ease(Linear.INOUT))
		.push(Tween.to(freccia,3,0.7f).target(1,1).ease(Linear.INOUT))
		.end().repeat(Tween.INFINITY, 0)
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
		// Releases the textures, stage and batch that show created.
		super.dispose();

		Common.dispose(portaTexture);
		Common.dispose(backgroundTexture);
		Common.dispose(frecciaTexture);
		Common.dispose(stage);
		Common.dispose(manoTexture);
		Common.dispose(quadroTexture);
		Common.dispose(batch);
	}
}
