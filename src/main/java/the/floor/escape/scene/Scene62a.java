/*
 * Runs a number puzzle on a 480×800 stage: seven white tappable labels show three shared digits,
 * and five fixed black labels are shown beside them. Tapping a white label advances its digit and
 * refreshes every label tied to the same digit, then checkOK compares the three digits with
 * numeroRotazioni. On a match all labels and the pyramid image tween away together, the two door
 * halves swing, and apriPorta shows a pulsing arrow whose tap calls nextLevel with NUM_SCENA + 1.
 * show must run before render, and all timelines run on the inherited manager that render
 * advances.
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
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import the.floor.escape.common.Common;
import the.floor.escape.common.SaccaSingleton;
import the.floor.escape.common.SuoniSingleton;

public class Scene62a extends GameScreen {
	int NUM_SCENA = 62;
	SpriteBatch batch;
	/**
	 * Resolves to "data/scene62a/" because NUM_SCENA is initialised first.
	 */
	String PRE = "data/scene" + NUM_SCENA + "a/";
	OrthographicCamera camera;
	Texture portaTexture;
	TextureRegion portaTextureRegions[];
	Texture backgroundTexture;
	Image background;
	Texture frecciaTexture;
	Image freccia;
	Image porta[] = new Image[2];
	Texture piramideTexture;
	Image piramide;
	BitmapFont font;
	int posizioneNumeroX[] = new int[] { 159, 159, 352, 287, 285, 42, 423 };
	int posizioneNumeroY[] = new int[] { 543, 478, 448, 478, 338, 338, 338 };
	/**
	 * Maps each white label to one of the three shared digits: labels 0-2 show digit 0, labels 3-4
	 * digit 1 and labels 5-6 digit 2.
	 */
	int corrispondenza[] = new int[] { 0, 0, 0, 1, 1, 2, 2 };
	Label numero[] = new Label[7];
	/**
	 * The three shared digits, each 0-9, compared in order with numeroRotazioni.
	 */
	int situazione[] = new int[3];
	int numeroRotazioni[] = new int[] { 5, 1, 4 };
	/**
	 * Fixed black labels showing valNumeroF at the matching positions; they have no listeners and
	 * never change.
	 */
	Label numeroF[] = new Label[5];
	int posizioneNumeroFX[] = new int[] { 224, 287, 109, 168, 225 };
	int posizioneNumeroFY[] = new int[] { 663, 543, 452, 339, 355 };
	int valNumeroF[] = new int[] { 8, 3, 7, 3, 6 };

	public Scene62a() {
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
		// Caps the actor step at 1/30 s, so a long frame cannot make actions jump ahead.
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
		batch.begin();
		stage.draw();
		batch.end();

		// The back key calls nextLevel with -1 instead of a scene number.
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
		stage = new Stage(new StretchViewport(480, 800));

		Gdx.input.setInputProcessor(stage);

		batch = new SpriteBatch();

		SaccaSingleton.getInstance().initSacca(stage, this, NUM_SCENA);

		backgroundTexture = new Texture(Gdx.files.internal(PRE + "bg.jpg"));
		background = new Image(backgroundTexture);
		background.setPosition(0, 800 - background.getHeight());
		stage.addActor(background);

		portaTexture = new Texture(Gdx.files.internal(PRE + "porta.jpg"));
		// Row 0 of the split gives the left and right halves used by the two door images.
		portaTextureRegions = TextureRegion.split(portaTexture, portaTexture.getWidth() / 2, portaTexture.getHeight())[0];

		for (int i = 0; i < porta.length; i++) {
			porta[i] = new Image(new TextureRegionDrawable(portaTextureRegions[i]));
			if (i == 0) {
				porta[i].setPosition(119, 327);
				porta[i].setOrigin(0, 0);
			} else {
				// The right half sits flush against the left half's right edge and pivots on its
				// own right edge, while the left half pivots on its bottom-left corner.
				porta[i].setPosition(porta[i - 1].getX() + porta[i - 1].getWidth(), porta[i - 1].getY());
				porta[i].setOrigin(porta[1].getWidth(), 0);
			}
			stage.addActor(porta[i]);
		}

		piramideTexture = new Texture(Gdx.files.internal(PRE + "piramide.png"));
		piramide = new Image(piramideTexture);
		piramide.setPosition(0, 313);
		Common.centraOrigine(piramide);
		stage.addActor(piramide);
		font = new BitmapFont(Gdx.files.internal("data/font/f50.fnt"), Gdx.files.internal("data/font/f50.png"), false);

		for (int i = 0; i < numero.length; i++) {
			final int indice = i;
			// Runs once per label, so shared digits are zeroed more than once, which leaves them
			// at 0.
			situazione[corrispondenza[i]] = 0;
			numero[i] = new Label("" + situazione[corrispondenza[i]], new LabelStyle(font, Color.WHITE));

			numero[i].setPosition(posizioneNumeroX[i], posizioneNumeroY[i]);
			numero[i].addListener(new ClickListener() {

				@Override
				public void clicked(InputEvent event, float x, float y) {
					SuoniSingleton.getInstance().playClick2();

					// Adds one to the shared digit, wrapping 9 to 0; e.g. tapping label 4 when
					// digit 1 is 0 makes it 1, and the loop below sets both label 3 and label 4 to
					// "1".
					situazione[corrispondenza[indice]] = (situazione[corrispondenza[indice]] + 1) % 10;
					for (int j = 0; j < corrispondenza.length; j++)
						if (corrispondenza[j] == corrispondenza[indice]) {
							numero[j].setText("" + situazione[corrispondenza[indice]]);
						}

					// Checked after every tap, so the puzzle finishes on the tap that makes all
					// three digits match.
					checkOK();
				}
			});
			stage.addActor(numero[i]);
			Common.centraOrigine(numero[i]);

		}

		for (int i = 0; i < numeroF.length; i++) {
			numeroF[i] = new Label("" + valNumeroF[i], new LabelStyle(font, Color.BLACK));
			numeroF[i].setPosition(posizioneNumeroFX[i], posizioneNumeroFY[i]);
			stage.addActor(numeroF[i]);
			Common.centraOrigine(numeroF[i]);
		}

		frecciaTexture = new Texture(Gdx.files.internal("data/freccia.png"));
		freccia = new Image(frecciaTexture);
		freccia.setPosition(201, 417);
		Common.centraOrigine(freccia);

		Common.apriPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);
	}

	private void checkOK() {
		boolean finito = true;
		// Stops at the first mismatch, since one wrong digit is enough to rule out the solution.
		for (int i = 0; i < situazione.length; i++) {
			if (situazione[i] != numeroRotazioni[i]) {
				finito = false;
				break;
			}
		}

		if (finito) {
			SuoniSingleton.getInstance().playCampanelle();

			Timeline t = Timeline.createSequence();

			// Every tween here runs in parallel over 2 s, so the whole finishing animation takes 2
			// s rather than the sum of its tweens.
			t.beginParallel();
			for (int i = 0; i < numero.length; i++) {
				t.push(Tween.to(numero[i], 3, 2).target(15, 15).ease(Linear.INOUT));
				t.push(Tween.to(numero[i], 5, 2).target(0).ease(Linear.INOUT));
				// Disabled as the tweens are queued, so a tap cannot change a digit while the
				// animation runs.
				numero[i].setTouchable(Touchable.disabled);
			}
			for (int i = 0; i < numeroF.length; i++) {
				t.push(Tween.to(numeroF[i], 3, 2).target(15, 15).ease(Linear.INOUT));
				t.push(Tween.to(numeroF[i], 5, 2).target(0).ease(Linear.INOUT));
			}

			t.push(Tween.to(piramide, 5, 2).target(0).ease(Linear.INOUT));

			t.end().setCallback(new TweenCallback() {

				@Override
				public void onEvent(int type, BaseTween<?> source) {

					SuoniSingleton.getInstance().playAperturaporta();

					Timeline t = Timeline.createSequence();

					// Both door halves move together for 1.2 s, and only after that does apriPorta
					// run.
					t.beginParallel().push(Tween.to(porta[0], 3, 1.2f).target(0, 1).ease(Linear.INOUT)).push(Tween.to(porta[1], 3, 1.2f).target(0, 1).ease(Linear.INOUT)).end().setCallback(new TweenCallback() {

						@Override
						public void onEvent(int type, BaseTween<?> source) {
							apriPorta();
						}
					});
					t.start(manager);
				}
			});
			t.start(manager);
		}
	}

	private void apriPorta() {

		stage.addActor(freccia);

		// The arrow's alpha is set to 0 first, so the tween that follows brings it in from
		// invisible over 2 s.
		freccia.setColor(1, 1, 1, 0);

		Timeline t = Timeline.createSequence();

		t.beginSequence().push(Tween.to(freccia, 5, 2).target(1).ease(Linear.INOUT)).end().setCallback(new TweenCallback() {

			@Override
			public void onEvent(int type, BaseTween<?> source) {
			}
		});

		t.start(manager);

		freccia.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				Common.chiudiPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);
				// Removing the listener on the first tap keeps a second tap from calling nextLevel
				// again.
				freccia.removeListener(this);
				SuoniSingleton.getInstance().playPassi();
				ScreenManager.getInstance().nextLevel(Scene62a.this, NUM_SCENA + 1);
			}
		});

		freccia.getY();

		// A 1.4 s pulse down to 0.9 and back to 1, set by repeat(-1, 0) to loop with no end and no
		// delay.
		Timeline.createSequence().beginSequence().push(Tween.to(freccia, 3, 0.7f).target(0.9f, 0.9f).ease(Linear.INOUT)).push(Tween.to(freccia, 3, 0.7f).target(1, 1).ease(Linear.INOUT)).end().repeat(-1, 0).start(manager);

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
		// Releases the textures, stage, batch and font that show created.
		super.dispose();
		Common.dispose(portaTexture);
		Common.dispose(backgroundTexture);
		Common.dispose(frecciaTexture);
		Common.dispose(stage);
		Common.dispose(piramideTexture);
		Common.dispose(batch);
		Common.dispose(font);

	}

}
