/*
 * Runs an escape-room scene built on a 480x800 stretched stage, where tweens are driven by the
 * inherited manager and actors by the stage. show() builds the background, a two-leaf door, an
 * item placed in the sacca, a smudge that fades with flings, and four tappable symbols. Each tap
 * moves one symbol to the next of four signs. When all four match the solution, the symbols are
 * tweened and locked, the door leaves are tweened, and apriPorta() shows an arrow that leads to
 * scene NUM_SCENA + 1.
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
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import the.floor.escape.common.Common;
import the.floor.escape.common.FontManager;
import the.floor.escape.common.SaccaSingleton;
import the.floor.escape.common.SuoniSingleton;

public class Scene85a extends GameScreen {
	SpriteBatch batch;
	OrthographicCamera camera;

	int NUM_SCENA = 85;
	String PRE = "data/scene" + NUM_SCENA + "a/";

	// grafica
	Texture portaTexture;

	TextureRegion[] portaTextureRegions;
	Image[] porta = new Image[2];

	Image background;
	Texture backgroundTexture;

	Image freccia;
	Texture frecciaTexture;

	Texture sporcoTexture;
	Image sporco;

	Texture pezzaTexture;
	Image pezza;

	/**
	 * Counts the valid flings left on the smudge. Each one lowers it by one and sets alpha to
	 * count * 0.1, so ten flings remove the smudge.
	 */
	int contatoreSwipe = 10;

	String segniString[] = { "-", "/", "+", "x" };
	float[] xSegni = { 134, 314, 134, 314 };
	float[] ySegni = { 541, 541, 428, 428 };
	Label segni[] = new Label[4];
	/**
	 * Each slot holds an index into segniString, and each starts at its own position, so the
	 * labels start as "-", "/", "+", "x". The solution {2, 3, 3, 0} needs "+", "x", "x", "-". With
	 * y growing upward, y 541 is the top row, so the order is top-left, top-right, bottom-left,
	 * bottom-right.
	 */
	int[] stato = new int[4];
	int[] soluzione = { 2, 3, 3, 0 };

	public Scene85a() {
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
		// Caps the actor step at 1/30 s, so a 0.1 s stall moves actors forward only about 0.033 s.
		// The tween manager still gets the full delta.
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
		batch.begin();
		stage.draw();
		batch.end();

		// The BACK key is polled every frame, so the level change may be asked for on several
		// frames while the key is held.
		if (Gdx.input.isKeyPressed(Keys.BACK))
			ScreenManager.getInstance().nextLevel(this, -1);
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void show() {
		// camera, stage and batch are created here rather than in the constructor, so show() has
		// to run before render().
		camera = new OrthographicCamera();
		camera.setToOrtho(false, 480, 800);
		stage = new Stage(new StretchViewport(480, 800));
		Gdx.input.setInputProcessor(stage);
		batch = new SpriteBatch();
		// sacca
		SaccaSingleton.getInstance().initSacca(stage, this, NUM_SCENA);
		// background
		backgroundTexture = new Texture(Gdx.files.internal(PRE + "bg.jpg"));
		background = new Image(backgroundTexture);
		// Places the background so its top edge meets the top of the 800-unit viewport, whatever
		// the image height.
		background.setPosition(0, 800 - background.getHeight());
		stage.addActor(background);
		// portaTexture
		portaTexture = new Texture(Gdx.files.internal(PRE + "porta.jpg"));
		// Splits the door image into a left and a right half. Row 0 of the split gives porta[0]
		// and porta[1].
		portaTextureRegions = TextureRegion.split(portaTexture, portaTexture.getWidth() / 2, portaTexture.getHeight())[0];
		for (int i = 0; i < porta.length; i++) {
			porta[i] = new Image(new TextureRegionDrawable(portaTextureRegions[i]));
			if (i == 0) {
				porta[i].setPosition(114, 316);
				// The left leaf pivots on its bottom-left corner and the right leaf on its
				// bottom-right corner, so any scaling or rotation about the origin keeps their
				// outer edges fixed.
				porta[i].setOrigin(0, 0);
			} else {
				porta[i].setPosition(porta[i - 1].getX() + porta[i - 1].getWidth(), porta[i - 1].getY());
				porta[i].setOrigin(porta[1].getWidth(), 0);
			}
			stage.addActor(porta[i]);
		}
		// pezzaTexture
		pezzaTexture = new Texture(Gdx.files.internal(PRE + "pezza.png"));
		pezza = new Image(pezzaTexture);
		pezza.setPosition(297, 203);
		Common.centraOrigine(pezza);
		stage.addActor(pezza);
		// The item is handed to Common.inserisciInSacca with slot 0.
		Common.inserisciInSacca(pezza, 0);
		// sporco
		sporcoTexture = new Texture(Gdx.files.internal(PRE + "sporco.png"));
		sporco = new Image(sporcoTexture);
		sporco.setPosition(91, 681);
		Common.centraOrigine(sporco);
		stage.addActor(sporco);
		sporco.addListener(new ActorGestureListener() {
			@Override
			public void fling(InputEvent event, float velocityX, float velocityY, int button) {
				// Every direction ends in the same gestisciSwipe() call, so only the fact that a
				// fling happened matters.
				if (Math.abs(velocityX) > Math.abs(velocityY)) {
					if (velocityX > 0) {
						gestisciSwipe();
					} else {
						gestisciSwipe();
					}
				} else {
					if (velocityY > 0) {
						gestisciSwipe();
					} else {
						gestisciSwipe();
					}
				}
				super.fling(event, velocityX, velocityY, button);
			}

		});

		for (int i = 0; i < segni.length; i++) {
			final int indice = i;
			segni[i] = new Label(segniString[i], new Label.LabelStyle(FontManager.getInstance().getBig(), Color.WHITE));
			segni[i].setPosition(xSegni[i], ySegni[i]);
			stage.addActor(segni[i]);
			Common.centraOrigine(segni[i]);
			stato[i] = i;
			segni[i].addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					SuoniSingleton.getInstance().playClick2();
					// Cycles through the four signs, for example 3 becomes 0, which turns "x" back
					// into "-".
					stato[indice] = (stato[indice] + 1) % 4;
					segni[indice].setText(segniString[stato[indice]]);
					// All four slots are checked after every tap, so the puzzle completes on the
					// tap that sets the last matching symbol.
					boolean finito = true;
					for (int i = 0; i < stato.length; i++)
						if (stato[i] != soluzione[i])
							finito = false;
					if (finito) {
						SuoniSingleton.getInstance().playCampanelle();
						Timeline t = Timeline.createSequence().beginParallel();
						for (int i = 0; i < segni.length; i++) {
							t.push(Tween.to(segni[i], 3, 2).target(15, 15).ease(Linear.INOUT));
							t.push(Tween.to(segni[i], 5, 2).target(0).ease(Linear.INOUT));
							// Disabling touch stops further taps from changing the symbols or
							// starting the completion sequence a second time.
							segni[i].setTouchable(Touchable.disabled);
						}
						// Runs the steps in order: the 2 s parallel symbol tweens, then the 1.2 s
						// door-leaf tweens, then apriPorta(). Each step starts from the callback
						// of the one before.
						t.end().setCallback(new TweenCallback() {
							@Override
							public void onEvent(int type, BaseTween<?> source) {
								SuoniSingleton.getInstance().playAperturaporta();
								Timeline.createSequence().beginParallel()
										.push(Tween.to(porta[0], 3, 1.2f).target(0, 1).ease(Linear.INOUT))
										.push(Tween.to(porta[1], 3, 1.2f).target(0, 1).ease(Linear.INOUT)).end()
										.setCallback(new TweenCallback() {
											@Override
											public void onEvent(int type, BaseTween<?> source) {
												apriPorta();
											}
										}).start(manager);
							}
						}).start(manager);
					}
				}
			});
		}

		frecciaTexture = new Texture(Gdx.files.internal("data/frecciaN.png"));
		freccia = new Image(frecciaTexture);
		freccia.setPosition(143, 339);
		Common.centraOrigine(freccia);
		// Passes the two door halves to the shared entry animation for this scene number.
		Common.apriPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);
	}

	private void gestisciSwipe() {
		// A fling counts only when getSelezionato(0) returns 2. Any other selection leaves the
		// smudge and the counter as they are.
		if (SaccaSingleton.getInstance().getSelezionato(0) == 2) {
			SuoniSingleton.getInstance().playSoffio();
			contatoreSwipe--;
			// For example, after seven valid flings the counter is 3 and alpha is 0.3. The tenth
			// fling removes the actor.
			if (contatoreSwipe == 0)
				sporco.remove();
			else
				sporco.setColor(1, 1, 1, contatoreSwipe * 0.1f);
		}
	}

	private void apriPorta() {
		stage.addActor(freccia);
		// Alpha is set to 0 before the tween starts, so the arrow begins invisible after it joins
		// the stage.
		freccia.setColor(1, 1, 1, 0);
		Timeline.createSequence()
				.beginSequence()
				.push(Tween.to(freccia, 5, 2).target(1).ease(Linear.INOUT))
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
				// The listener removes itself on the first tap, so tapping again during the exit
				// cannot call nextLevel twice.
				freccia.removeListener(this);
				SuoniSingleton.getInstance().playPassi();
				ScreenManager.getInstance().nextLevel(Scene85a.this, NUM_SCENA + 1);
			}
		});
		freccia.getY();
		// Loops a pair of 0.7 s tweens on the arrow forever, with no delay between repeats.
		Timeline.createSequence()
				.beginSequence()
				.push(Tween.to(freccia, 3, 0.7f).target(0.9f, 0.9f).ease(Linear.INOUT))
				.push(Tween.to(freccia, 3, 0.7f).target(1, 1).ease(Linear.INOUT)).end()
				.repeat(Tween.INFINITY, 0).start(manager);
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
		// Releases the inherited resources first, then the textures, stage and batch this scene
		// created in show().
		super.dispose();

		Common.dispose(portaTexture);
		Common.dispose(backgroundTexture);
		Common.dispose(frecciaTexture);
		Common.dispose(stage);
		Common.dispose(sporcoTexture);
		Common.dispose(pezzaTexture);
		Common.dispose(batch);
	}
}
