/*
 * Builds a puzzle screen in a fixed 480x800 world: a background, a two-piece door, five floating
 * bells, a hidden final light and an arrow. Tapping a bell sets its flag in stato and starts a
 * colour pulse whose completion callback clears the flag again. After each tap, checkFinito looks
 * for all five flags set at the same moment. If so, it sets fine, flashes the light, tweens both
 * door halves and then calls apriPorta. apriPorta shows the arrow, whose tap closes the door and
 * asks ScreenManager for scene NUM_SCENA+1. Every animation runs on the inherited tween manager,
 * which render advances each frame.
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

public class Scene90a extends GameScreen {

	/**
	 * The scene number builds the asset folder path and is passed to the bag and door helpers;
	 * NUM_SCENA+1 (91) is the scene requested when the arrow is tapped.
	 */
	int NUM_SCENA = 90;
	String PRE = "data/scene"+NUM_SCENA+"a/";
	
	OrthographicCamera camera;
	SpriteBatch batch;
	Image background;
	Texture backgroundTexture;
	Texture portaTexture;
	// porta
	TextureRegion[] portaTextureRegions;
	/**
	 * porta[0] shows the left half of the door texture and porta[1] the right half.
	 */
	Image[] porta = new Image[2];
	// altre variabili 
	TextureRegion[] animazioneFrames;
	Texture campaneTexture;
	TextureRegion[] campaneTextureRegions;
	Image[] campane = new Image[5];
	/**
	 * stato[i] stays true while bell i's tap pulse runs; the puzzle is solved only when all five
	 * are true together.
	 */
	boolean[] stato = new boolean[5];
	/**
	 * Total length in seconds of one tap pulse, split into two halves of durata/2, so a bell's
	 * flag stays set for about 1 s.
	 */
	float durata = 1f;
	/**
	 * xCampane[i] and yCampane[i] together give bell i's resting position, so both arrays need as
	 * many entries as campane.
	 */
	float[] xCampane = {164f,374f,-24f,352f,9f};
	float[] yCampane = {705f,581f,451f,243f,173f};
	
	Image luceFinale;
	Texture luceFinaleTexture;
	/**
	 * Set once the finale starts, so checkFinito never starts the light and door sequence twice.
	 */
	boolean fine;
	
	Texture frecciaTexture;
	Image freccia;

	public Scene90a() {
		fine = false;
		init();
	}

	@Override
	public void init() {
		// Resetting fine here lets checkFinito trigger again whenever init runs.
		fine = false;
		super.init();
	}

	/**
	 * Each frame advances the tween manager by delta before the stage acts and draws, so values
	 * set by tweens are in place for the draw. stage.act gets the real frame time capped at 1/30
	 * s; for example, a 0.1 s stall acts as 0.033 s.
	 */
	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		// tween
		if (manager != null)
			manager.update(delta);
		// movimento camera
		camera.update();
		batch.setProjectionMatrix(camera.combined);
		// stage con delta limitato a 30 fps
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));

		batch.begin();
		stage.draw();
		batch.end();
		
		// Tasto back per terminare la scena
		if (Gdx.input.isKeyPressed(Keys.BACK)) {
			// prossimo livello < 0 significa che voglio tornare al menu principale
			ScreenManager.getInstance().nextLevel(this, -1);
		}

	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void show() {
		// inizializzo il necessario
		camera = new OrthographicCamera();
		// Camera and stage share a 480x800 world, and StretchViewport stretches it to the screen,
		// so every position below is in these units.
		camera.setToOrtho(false, 480f, 800f);
		stage = new Stage(new StretchViewport(480f, 800f));
		// The stage must be the input processor for the ClickListeners on the bells and the arrow
		// to receive taps.
		Gdx.input.setInputProcessor(stage);
		batch = new SpriteBatch();
		
		// sacca
		SaccaSingleton.getInstance().initSacca(stage, this, NUM_SCENA);
		// mette in secondo piano lo sfondo allineato in alto
		backgroundTexture = new Texture(Gdx.files.internal(PRE + "bg.jpg"));
		background = new Image(backgroundTexture);
		// Aligns the image's top edge with the top of the world: a 900-unit-tall image sits at y =
		// -100, so its bottom is cut off.
		background.setPosition(0f, 800f-background.getHeight());
		stage.addActor(background);
		
		// porta
		portaTexture = new Texture(Gdx.files.internal(PRE+"porta.jpg"));
		// Splits the door texture into two regions of half width and keeps row 0, the only row; a
		// 250 px texture gives two 125 px halves, and integer division drops any odd pixel.
		portaTextureRegions = TextureRegion.split(portaTexture, portaTexture.getWidth()/2, portaTexture.getHeight())[0];
		for (int i=0;i<porta.length;i++) {
			porta[i] = new Image(new TextureRegionDrawable(portaTextureRegions[i]));
			if (i==0) {
				porta[i].setPosition(115f, 329f);
				// Each half's origin sits on its outer edge (left edge here, right edge for the
				// second half); scene2d scales around the origin, so that edge stays fixed.
				porta[i].setOrigin(0f,0f);
			} else {
				// The right half starts where the left half ends, at the same height.
				porta[i].setPosition(porta[i-1].getX()+porta[i-1].getWidth(),porta[i-1].getY());
				porta[i].setOrigin(porta[1].getWidth(),0f);
			}
			stage.addActor(porta[i]);
		}
		
		// campane
		campaneTexture = new Texture(Gdx.files.internal(PRE+"luce.png"));
		// The bell texture is split into two frames, but only frame 0 is drawn here.
		campaneTextureRegions = TextureRegion.split(campaneTexture, campaneTexture.getWidth()/2, campaneTexture.getHeight())[0];
		for (int i=0; i<campane.length; i++) {
			final int indice = i;
			stato[i] = false;
			// inizializzo la campana
			campane[i] = new Image(new TextureRegionDrawable(campaneTextureRegions[0]));
			campane[i].setPosition(xCampane[i], yCampane[i]);
			// After the bell is added, libGDX clamps the colour components to 0..1, so the tint
			// becomes red 0, green 1, blue 1. The bell then bobs forever: tween type 1 toward (x,
			// y+10) and then (x, y-10), each leg lasting 1 + 0.3*i s. That is 1 s for bell 0 and
			// 2.2 s for bell 4, so the bells drift out of step.
			stage.addActor(campane[i]);
			// imposto il colore iniziale
			campane[i].setColor(0f, 255f, 255f, 1f);
			// applico l'animazione
			Timeline.createSequence()
				.beginSequence()
					.push(Tween.to(campane[i], 1, 1+(float)(0.3*(i))).target(campane[i].getX(), campane[i].getY()+10).ease(Linear.INOUT))
					.push(Tween.to(campane[i], 1, 1+(float)(0.3*(i))).target(campane[i].getX(), campane[i].getY()-10).ease(Linear.INOUT))
				.end()
				.repeatYoyo(-1, 0f)
			.start(manager);
			// listener
			campane[i].addListener(new ClickListener(){ 
				// Sets the flag, then pulses the tint with tween type 6 to (255,255,255) and back
				// over durata. checkFinito runs right after the flag is set, so the fifth tap only
				// wins if the other four pulses are still running.
				public void clicked(InputEvent event, float x, float y) {
					stato[indice] = true;
					SuoniSingleton.getInstance().playSchiaccia2();
					Timeline.createSequence()
					.beginSequence()
						.push(
							Tween.to(campane[indice], 6, durata/2).target(255f, 255f, 255f).ease(Linear.INOUT))
						.push(Tween.to(campane[indice], 6, durata/2).target(0f, 255f, 255f).ease(Linear.INOUT))
					.end()
					.setCallback(new TweenCallback () {
						// Runs when the timeline completes, durata seconds after the tap.
						public void onEvent(int type, BaseTween<?> source) {
							stato[indice] = false;
						}
					})
					.start(manager);
					checkFinito();
				}
			});
		}
		
		// luce finale
		luceFinaleTexture = new Texture(Gdx.files.internal(PRE+"luceFinale.png"));
		luceFinale = new Image(luceFinaleTexture);
		luceFinale.setPosition(21f, 287f);
		Common.centraOrigine(luceFinale);
		stage.addActor(luceFinale);
		// The light starts fully transparent and ignores touches; it is added after the bells, so
		// it lies above them and would otherwise catch their taps.
		luceFinale.setColor(1, 1, 1, 0);
		luceFinale.setTouchable(Touchable.disabled);
		
		// freccia
		frecciaTexture = new Texture(Gdx.files.internal("data/frecciaN.png"));
		// The arrow is created here but only added to the stage in apriPorta.
		freccia = new Image(frecciaTexture);
		freccia.setPosition(146f,361f);
		Common.centraOrigine(freccia);
		
		// Si apre la porta e si vede la freccia e si cliccka
		Common.apriPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);

	}

	/**
	 * Called after every bell tap; each flag is checked in the same frame.
	 */
	private void checkFinito() {
		if (!fine) {
			boolean finito = true;
			for (int i=0; i< stato.length;i++) {
				if (!stato[i]) finito = false;
			}
			if (finito) {
				// fine is set before any tween starts, so taps during the finale cannot restart
				// it.
				fine = true;
				SuoniSingleton.getInstance().playFire();
				// apparizione luce
				Timeline.createSequence()
					.beginSequence()
						.push(
							Tween.to(luceFinale, 5, 1.5f).target(1f).ease(Linear.INOUT))
						.push(Tween.to(luceFinale, 5, 1.5f).target(0f).ease(Linear.INOUT))
					.end()
					.setCallback(new TweenCallback () {
						// Runs after the light's 1.5 s fade-in and 1.5 s fade-out. Both door
						// halves then tween in parallel with type 3 to (0, 1) over 1.2 s, and
						// apriPorta follows, about 4.2 s after the winning tap.
						public void onEvent(int type, BaseTween<?> source) {
							SuoniSingleton.getInstance().playAperturaporta();
							// si apre la porta
							Timeline.createSequence().beginParallel()
							.push(Tween.to(porta[0], 3, 1.2f).target(0f, 1f).ease(Linear.INOUT))
							.push(Tween.to(porta[1], 3, 1.2f).target(0f, 1f).ease(Linear.INOUT))
							.end()
							.setCallback(new TweenCallback () {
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
	
	private void apriPorta() {
		// si vede la freccia
		stage.addActor(freccia);
		// Alpha starts at 0 so the type 5 tween can fade the arrow in to 1 over 2 s.
		freccia.setColor(1, 1, 1, 0);
		Timeline.createSequence()
			.beginSequence()
				.push(Tween.to(freccia, 5, 2).target(1f).ease(Linear.INOUT))
			.end()
			.setCallback(new TweenCallback () {
				public void onEvent(int type, BaseTween<?> source) {

				}})
		.start(manager);
		// il giocatore clikka la freccia, si chiude la porta e va alla prossima scena
		freccia.addListener(new ClickListener(){ 
			public void clicked(InputEvent event, float x, float y) {
					Common.chiudiPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);
					// The listener removes itself before nextLevel, so repeated taps cannot
					// request the next scene twice.
					freccia.removeListener(this);
					SuoniSingleton.getInstance().playPassi();
					ScreenManager.getInstance().nextLevel(Scene90a.this, NUM_SCENA+1);
			}
		});
		// animazione freccia
		float posY = freccia.getY();
		// Endless pulse: type 3 toward (0.9, 0.9) and back to (1, 1), 0.7 s each; repeat(-1)
		// restarts the sequence from its start every cycle.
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
		// The parent's dispose runs first, then the textures, stage and batch created in show are
		// released through Common.dispose.
		super.dispose();
		// dispose di tutte le texture
		Common.dispose(portaTexture);
		Common.dispose(backgroundTexture);
		Common.dispose(frecciaTexture);
		Common.dispose(stage);
		// dispose del resto
		Common.dispose(campaneTexture);
		Common.dispose(luceFinaleTexture);
		Common.dispose(batch);
	}

}
