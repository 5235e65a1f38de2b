/*
 * Runs a two-digit dial puzzle. Two tappable labels each cycle through 0–9. When they match
 * numeroRotazioni, the labels grow and fade, the two porta halves shrink to zero width, and a
 * freccia image appears whose tap calls nextLevel with 67. show builds the camera, stage, batch
 * and every actor, so it must run before render. All tweens run on the inherited manager, which
 * render advances each frame. The arrays numero, situazione, posizioneNumeroX/Y and
 * numeroRotazioni are index-aligned and must keep the same length.
 */
package the.floor.escape.scene;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.equations.Linear;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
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
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import the.floor.escape.common.Common;
import the.floor.escape.common.FontManager;
import the.floor.escape.common.SaccaSingleton;
import the.floor.escape.common.SuoniSingleton;

public class Scene66a extends GameScreen {
	/**
	 * Also feeds PRE, which becomes "data/scene66a/".
	 */
	int NUM_SCENA = 66;
	String PRE = "data/scene" + NUM_SCENA + "a/";
	SpriteBatch batch;
	OrthographicCamera camera;
	Texture backgroundTexture;
	Image background;
	Texture portaTexture;
	TextureRegion[] portaTextureRegions;
	Image[] porta = new Image[2];
	Texture frecciaTexture;
	Image freccia;
	Texture punti1Texture;
	Image punti1;
	Texture punti2Texture;
	Image punti2;
	int[] posizioneNumeroX = new int[]{167,298};
	int[] posizioneNumeroY = new int[]{194,194};
	Label[] numero = new Label[2];
	/**
	 * Digit currently shown by each label; sized from numero so the two arrays stay in step.
	 */
	int[] situazione = new int[numero.length];
	/**
	 * Target digit per label: from 0, the first needs nine taps and the second eight.
	 */
	int[] numeroRotazioni = new int[]{9,8};

	public Scene66a() {
		super();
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
		// Tweens started on manager only progress while this update runs.
		if (manager != null)
			manager.update(delta);
		camera.update();
		batch.setProjectionMatrix(camera.combined);
		// Caps the stage step at 1/30 s (about 0.033 s) so a long frame cannot jump actor actions
		// forward; the tween manager still gets the raw delta.
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
		batch.begin();
		stage.draw();
		batch.end();
		// Polled every frame while the key is held; -1 is passed to nextLevel in place of a scene
		// number.
		if (Gdx.input.isKeyPressed(Input.Keys.BACK)) {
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
		
		// Called before any scene actor is added to the stage.
		SaccaSingleton.getInstance().initSacca(stage, this, NUM_SCENA);

		backgroundTexture = new Texture(Gdx.files.internal(PRE + "bg.jpg"));
		background = new Image(backgroundTexture);
		background.setPosition(0, 800 - background.getHeight());
		stage.addActor(background);

		portaTexture = new Texture(Gdx.files.internal(PRE + "porta.jpg"));
		// Splits the texture into two equal-width regions and keeps its single row, so index 0 is
		// the left half and 1 the right.
		portaTextureRegions = TextureRegion.split(portaTexture, portaTexture.getWidth()/2, portaTexture.getHeight())[0];
		for (int i = 0; i < porta.length; i++) {
			porta[i] = new Image(new TextureRegionDrawable(portaTextureRegions[i]));
			if (i == 0 ) {
				// Origin at the bottom-left, so scaling x to 0 shrinks this half toward its left
				// edge.
				porta[i].setPosition(114,316);
				porta[i].setOrigin(0,0);
			} else {
				// Placed flush against the left half; an origin at its own right edge makes it
				// shrink toward the right.
				porta[i].setPosition(porta[i-1].getX()+porta[i-1].getWidth(), porta[i-1].getY());
				porta[i].setOrigin(porta[1].getWidth(),0);
			}
			stage.addActor(porta[i]);
		}
		
		for (int i = 0; i < numero.length; i++) {
			// Per-iteration copy of i so the listener can use it, as Java inner classes need an
			// effectively final variable.
			final int indice = i;
			situazione[i] = 0;
			numero[i] = new Label(""+situazione[i], new Label.LabelStyle(FontManager.getInstance().getD120(), Color.WHITE));
			numero[i].setPosition(posizioneNumeroX[i], posizioneNumeroY[i]);
			numero[i].addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					SuoniSingleton.getInstance().playClick2();
					situazione[indice]++;
					// Wraps 9 back to 0: a tenth tap on a label at 9 shows 0, so overshooting a
					// target costs another full cycle.
					situazione[indice] %= 10;
					numero[indice].setText(""+situazione[indice]);
					// Checked after every tap, so the win starts on the exact tap that makes both
					// digits match.
					checkOK();
				}
			});
			stage.addActor(numero[i]);
			Common.centraOrigine(numero[i]);
		}
		
		// tween type 5 fades, type 3 scales
		punti1Texture = new Texture(Gdx.files.internal(PRE + "punti1.png"));
		punti1 = new Image(punti1Texture);
		punti1.setPosition(0, 180);
		Common.centraOrigine(punti1);
		stage.addActor(punti1);
		// punti1 is added after the labels and so drawn over them; disabling touch lets taps pass
		// through to the labels.
		punti1.setTouchable(Touchable.disabled);
		// Fades out over 3 s and back over 3 s forever; punti2 uses 4 s, so the two overlays drift
		// out of phase.
		Timeline.createSequence().beginSequence()
			.push(Tween.to(punti1, 5, 3f).target(0f).ease(Linear.INOUT))
			.push(Tween.to(punti1, 5, 3f).target(1f).ease(Linear.INOUT))
			.end()
			.repeat(-1, 0f)
			.start(manager);

		punti2Texture = new Texture(Gdx.files.internal(PRE + "punti2.png"));
		punti2 = new Image(punti2Texture);
		punti2.setPosition(0, 180);
		Common.centraOrigine(punti2);
		stage.addActor(punti2);
		punti2.setTouchable(Touchable.disabled);
		Timeline.createSequence().beginSequence()
			.push(Tween.to(punti2, 5, 4f).target(0f).ease(Linear.INOUT))
			.push(Tween.to(punti2, 5, 4f).target(1f).ease(Linear.INOUT))
			.end()
			.repeat(-1, 0f)
			.start(manager);
		
		frecciaTexture = new Texture(Gdx.files.internal("data/frecciaN.png"));
		freccia = new Image(frecciaTexture);
		freccia.setPosition(143,339);
		// freccia is not put on the stage here; apriPorta adds it after the puzzle is solved.
		Common.centraOrigine(freccia);
		
		Common.apriPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);	
	}
	
	/**
	 * Stops at the first label whose digit differs from its target; only a full match starts the
	 * win chain.
	 */
	private void checkOK() {
		boolean finito = true;
		for (int i = 0; i < situazione.length; i++) {
			if (situazione[i] != numeroRotazioni[i]) {
				finito = false;
				break;
			}
		}
		if (finito) {
			SuoniSingleton.getInstance().playCampanelle();
			// The grow and fade tweens all run in parallel, so the group ends after 2 s and then
			// fires its callback.
			Timeline t = Timeline.createSequence().beginParallel();
			for (int i = 0; i < numero.length; i++) {
				// ingigantisce
				t.push(Tween.to(numero[i], 3, 2f).target(15f,15f).ease(Linear.INOUT));			
				// sparisce
				t.push(Tween.to(numero[i], 5, 2f).target(0f).ease(Linear.INOUT));
				// Disabling the labels blocks further taps, so checkOK cannot start the chain
				// again while the labels animate.
				numero[i].setTouchable(Touchable.disabled);
			}
			t
				.end()
				.setCallback(new TweenCallback() {
					@Override
					public void onEvent(int type, BaseTween<?> source) {
						SuoniSingleton.getInstance().playAperturaporta();
						// Once the labels vanish, both porta halves scale x to 0 over 1.2 s, and
						// only then does apriPorta run.
						Timeline.createSequence().beginParallel()
							.push(Tween.to(porta[0], 3, 1.2f).target(0f,1f).ease(Linear.INOUT))
							.push(Tween.to(porta[1], 3, 1.2f).target(0f,1f).ease(Linear.INOUT))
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
	
	/**
	 * Adds freccia fully transparent, fades it in over 2 s, and pulses its scale between 0.9 and 1
	 * (1.4 s a cycle) indefinitely. The tap listener is attached at once, before the fade ends.
	 */
	private void apriPorta() {
		stage.addActor(freccia);
		freccia.setColor(1,1,1,0);
		Timeline.createSequence()
			.beginSequence()
				.push(Tween.to(freccia, 5, 2f).target(1f).ease(Linear.INOUT))
				.end()
				.setCallback(new TweenCallback() {
					@Override
					public void onEvent(int type, BaseTween<?> source) {
					}
				})
				.start(manager);
		freccia.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Common.chiudiPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);
				// Removing the listener inside clicked keeps a second tap from calling nextLevel
				// again.
				freccia.removeListener(this);
				SuoniSingleton.getInstance().playPassi();
				ScreenManager.getInstance().nextLevel(Scene66a.this, NUM_SCENA+1);
			}
		});
		freccia.getY();
		Timeline.createSequence()
			.beginSequence()
				.push(Tween.to(freccia, 3, 0.7f).target(0.9f, 0.9f).ease(Linear.INOUT))
				.push(Tween.to(freccia, 3, 0.7f).target(1f, 1f).ease(Linear.INOUT))
				.end()
				.repeat(-1, 0f)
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
		// Releases what show created: the textures, stage and batch.
		super.dispose();
		Common.dispose(portaTexture);
		Common.dispose(backgroundTexture);
		Common.dispose(frecciaTexture);
		Common.dispose(stage);
		Common.dispose(punti1Texture);
		Common.dispose(punti2Texture);
		Common.dispose(batch);
	}
}
