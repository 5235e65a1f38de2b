/*
 * Runs a puzzle scene with ten draggable arrows, left and right columns of five, that the player
 * slides sideways inside fixed ranges. `show` builds the stage, the two door halves and the
 * arrows. Each release of a finger calls `checkFinito`, which compares the arrows' x positions.
 * When both columns match their pattern, a chain of tweens on `manager` plays: the arrows animate,
 * then the doors, then `apriPorta` adds a pulsing exit arrow whose click moves to the next scene.
 * `render` advances both `manager` and the stage each frame, so nothing animates unless it keeps
 * running.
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

public class Scene68a extends GameScreen {
	SpriteBatch batch;
	Texture backgroundTexture;
	Image background;
	OrthographicCamera camera;

	Texture portaTexture;
	TextureRegion[] portaTextureRegions;

	Texture frecciaTexture;
	Image freccia;

	Texture puntatoreTexture;

	/**
	 * The scene number drives the asset folder, the sacca and door helpers, and the next level
	 * (`NUM_SCENA + 1`, 69).
	 */
	int NUM_SCENA = 68;
	String PRE = "data/scene" + NUM_SCENA + "a/";

	/**
	 * Left and right halves of the door texture, filled in `show` from the two regions of
	 * `portaTextureRegions`.
	 */
	Image[] porta = new Image[2];
	/**
	 * Indices 0 to 4 form the left column (flipped, range `minX1`..`maxX1`); indices 5 to 9 form
	 * the right column (range `minX2`..`maxX2`).
	 */
	Image[] puntatore = new Image[10];

	/**
	 * A column's x bounds are exclusive: a drag whose target x equals a bound is ignored.
	 */
	float minX1 = 114;
	float minX2 = 239;

	float maxX1 = 190;
	float maxX2 = 319;

	/**
	 * Row heights shared by both columns: arrow i and arrow i+5 sit at the same y.
	 */
	float[] yPuntatori = { 595, 531, 469, 407, 346 };

	public Scene68a() {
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
		if (manager != null) {
			manager.update(delta);
		}

		camera.update();
		batch.setProjectionMatrix(camera.combined);

		// Caps the stage step at 1/30 s so a slow frame cannot jump actor actions far ahead;
		// `manager` still gets the uncapped delta.
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));

		batch.begin();
		stage.draw();
		batch.end();

		// Checked every frame, so `nextLevel` with -1 is called again on each frame the key stays
		// held.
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
		// Camera and viewport share the 480x800 virtual size, so every hard-coded position below
		// is in these units.
		camera.setToOrtho(false, 480, 800);

		stage = new Stage(new StretchViewport(480, 800));

		Gdx.input.setInputProcessor(stage);

		batch = new SpriteBatch();

		SaccaSingleton.getInstance().initSacca(stage, this, NUM_SCENA);

		backgroundTexture = new Texture(Gdx.files.internal(PRE + "bg.jpg"));
		background = new Image(backgroundTexture);
		// Aligns the background's top edge with the top of the 800-unit screen, whatever the image
		// height.
		background.setPosition(0, 800 - background.getHeight());
		stage.addActor(background);

		portaTexture = new Texture(Gdx.files.internal(PRE + "porta.jpg"));
		// Splits the texture into one row of two equal-width cells and keeps that row, giving the
		// left and right door regions.
		portaTextureRegions = TextureRegion.split(portaTexture, portaTexture.getWidth() / 2, portaTexture.getHeight())[0];

		for (int i = 0; i < this.porta.length; i++) {
			porta[i] = new Image(new TextureRegionDrawable(portaTextureRegions[i]));
			if (i == 0) {
				porta[i].setPosition(114, 316);
				porta[i].setOrigin(0, 0);
			} else {
				// The right half is placed flush against the left half's right edge; its origin
				// sits at its own right edge, while the left half's origin is at its left edge.
				porta[i].setPosition(porta[i - 1].getX() + porta[i - 1].getWidth(), porta[i - 1].getY());
				porta[i].setOrigin(porta[1].getWidth(), 0f);
			}

			stage.addActor(porta[i]);

		}

		puntatoreTexture = new Texture(Gdx.files.internal(PRE + "freccia.png"));

		for (int i = 0; i < this.puntatore.length; i++) {
			// A final copy of the loop index, so each listener knows which column its arrow
			// belongs to.
			final int indice = i;
			TextureRegion tr = new TextureRegion(puntatoreTexture);
			if (i < 5) {
				tr.flip(true, false);
			}
			puntatore[i] = new Image(tr) {
				{
					addListener(new InputListener() {
						@Override
						public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
							// Only the first pointer is accepted; returning true makes this actor
							// receive the later drag and up events for that pointer.
							if (pointer != 0) {
								return false;
							}
							return true;
						}

						@Override
						public void touchDragged(InputEvent event, float x, float y, int pointer) {
							if (pointer != 0) {
								return;
							}
							// Centres the arrow under the finger horizontally. Example: a finger
							// at stage x 160 on a 40-wide arrow gives 140, which lies inside
							// 114..190, so a left arrow moves to x 140 with y unchanged. A value
							// outside the range leaves the arrow where it was, with no clamping.
							float dX = event.getStageX() - getWidth() / 2f;
							if (indice < 5) {
								if (dX > minX1 && dX < maxX1) {
									float dY = getY();
									setPosition(dX, dY);
								}
							} else {
								if (dX > minX2 && dX < maxX2) {
									float dY = getY();
									setPosition(dX, dY);
								}
							}
						}

						@Override
						public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
							if (pointer != 0) {
								return;
							}
							// The pattern is re-checked each time the first pointer lifts off an
							// arrow.
							checkFinito();
						}
					});
				}
			};
			// Left arrows start at `minX1` and right arrows at `maxX2`, so all x values in a
			// column are equal and the strict comparisons in `checkFinito` fail until the player
			// moves arrows.
			if (i < 5) {
				puntatore[i].setPosition(minX1, yPuntatori[i]);
			} else {
				puntatore[i].setPosition(maxX2, yPuntatori[i - 5]);
			}
			Common.centraOrigine(puntatore[i]);
			stage.addActor(puntatore[i]);
		}

		frecciaTexture = new Texture(Gdx.files.internal("data/frecciaN.png"));
		freccia = new Image(frecciaTexture);
		freccia.setPosition(143, 339);
		Common.centraOrigine(freccia);

		Common.apriPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);
	}

	/**
	 * Success needs a strict peak in the left column (x rises from arrow 0 to arrow 2, then falls
	 * to arrow 4) and a strict valley in the right column (x falls from arrow 5 to arrow 7, then
	 * rises to arrow 9).
	 */
	private void checkFinito() {
		boolean primo = false;
		boolean secondo = false;
		if (puntatore[0].getX() < puntatore[1].getX() && puntatore[1].getX() < puntatore[2].getX() && puntatore[2].getX() > puntatore[3].getX()
				&& puntatore[3].getX() > puntatore[4].getX()) {
			primo = true;
		}
		if (puntatore[5].getX() > puntatore[6].getX() && puntatore[6].getX() > puntatore[7].getX() && puntatore[7].getX() < puntatore[8].getX()
				&& puntatore[8].getX() < puntatore[9].getX()) {
			secondo = true;
		}
		if (primo && secondo) {
			SuoniSingleton.getInstance().playCampanelle();
			// Runs every arrow's two 2-second tweens together in one parallel block.
			Timeline t = Timeline.createSequence().beginParallel();
			for (int i = 0; i < this.puntatore.length; i++) {
				t.push(Tween.to(puntatore[i], 3, 2f).target(15, 15).ease(Linear.INOUT));
				t.push(Tween.to(puntatore[i], 5, 2f).target(0).ease(Linear.INOUT));
				// Disabling touch stops further drags and releases, so the success chain cannot be
				// started twice.
				puntatore[i].setTouchable(Touchable.disabled);
			}

			// When the arrow tweens end, the two door halves tween together for 1.2 s, and only
			// after that does `apriPorta` run.
			t.end().setCallback(new TweenCallback() {
				@Override
				public void onEvent(int type, BaseTween<?> source) {
					SuoniSingleton.getInstance().playAperturaporta();
					Timeline.createSequence().beginParallel().push(Tween.to(porta[0], 3, 1.2f).target(0, 1).ease(Linear.INOUT))
							.push(Tween.to(porta[1], 3, 1.2f).target(0, 1).ease(Linear.INOUT)).end().setCallback(new TweenCallback() {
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
		// The exit arrow is added fully transparent and brought to 1 by the 2-second tween below.
		freccia.setColor(1, 1, 1, 0);
		Timeline.createSequence().beginSequence().push(Tween.to(freccia, 5, 2f).target(1).ease(Linear.INOUT)).end().setCallback(new TweenCallback() {
			@Override
			public void onEvent(int type, BaseTween<?> source) {
			}
		}).start(manager);

		freccia.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Common.chiudiPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);
				// The listener removes itself, so repeated clicks do not close the door or request
				// the next level again.
				freccia.removeListener(this);
				SuoniSingleton.getInstance().playPassi();
				ScreenManager.getInstance().nextLevel(Scene68a.this, NUM_SCENA + 1);
			}
		});

		freccia.getY();

		// Two 0.7 s tweens toward 0.9 and back to 1, repeated endlessly, make the exit arrow pulse
		// until the scene changes.
		Timeline.createSequence().beginSequence().push(Tween.to(freccia, 3, 0.7f).target(0.9f, 0.9f).ease(Linear.INOUT))
				.push(Tween.to(freccia, 3, 0.7f).target(1f, 1f).ease(Linear.INOUT)).end().repeat(-1, 0.0f).start(manager);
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
		// Frees the textures, stage and batch made in `show`; it assumes `show` has already run
		// and set them.
		super.dispose();
		Common.dispose(portaTexture);
		Common.dispose(backgroundTexture);
		Common.dispose(frecciaTexture);
		Common.dispose(stage);
		Common.dispose(puntatoreTexture);
		Common.dispose(batch);
	}

}
