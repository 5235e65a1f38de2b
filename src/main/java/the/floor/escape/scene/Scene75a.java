/*
 * Runs a door puzzle with eight tiles, each cycling through four frames when clicked; when every
 * tile's frame matches the solution array, the tiles and a sliding upper panel animate out, the
 * two door halves animate, and then an arrow appears that leads to the next scene. All actors are
 * built in show, so show must run before render. Render advances the tween manager and the stage
 * each frame. The click listeners and checkOK share statoQuadro, which holds each tile's frame
 * index.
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
import com.badlogic.gdx.graphics.g2d.Batch;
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

/**
 * Fase 75a – Porta con 8 quadri a quattro stati da combinare.
 */
public class Scene75a extends GameScreen {
	/**
	 * Used for the bag setup, the door animations and the next level number (75+1 = 76).
	 */
	int NUM_SCENA = 75;
	String PRE = "data/scene" + NUM_SCENA + "a/";
	SpriteBatch batch;
	OrthographicCamera camera;
	Image background;
	Texture backgroundTexture;
	Image [] porta = new Image[2];
	Texture portaTexture;
	TextureRegion [] portaTextureRegions;
	Image freccia;
	Texture frecciaTexture;
	Texture portaSupTexture;
	Image portaSup;
	Texture quadroTexture;
	TextureRegion[] quadroTextureRegions;
	// Quadri: ognuno ha 4 stati (0-3)
	Image[] quadro = new Image[8];
	// Posizione manuale X/Y per ogni quadro (4 a sinistra, 4 a destra)
	float[] xQuadro = new float[]{
		11, 11, 11, 11,
		390, 390, 390, 390
	};
	/**
	 * Pairs with xQuadro by index, so tile 5 sits at (390, 520); y falls from 608 to 345, so index
	 * 0 is the top tile of each column.
	 */
	float[] yQuadro = new float[]{
		608, 520, 433, 345,
		608, 520, 433, 345
	};
	/**
	 * Frame index 0..3 for each tile, reset to 0 in show and compared with soluzione after every
	 * click.
	 */
	int[] statoQuadro = new int[8];
	// Soluzione: ordine specifico
	int[] soluzione = new int[]{3,2,1,0, 0,1,2,3};

	/**
	 * init only delegates to the superclass; every actor and texture is created later in show.
	 */
	public Scene75a() {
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
		if (manager != null) manager.update(delta);

		camera.update();
		batch.setProjectionMatrix(camera.combined);

		// Caps the step at 1/30 s, so a 0.1 s frame still advances actors by only about 0.033 s.
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
		batch.begin();
		stage.draw();
		batch.end();

		// Checked every frame, so it fires for as long as the back key is held.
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
		camera.setToOrtho(false, 480, 800);
		// All positions below are in this 480x800 virtual space, stretched to the real screen.
		stage = new Stage(new StretchViewport(480, 800));
		// Without this the stage receives no touches and none of the listeners below fire.
		Gdx.input.setInputProcessor(stage);
		batch = new SpriteBatch();
		SaccaSingleton.getInstance().initSacca(stage, this, NUM_SCENA);

		backgroundTexture = new Texture(Gdx.files.internal(PRE+"bg.jpg"));
		background = new Image(backgroundTexture);
		// Aligns the image's top edge with the top of the 800-high view, whatever its height.
		background.setPosition(0, 800-background.getHeight());
		stage.addActor(background);

		portaTexture = new Texture(Gdx.files.internal(PRE+"porta2.jpg"));
		// split returns rows of regions; row 0 holds the left and right halves, each half the
		// texture's width.
		portaTextureRegions = TextureRegion.split(portaTexture, portaTexture.getWidth()/2, portaTexture.getHeight())[0];
		for (int i=0; i<porta.length; i++) {
			porta[i]= new Image(new TextureRegionDrawable(portaTextureRegions[i]));
			if (i==0) {
				porta[i].setPosition(112, 317);
				porta[i].setOrigin(0,0);
			} else {
				porta[i].setPosition(porta[i-1].getX() + porta[i-1].getWidth(), porta[i-1].getY());
				// The right half sits flush against the left one, and its origin is its
				// bottom-right corner, while the left half's origin is its bottom-left.
				porta[i].setOrigin(porta[1].getWidth(),0);
			}
			stage.addActor(porta[i]);
		}

		// Quadri: ad ogni click passano allo stato successivo
		quadroTexture = new Texture(Gdx.files.internal(PRE+"pulsante.png"));
		// Four equal frames side by side; a 400-px-wide image would give 100-px frames at indices
		// 0 to 3.
		quadroTextureRegions = TextureRegion.split(quadroTexture, quadroTexture.getWidth()/4, quadroTexture.getHeight())[0];
		for (int i=0; i<quadro.length; i++) {
			// A final copy is needed because the anonymous listener captures it; it keeps each
			// listener bound to its own tile.
			final int indice = i;
			statoQuadro[indice]=0;
			quadro[indice] = new Image(new TextureRegionDrawable(quadroTextureRegions[0]));
			quadro[indice].setPosition(xQuadro[indice], yQuadro[indice]);
			Common.centraOrigine(quadro[indice]);
			stage.addActor(quadro[indice]);
			quadro[indice].addListener(new ClickListener() {
				public void clicked(InputEvent event,float x,float y) {
					SuoniSingleton.getInstance().playClick2();
					// Wraps from 3 back to 0, so a fifth click restores the first frame.
					statoQuadro[indice] = (statoQuadro[indice]+1)%4;
					Scene75a.this.quadro[indice].setDrawable(new TextureRegionDrawable(quadroTextureRegions[statoQuadro[indice]]));
					checkOK();
				}
			});
		}

		portaSupTexture = new Texture(Gdx.files.internal(PRE+"porta1.jpg"));
		// Image subclass that draws its region unscaled at its own x and y instead of using a
		// drawable.
		portaSup = new Image() {
			boolean fineDrag = false;
			TextureRegion region= new TextureRegion(portaSupTexture);
			{
				// The size comes from the region so that hit-testing covers the whole picture.
				this.setWidth(region.getRegionWidth());
				this.setHeight(region.getRegionHeight());
				this.addListener(new InputListener() {
					@Override
					public boolean touchDown(InputEvent event,float x,float y,int pointer,int button) {
						// Returning true claims the touch; touchDragged is delivered only after
						// that.
						return (pointer==0 && !fineDrag);
					}

					@Override
					public void touchDragged(InputEvent event,float x,float y,int pointer) {
						if (pointer==0 && !fineDrag) {
							// The panel's centre follows the finger, and the move is accepted only
							// while its left edge stays strictly between 0 and 242: with a 200-px
							// width, stageX 150 gives 50 and moves the panel, while stageX 90
							// gives -10 and leaves it in place.
							float xSinistra =event.getStageX()-getWidth()/2;
							if (xSinistra>0 && xSinistra<242) {
								float nuovaX = event.getStageX()-getWidth()/2;
								float yAttuale = getY();

								setPosition(nuovaX,yAttuale);

							}
						}
					}
					public void touchUp(InputEvent event,float x,float y,int pointer,int button) {
						if (pointer==0 && fineDrag) {
						}
					}
				});
			}

			@Override
			public void draw(Batch batch,float parentAlpha) {
				batch.draw(region,getX(),getY());
			}
		};

		portaSup.setPosition(119,328);
		Common.centraOrigine(portaSup);
		stage.addActor(portaSup);

		frecciaTexture=new Texture(Gdx.files.internal("data/frecciaN.png"));
		freccia = new Image(frecciaTexture);
		// Positioned now but added to the stage only in apriPorta.
		freccia.setPosition(143,339);
		Common.centraOrigine(freccia);

		// Animazione iniziale di apertura porte
		Common.apriPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);
	}

	private void checkOK() {
		boolean finito=true;
		for (int i=0;i<soluzione.length;i++) {
			// Every index is compared, so a single mismatch leaves finito false.
			if (soluzione[i]!=statoQuadro[i]) finito=false;
		}
		if (finito) {
			// Stops the panel from being dragged while it fades.
			portaSup.setTouchable(Touchable.disabled);
			SuoniSingleton.getInstance().playCampanelle();
			// Animazione uscita quadri: si ingrandiscono e svaniscono
			Timeline t = Timeline.createSequence().beginSequence().beginParallel();
			for (int i=0; i<quadro.length; i++) {
				t.push(Tween.to(quadro[i], 3, 2.0f).target(15,15).ease(Linear.INOUT));
				t.push(Tween.to(quadro[i], 5, 2.0f).target(0).ease(Linear.INOUT));
				// Disabled so that clicks during the animation can't change a state and re-trigger
				// checkOK.
				quadro[i].setTouchable(Touchable.disabled);
			}
			t.push(Tween.to(portaSup, 5, 2.0f).target(0).ease(Linear.INOUT));
			t.end().setCallback(new TweenCallback() {
				@Override
				public void onEvent(int type, BaseTween<?> source) {
					// Runs once the parallel group ends; it removes the animated actors, then
					// animates both door halves over 1.2 s and finally calls apriPorta.
					for (int i=0; i<quadro.length; i++)	quadro[i].remove();
					portaSup.remove();
					SuoniSingleton.getInstance().playAperturaporta();
					// poi le porte si aprono
					Timeline.createSequence().beginParallel()
					.push(Tween.to(porta[0], 3, 1.2f).target(0,1f).ease(Linear.INOUT))
					.push(Tween.to(porta[1], 3, 1.2f).target(0,1f).ease(Linear.INOUT)).end().setCallback(new TweenCallback() {
						@Override
						public void onEvent(int type, BaseTween<?> source) {
							apriPorta();
						}
					}).start(manager);
				}
			});

			// Timelines move only because render updates manager each frame.
			t.start(manager);
		}
	}

	private void apriPorta() {
		stage.addActor(freccia);
		// The arrow starts fully transparent, so the tween fades it in over 2 seconds.
		freccia.setColor(1,1,1,0);
		Timeline.createSequence().beginSequence()
		.push(Tween.to(freccia, 5, 2.0f).target(1f).ease(Linear.INOUT))
		.end().setCallback(new TweenCallback() {
			@Override
			public void onEvent(int type, BaseTween<?> source) {
			}
		}).start(manager);
		freccia.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event,float x,float y) {
				Common.chiudiPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);	
				// The listener removes itself so that one click triggers the level change only
				// once.
				freccia.removeListener(this);
				SuoniSingleton.getInstance().playPassi();
				ScreenManager.getInstance().nextLevel(Scene75a.this, NUM_SCENA+1);
			}
		});
		float yFreccia=freccia.getY();
		// Pulses the arrow between its two sizes, 0.7 s each way, repeating with no delay until
		// the screen changes.
		Timeline.createSequence().beginSequence()
		.push(Tween.to(freccia, 3, .7f).target(.9f,.9f).ease(Linear.INOUT))
		.push(Tween.to(freccia, 3, .7f).target(1f,1f).ease(Linear.INOUT))
		.end().repeat(Tween.INFINITY, 0f).start(manager);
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
		// Releases the textures, stage and batch created in show, after the superclass cleanup.
		super.dispose();
		Common.dispose(portaTexture);
		Common.dispose(backgroundTexture);
		Common.dispose(frecciaTexture);
		Common.dispose(stage);
		Common.dispose(portaSupTexture);
		Common.dispose(quadroTexture);
		Common.dispose(batch);
	}
}
