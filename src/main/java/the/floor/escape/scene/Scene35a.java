/*
 * Runs the wheel-alignment puzzle of scene 35: four wheels start at random positions and four
 * buttons each turn one wheel by a single step. show builds the stage and wires each button to
 * ruota, which advances a wheel's step count in situazione, reshuffles which wheel each button
 * drives, and calls checkFinito. Once every wheel is back at a whole turn, checkFinito locks input
 * through portaAperta and chains animations: wheels, then door halves, then apriPorta, which shows
 * the arrow that leads to scene 36. render steps the shared tween manager and the stage each
 * frame, and dispose frees what show loaded.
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

import java.util.Random;

import the.floor.escape.common.Common;
import the.floor.escape.common.SaccaSingleton;
import the.floor.escape.common.SuoniSingleton;

public class Scene35a extends GameScreen {

	public Scene35a() {
		super();
		init();
	}
	
	@Override
	public void init() {
		// Clears the solved flag before the base init, so ruota accepts presses again whenever
		// init runs.
		portaAperta = false;
		super.init();
	}

	OrthographicCamera camera;
	SpriteBatch batch;

	Texture backgroundTexture;
	Image background;

	Texture portaTexture;
	TextureRegion portaTextureRegions[];
	
	Texture frecciaTexture;
	Image freccia;
	
	int NUM_SCENA = 35;
	String PRE = "data/scene" + NUM_SCENA + "a/";
	
	/**
	 * One texture per wheel, loaded from files named 0.png to 3.png in the scene folder.
	 */
	Texture ruotaTexture[] = new Texture[4];
	
	Image porta[] = new Image[2];
	Image ruota[] = new Image[4];
	Image bottoni[] = new Image[4];
	
	Texture bottoniTexture;
	TextureRegion bottoniTextureRegions[];
	
	/**
	 * Positions per full turn of each wheel; 360 divides each count exactly, giving steps of 30,
	 * 15, 60 and 90 degrees.
	 */
	int stepRotazione[] = { 12, 24, 6, 4 };
	/**
	 * Step count of each wheel, never wrapped, so a wheel sits at its home angle whenever this is
	 * a multiple of its stepRotazione entry.
	 */
	int situazione[] = new int[4];
	
	boolean portaAperta = false;
	
	boolean animazioneFinita = false;
	
	/**
	 * Maps button slot to wheel index and to the face region the button shows.
	 */
	int tipoBottone[] = {0,1,2,3};
	
	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		if (manager != null)
			manager.update(delta);

		camera.update();

		batch.setProjectionMatrix(camera.combined);

		// Caps the actor step at 1/30 s, so a 0.1 s frame stall advances the stage by only about
		// 0.033 s, while the tween manager above gets the raw delta.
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
		camera.setToOrtho(false, 480, 800);

		stage = new Stage(new StretchViewport(480, 800));

		Gdx.input.setInputProcessor(stage);
		batch = new SpriteBatch();

		SaccaSingleton.getInstance().initSacca(stage, this, NUM_SCENA);

		backgroundTexture = new Texture(Gdx.files.internal(PRE + "bg.jpg"));
		background = new Image(backgroundTexture);
		// Aligns the background's top edge with the top of the 800-unit viewport.
		background.setPosition(0, 800 - background.getHeight());
		stage.addActor(background);

		portaTexture = new Texture(Gdx.files.internal(PRE + "porta.jpg"));
		portaTextureRegions = TextureRegion.split(portaTexture, portaTexture.getWidth() / 2, portaTexture.getHeight())[0];

		for (int i = 0; i < porta.length; i++) {
			porta[i] = new Image(new TextureRegionDrawable(portaTextureRegions[i]));
			if (i == 0) {
				porta[i].setPosition(119, 327);
				porta[i].setOrigin(0, 0);
			} else {
				// The right half sits flush against the left half, and its origin is its right
				// edge, so both halves pivot on their outer edges.
				porta[i].setPosition(porta[i - 1].getX() + porta[i - 1].getWidth(), porta[i - 1].getY());
				porta[i].setOrigin(porta[1].getWidth(), 0);
			}
			stage.addActor(porta[i]);
		}
		
		// Must run before the wheel loop, which reads situazione to set each starting angle.
		mischia();
		
		for (int i = 0; i < ruota.length; i++) {
			ruotaTexture[i] = new Texture(Gdx.files.internal(PRE + i + ".png"));
			
			ruota[i] = new Image(ruotaTexture[i]);
			ruota[i].setPosition(66, 329);
			Common.centraOrigine(ruota[i]);
			// Example: wheel 1 has 24 steps, so 360 / 24 = 15 degrees per step, and a start value
			// of 5 gives 75 degrees.
			float gradi = situazione[i] * (360 / stepRotazione[i]);
			ruota[i].setRotation(gradi);
			stage.addActor(ruota[i]);
			
		}
		
		bottoniTexture = new Texture(Gdx.files.internal(PRE + "button.png"));
		bottoniTextureRegions = TextureRegion.split(bottoniTexture, bottoniTexture.getWidth() / 4, bottoniTexture.getHeight())[0];
				
		for (int i = 0; i < bottoni.length; i++) {
			final int indice = i;
			// Resets the mapping to identity on each show, so button i first turns wheel i and
			// shows face i.
			tipoBottone[i] = i;
			bottoni[i] = new Image(new TextureRegionDrawable(bottoniTextureRegions[tipoBottone[i]]));
			bottoni[i].setPosition(57 + (i * 100), 228);
			Common.centraOrigine(bottoni[i]);
			stage.addActor(bottoni[i]);
			bottoni[i].addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					// Plays a 0.4 s press effect, two 0.2 s tweens of type 3 to 0.9 and back to 1,
					// on the shared manager.
					Timeline.createSequence()
					.beginSequence()
					.push(Tween.to(bottoni[indice], 3, 0.2f).target(0.9f, 0.9f).ease(Linear.INOUT))
					.push(Tween.to(bottoni[indice], 3, 0.2f).target(1f, 1f).ease(Linear.INOUT))
					.end()
					.start(manager)
					;
					SuoniSingleton.getInstance().playRuota2();
					
					// The slot index is passed, not a wheel index; ruota looks up which wheel this
					// slot drives right now.
					ruota(indice);
				}
			});
		}
				
		frecciaTexture = new Texture(Gdx.files.internal("data/freccia.png"));
		freccia = new Image(frecciaTexture);
		freccia.setPosition(201, 417);
		Common.centraOrigine(freccia);
		
		// The arrow is only created here; apriPorta adds it to the stage once the puzzle is
		// solved.
		Common.apriPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);
	}

	private void apriPorta() {
		stage.addActor(freccia);
		// The arrow starts at alpha 0, then a 2 s tween of type 5 takes it to 1.
		freccia.setColor(1f, 1f, 1f, 0f);

		Timeline
		.createSequence()
		.beginSequence()
		.push(Tween.to(freccia, 5, 2).target(1f).ease(Linear.INOUT))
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
				// Removing the listener on the first tap stops a second tap from requesting the
				// next level again.
				freccia.removeListener(this);
				SuoniSingleton.getInstance().playPassi();
				ScreenManager.getInstance().nextLevel(Scene35a.this, NUM_SCENA + 1);
			}
		});

		freccia.getY();
		// Pulses the arrow between 0.9 and 1 on tween type 3, 0.7 s each way, repeating with no
		// end and no delay.
		Timeline
		.createSequence()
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
		// The base class is disposed first, then every texture, the stage and the batch created in
		// show.
		super.dispose();
		
		Common.dispose(portaTexture);
		Common.dispose(backgroundTexture);
		Common.dispose(frecciaTexture);
		Common.dispose(stage);
		
		for (int i = 0; i < ruotaTexture.length; i++) {
			Common.dispose(ruotaTexture[i]);
		}
		Common.dispose(bottoniTexture);
		Common.dispose(batch);
	}
		
	private void mischia() {
		for (int i = 0; i < situazione.length; i++) {
			// Picks a random start from 0 to stepRotazione minus one for each wheel, e.g. 0 to 11
			// for wheel 0.
			situazione[i] = new Random().nextInt(stepRotazione[i]);
		}
	}
	
	private void ruota(int posizione) {
		// The slot-to-wheel lookup happens before the solved check, but nothing changes until
		// after it.
		int indice = tipoBottone[posizione];
		
		// After solving, presses still play the sound and the button effect but move nothing.
		if (portaAperta)
			return;
	
		situazione[indice]++;
		// Example: wheel 3 has 4 steps, so going from 3 to 4 targets 4 × 90 = 360 degrees, one
		// full turn, which checkFinito counts as aligned.
		float gradi = situazione[indice] * (360 / stepRotazione[indice]);
		Tween.to(ruota[indice], 4, 0.5f).target(gradi).ease(Linear.INOUT).start(manager);
		
		// Reorders the mapping, then redraws each button so its face region index matches the
		// wheel it will turn next.
		Common.shuffleArray(tipoBottone);
		
		for (int i = 0; i < bottoni.length; i++) {
			bottoni[i].setDrawable(new TextureRegionDrawable(bottoniTextureRegions[tipoBottone[i]]));
		}
		
		checkFinito();
	}
	
	private void checkFinito() {
		boolean corretto = true;
		
		for (int i = 0; i < situazione.length; i++) {
			// Stops at the first wheel off its home angle; all four must match for the puzzle to
			// count as solved.
			if ((situazione[i] % stepRotazione[i]) != 0) {
				corretto = false;
				break;
			}
		}
		if (corretto) {
			portaAperta = true;
			SuoniSingleton.getInstance().playCampanelle();
			// Builds a 6 s sequence: a 2 s type-3 effect on wheel 0, then all wheels tween
			// together to 1800 (five turns on the type-4 value ruota also uses) over 2 s, then all
			// take type 5 to 0 over 2 s.
			Timeline t =
			Timeline.createSequence()
			.beginSequence()
			.beginSequence();
			t.push(Tween.to(ruota[0], 3, 1f).target(0.9f, 0.9f).ease(Linear.INOUT))
			.push(Tween.to(ruota[0], 3, 1f).target(1f, 1f).ease(Linear.INOUT))
			.end()
			.beginParallel();
			for (int i = 0; i < ruota.length; i++) {
				t.push(Tween.to(ruota[i], 4, 2f).target(360 * 5).ease(Linear.INOUT));	
			}
			t.end()
			.beginParallel();
			for (int i = 0; i < ruota.length; i++) {
				t.push(Tween.to(ruota[i], 5, 2f).target(0).ease(Linear.INOUT));	
			}
			t.end()
			.end()
			.setCallback(new TweenCallback() {
				@Override
				public void onEvent(int type, BaseTween<?> source) {
					// Runs when the wheel sequence completes; both door halves take type 3 to (0,
					// 1) over 1.2 s, then apriPorta shows the arrow.
					SuoniSingleton.getInstance().playAperturaporta();
					Timeline
					.createSequence()
					.beginParallel()
					.push(Tween.to(porta[0], 3, 1.2f).target(0, 1).ease(Linear.INOUT))
					.push(Tween.to(porta[1], 3, 1.2f).target(0, 1).ease(Linear.INOUT))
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
}
