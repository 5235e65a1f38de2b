/*
 * Runs a switch puzzle screen in a 480x800 world where eight clickable switches toggle between two
 * halves of one texture and each click compares them with a fixed solution. show() builds the
 * stage, background, two door halves and switches, and render() then steps the shared tween
 * manager and draws the stage every frame. On a match, checkFinito() chains timelines on that
 * manager: the switches fade one by one, the two door halves animate in parallel, then apriPorta()
 * reveals a pulsing arrow and records progress as the next level.
 */
package the.floor.escape.scene;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.equations.Linear;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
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

public class Scene100a extends GameScreen {
	int NUM_SCENA = 100;
	String PRE = "data/scene" + NUM_SCENA + "a/";

	OrthographicCamera camera;
	SpriteBatch batch;

	Texture backgroundTexture;
	Image background;

	Texture portaTexture;
	TextureRegion[] portaTextureRegions;
	Image[] porta = new Image[2];

	Texture interruttoreTexture;
	TextureRegion[] interruttoreTextureRegions;
	Image[] interruttori = new Image[8];
	/**
	 * Index i in these two arrays is switch i's position; switches come in pairs sharing an x, so
	 * e.g. indices 0 and 1 sit at x 35, y 552 and 407.
	 */
	float[] xInterruttori = { 35f, 35f, 148, 148, 276, 276, 381, 381 };
	float[] yInterruttori = { 552, 552-145, 552, 552-172, 552, 552-172,
			552, 552-145 };
	/**
	 * Current on/off state per switch, index-aligned with interruttori and soluzione; false shows
	 * region 0, true shows region 1.
	 */
	boolean[] stato = new boolean[8];
	/**
	 * Target pattern: solved only when switches 0, 5, 6 and 7 are on and all others off.
	 */
	boolean[] soluzione = { true, false, false, false, false, true, true, true
	};

	Texture frecciaTexture;
	Image freccia;
	

	public Scene100a() {
		super();
		init();
	}

	@Override
	public void init() {
		super.init();
	}

	@Override
	public void render(float delta) {

		// come programmatore lavoro con la x da sinistra [0 a SCREEN_WIDTH]
		// come programmatore lavoro con la y dal basso [0 a SCREEN_HEIGHT]

		// Questo cancella lo schermo
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		if (manager != null)
			manager.update(delta); // manager del gioco
		camera.update();
		batch.setProjectionMatrix(camera.combined);

		// The step is capped at 1/30 s, so after a long stall actors advance at most one thirtieth
		// of a second per frame.
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
		batch.begin();
		stage.draw();
		batch.end();

		// The back key is polled every frame, so a held key calls nextLevel(this, -1) on each
		// frame it stays down.
		if (Gdx.input.isKeyPressed(Input.Keys.BACK))
			ScreenManager.getInstance().nextLevel(this, -1);
	}

	@Override
	public void hide() {

	}

	@Override
	public void pause() {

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
		// Aligns the image's top edge with the top of the 800-unit world; a 700-high background
		// lands at y 100.
		background.setPosition(0, 800 - background.getHeight());
		stage.addActor(background);

		portaTexture = new Texture(Gdx.files.internal(PRE + "porta.jpg"));
		// Row 0 of a one-row split with half-width cells gives exactly two regions, left and
		// right, matching the two door images.
		portaTextureRegions = TextureRegion.split(portaTexture, portaTexture.getWidth() / 2,
				portaTexture.getHeight())[0];

		for (int i = 0; i < porta.length; i++) {
			porta[i] = new Image(new TextureRegionDrawable(
					portaTextureRegions[i]));
			if (i == 0) {
				porta[i].setPosition(116, 25 + 289);
				porta[i].setOrigin(0, 0);
			} else {
				// The right half is placed flush against the left half's right edge, and its
				// origin sits at its own bottom-right corner, so scene2d transforms pivot on the
				// door's outer edges.
				porta[i].setPosition(
						porta[i - 1].getX() + porta[i - 1].getWidth(),
						porta[i - 1].getY());
				porta[i].setOrigin(porta[1].getWidth(), 0);
			}
			stage.addActor(porta[i]);
		}

		interruttoreTexture = new Texture(
				Gdx.files.internal(PRE + "offon.png"));
		interruttoreTextureRegions = TextureRegion.split(interruttoreTexture,
				interruttoreTexture.getWidth() / 2,
				interruttoreTexture.getHeight())[0];

		for (int i = 0; i < interruttori.length; i++) {
			// A final copy of the loop index is needed so each anonymous listener captures its own
			// switch.
			final int indice = i;
			// State is reset on every show(), matching the off region assigned just below.
			stato[i] = false;
			interruttori[i] = new Image(new TextureRegionDrawable(
					interruttoreTextureRegions[0]));
			interruttori[i].setPosition(xInterruttori[i], yInterruttori[i]);
			interruttori[i].addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					SuoniSingleton.getInstance().playInterruttore();
					
					if (stato[indice]) {
						stato[indice] = false;
						interruttori[indice].setDrawable(new TextureRegionDrawable(
								interruttoreTextureRegions[0]));	
					} else {
						stato[indice] = true;
						interruttori[indice].setDrawable(new TextureRegionDrawable(
								interruttoreTextureRegions[1]));	
					}
					// Checked after every toggle, so the puzzle completes on whichever click first
					// makes the states match.
					checkFinito();
				}
			});
			stage.addActor(interruttori[i]);
		}

		// Loaded here but only added to the stage by apriPorta().
		frecciaTexture = new Texture(Gdx.files.internal("data/moreComing.png"));
		freccia = new Image(frecciaTexture);
		freccia.setPosition(7, 427);
		Common.centraOrigine(freccia);

		Common.apriPortaInizale(stage, manager, NUM_SCENA,
				portaTextureRegions);

	}

	/**
	 * Compares all eight states with the solution; any single mismatch leaves finito false and
	 * nothing happens.
	 */
	private void checkFinito() {
		boolean finito = true;
		for (int i = 0; i < stato.length; i++)
			if (stato[i] != soluzione[i])
				finito = false;

		if (finito) {
			SuoniSingleton.getInstance().playCampanelle();

			// Eight 0.5 s tweens pushed into one sequence run one after another, about 4 s in
			// total; each switch is made untouchable at once so no click can alter stato during
			// the animation.
			Timeline t = Timeline.createSequence().beginSequence();
			for (int i = 0; i < interruttori.length; i++) {
				t.push(Tween.to(interruttori[i], 5, 0.5f).target(0)
						.ease(Linear.INOUT));
				interruttori[i].setTouchable(Touchable.disabled);
			}
			// When the switch sequence finishes, the door sound plays and both halves tween in
			// parallel for 1.2 s, and apriPorta() runs only after that inner timeline ends.
			t.end().setCallback(new TweenCallback() {
				@Override
	            public void onEvent(int type, BaseTween<?> source) {
					SuoniSingleton.getInstance().playAperturaporta();
					Timeline.createSequence()
					.beginParallel()
					.push(Tween.to(porta[0], 3, 1.2f).target(0, 1)
									.ease(Linear.INOUT))
					.push(Tween.to(porta[1], 3, 1.2f).target(0, 1)
							.ease(Linear.INOUT))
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
		// Alpha is set to 0 before the fade tween starts so the arrow appears gradually rather
		// than flashing in.
		freccia.setColor(1, 1, 1, 0f);
		Timeline.createSequence()
		.beginSequence()
		.push(Tween.to(freccia, 5, 2).target(1).ease(Linear.INOUT))
		.end().setCallback(new TweenCallback() {
			@Override
            public void onEvent(final int type, final BaseTween<?> source) {

            }
        }).start(manager);

		// Records progress as level 101 (NUM_SCENA + 1) as soon as the door sequence completes.
		ScreenManager.getInstance().setLivello(NUM_SCENA+1);

		// Two 2 s tweens alternate the arrow between 0.95 and 1 indefinitely, repeating with no
		// delay until the manager stops updating.
		Timeline.createSequence()
		.beginSequence()
		.push(Tween.to(freccia, 3, 2).target(0.95f, 0.95f)
				.ease(Linear.INOUT))
		.push(Tween.to(freccia, 3, 2).target(1, 1)
				.ease(Linear.INOUT)).
		end().repeat(Tween.INFINITY, 0).start(manager);
	}

	@Override
	public void resume() {

	}

	@Override
	public void dispose() {
		// Each texture, the stage and the batch created in show() are released here.
		super.dispose();

		Common.dispose(portaTexture);
		Common.dispose(backgroundTexture);
		Common.dispose(frecciaTexture);
		Common.dispose(stage);
		Common.dispose(interruttoreTexture);
		Common.dispose(batch);
	}

}
