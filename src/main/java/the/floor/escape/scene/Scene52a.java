/*
 * Runs a sliding-ring puzzle screen: six rings sit on seven slots, and tapping a ring moves it
 * into a free neighbouring slot. The array situazioneAttuale is the single board state, shared by
 * the click listeners, aggiornaPosizione and checkFinito. Each move updates that array at once,
 * starts an animation on the shared tween manager, and then checks the board against soluzione.
 * When the board is solved, a chain of tween callbacks animates the rings, then the door halves,
 * then apriPorta shows a pulsing arrow whose tap loads the next scene.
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

public class Scene52a extends GameScreen {

	SpriteBatch batch;
	int NUM_SCENA = 52;
	String PRE = "data/scene" + NUM_SCENA + "a/";
	Texture backgroundTexture;
	Image background;
	Texture portaTexture;
	TextureRegion[] portaTextureRegions;
	OrthographicCamera camera;
	Image[] porta = new Image[2];
	Texture poligonoTexture;
	Image poligono;
	Texture pTexture;
	TextureRegion[] pTextureRegions;
	/**
	 * Slot coordinates indexed by slot number, so xPosizioni[k], yPosizioni[k] is slot k. Slots 0
	 * to 5 start with rings 0 to 5, and slot 6 is the one the click switch treats as next to every
	 * other slot.
	 */
	int[] xPosizioni = { 209, 361, 362, 209, 56, 54, 206 };
	int[] yPosizioni = { 654, 570, 393, 305, 390, 568, 479 };
	// anello presente in ogni posizione, -1 se la posizione e' libera
	int[] situazioneAttuale = new int[7];
	/**
	 * Ring required in each of slots 0 to 5 for a win, e.g. slot 0 must hold ring 3. Slot 6 has no
	 * entry because checkFinito stops before it.
	 */
	int[] soluzione = { 3, 0, 4, 5, 1, 2 };

	Texture frecciaTexture;
	Image freccia;

	Image[] p = new Image[6];

	public Scene52a() {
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

		// manager drives every Timeline started in this class, so skipping this update would
		// freeze all move, win and arrow animations.
		if (manager != null) {
			manager.update(delta);
		}

		camera.update();
		batch.setProjectionMatrix(camera.combined);
		// The actor step is capped at 1/30 s, so a long frame pause cannot make stage actions jump
		// ahead.
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
		batch.begin();
		stage.draw();
		batch.end();

		// se si preme il tasto indietro si torna a home
		if (Gdx.input.isKeyPressed(Keys.BACK))
			ScreenManager.getInstance().nextLevel(this, -1);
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
		// Puts the image's top edge at the top of the 800-unit-high viewport.
		background.setPosition(0, 800 - background.getHeight());
		stage.addActor(background);

		portaTexture = new Texture(Gdx.files.internal(PRE + "porta.jpg"));
		// Splits the door texture into two equal side-by-side halves; row 0 of the split grid
		// holds both.
		portaTextureRegions = TextureRegion.split(portaTexture,
				portaTexture.getWidth() / 2, portaTexture.getHeight())[0];
		for (int i = 0; i < porta.length; i++) {
			porta[i] = new Image(new TextureRegionDrawable(
					portaTextureRegions[i]));
			if (i == 0) {
				porta[i].setPosition(119, 327);
				porta[i].setOrigin(0, 0);
			} else {
				porta[i].setPosition(
						porta[i - 1].getX() + porta[i - 1].getWidth(),
						porta[i - 1].getY());
				// Each half's origin sits on its outer edge (left for half 0, right for half 1),
				// so any transform about the origin pivots there.
				porta[i].setOrigin(porta[1].getWidth(), 0);
			}
			stage.addActor(porta[i]);
		}

		poligonoTexture = new Texture(Gdx.files.internal(PRE + "poligono.png"));
		poligono = new Image(poligonoTexture);
		poligono.setPosition(66, 302);
		Common.centraOrigine(poligono);
		stage.addActor(poligono);

		pTexture = new Texture(Gdx.files.internal(PRE + "anelli.png"));
		// anelli.png is cut into six equal columns, one per ring, so ring i uses column i.
		pTextureRegions = TextureRegion.split(pTexture, pTexture.getWidth() / 6,
				pTexture.getHeight())[0];
		for (int i = 0; i < p.length; i++) {
			final int indice = i;
			p[i] = new Image(new TextureRegionDrawable(pTextureRegions[i]));
			p[i].setPosition(xPosizioni[i], yPosizioni[i]);
			stage.addActor(p[i]);
			// The board starts as ring i in slot i; slot 6 is marked free after the loop.
			situazioneAttuale[i] = i;
			Common.centraOrigine(p[i]);
			p[i].addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					// Looks up the slot that currently holds this ring. Every ring is always in
					// some slot, so the fallback of 0 is not reached in practice.
					int posizioneCorrente = 0;
					for (int k = 0; k < situazioneAttuale.length; k++)
						if (situazioneAttuale[k] == indice) {
							posizioneCorrente = k;
							break;
						}
					// sposta l'anello nella prima posizione adiacente libera
					switch (posizioneCorrente) {
					// Slot 6 is tried first in every outer case. For example, from the start
					// {0,1,2,3,4,5,-1}, tapping ring 2 moves it to slot 6, giving
					// {0,1,-1,3,4,5,2}. Tapping ring 1 next finds slot 6 full and moves it to slot
					// 2. If no listed slot is free, the tap does nothing.
					case 0:
						if (situazioneAttuale[6] == -1) {
							aggiornaPosizione(indice, 0, 6);
						} else if (situazioneAttuale[1] == -1) {
							aggiornaPosizione(indice, 0, 1);
						} else if (situazioneAttuale[5] == -1) {
							aggiornaPosizione(indice, 0, 5);
						}
						break;
					case 1:
						if (situazioneAttuale[6] == -1)
							aggiornaPosizione(indice, 1, 6);
						else if (situazioneAttuale[2] == -1)
							aggiornaPosizione(indice, 1, 2);
						else if (situazioneAttuale[0] == -1)
							aggiornaPosizione(indice, 1, 0);
						break;
					case 2:
						if (situazioneAttuale[6] == -1)
							aggiornaPosizione(indice, 2, 6);
						else if (situazioneAttuale[1] == -1)
							aggiornaPosizione(indice, 2, 1);
						else if (situazioneAttuale[3] == -1)
							aggiornaPosizione(indice, 2, 3);
						break;
					case 3:
						if (situazioneAttuale[6] == -1)
							aggiornaPosizione(indice, 3, 6);
						else if (situazioneAttuale[2] == -1)
							aggiornaPosizione(indice, 3, 2);
						break;
					case 4:
						if (situazioneAttuale[6] == -1)
							aggiornaPosizione(indice, 4, 6);
						else if (situazioneAttuale[5] == -1)
							aggiornaPosizione(indice, 4, 5);
						break;
					case 5:
						if (situazioneAttuale[6] == -1)
							aggiornaPosizione(indice, 5, 6);
						else if (situazioneAttuale[0] == -1)
							aggiornaPosizione(indice, 5, 0);
						else if (situazioneAttuale[4] == -1)
							aggiornaPosizione(indice, 5, 4);
						break;
					case 6:
						if (situazioneAttuale[0] == -1)
							aggiornaPosizione(indice, 6, 0);
						else if (situazioneAttuale[1] == -1)
							aggiornaPosizione(indice, 6, 1);
						else if (situazioneAttuale[2] == -1)
							aggiornaPosizione(indice, 6, 2);
						else if (situazioneAttuale[3] == -1)
							aggiornaPosizione(indice, 6, 3);
						else if (situazioneAttuale[4] == -1)
							aggiornaPosizione(indice, 6, 4);
						else if (situazioneAttuale[5] == -1)
							aggiornaPosizione(indice, 6, 5);
					}
				}
			});
		}
		situazioneAttuale[6] = -1;

		frecciaTexture = new Texture(Gdx.files.internal("data/freccia.png"));
		freccia = new Image(frecciaTexture);
		freccia.setPosition(203, 431);
		Common.centraOrigine(freccia);

		frecciaTexture = new Texture(Gdx.files.internal("data/freccia.png"));
		freccia = new Image(frecciaTexture);
		freccia.setPosition(201, 417);
		Common.centraOrigine(freccia);

		Common.apriPortaInizale(stage, manager, NUM_SCENA, portaTextureRegions);
	}

	/**
	 * Moves the tapped ring from indicePosizioneAttuale to the free slot indiceNuovaPosizione. The
	 * caller must pass a slot that is free.
	 */
	private void aggiornaPosizione(int indiceToccato,
			int indicePosizioneAttuale, final int indiceNuovaPosizione) {

		SuoniSingleton.getInstance().playClickmetallico2();

		final int indice = indiceToccato;
		// Both tweens run together for 0.5 s, one toward the new slot's coordinates and one toward
		// 360. The callback then sets rotation back to 0, so a later move starts from an upright
		// ring.
		Timeline.createSequence()
				.beginParallel()
				.push(Tween.to(p[indice], 1, 0.5f)
						.target(xPosizioni[indiceNuovaPosizione],
								yPosizioni[indiceNuovaPosizione]).ease(Linear.INOUT))
				.push(Tween.to(p[indice], 4, 0.5f).target(360).ease(Linear.INOUT))
				.end()
				.setCallback(new TweenCallback() {
					@Override
					public void onEvent(int type, BaseTween<?> source) {
						p[indice].setRotation(0);
					}
				})
				.start(manager);

		// The board is updated right away, not when the animation ends. A tap during the animation
		// already sees the new layout, and checkFinito runs on the final state.
		situazioneAttuale[indiceNuovaPosizione] = indiceToccato;
		situazioneAttuale[indicePosizioneAttuale] = -1;
		checkFinito();
	}

	private void checkFinito() {
		boolean corretto = true;
		// Only slots 0 to 5 are compared. With six rings filling those six slots, slot 6 must be
		// empty.
		for (int i = 0; i < situazioneAttuale.length - 1; i++) {
			if (situazioneAttuale[i] != soluzione[i]) {
				corretto = false;
				break;
			}
		}
		if (corretto) {
			SuoniSingleton.getInstance().playCampanelle();
			Timeline t = Timeline.createSequence();
			t.beginParallel();
			for (int i = 0; i < p.length; i++) {
				t.push(Tween.to(p[i], 3, 2).target(15, 15)
						.ease(Linear.INOUT));
				t.push(Tween.to(p[i], 5, 2).target(0)
						.ease(Linear.INOUT));
				// Ring input is switched off on a win, so no move can change a solved board while
				// the ending plays.
				p[i].setTouchable(Touchable.disabled);
			}
			t.push(Tween.to(poligono, 5, 2).target(0)
					.ease(Linear.INOUT));
			// The door animation starts only when all ring and polygon tweens in this parallel
			// block have finished.
			t.end().setCallback(new TweenCallback() {
				@Override
				public void onEvent(int type, BaseTween<?> source) {
					SuoniSingleton.getInstance().playAperturaporta();

					Timeline t = Timeline.createSequence();
					t.beginParallel();
					// Both door halves animate at the same time for 1.2 s, each about its
					// outer-edge origin set in show.
					t.push(Tween.to(porta[0], 3, 1.2f).target(0, 1)
							.ease(Linear.INOUT));
					t.push(Tween.to(porta[1], 3, 1.2f).target(0, 1)
							.ease(Linear.INOUT));
					t.end().setCallback(new TweenCallback() {

						@Override
						public void onEvent(int type, BaseTween<?> source) {

							apriPorta();
						}
					}).start(manager);
				}
			}).start(manager);
		}
	}

	/**
	 * Shows the exit arrow. It is called only from the end of the door animation, after a solved
	 * puzzle.
	 */
	private void apriPorta() {

		stage.addActor(freccia);
		// The arrow starts fully transparent, and the next timeline tweens it toward 1 over 2 s.
		freccia.setColor(1, 1, 1, 0);

		Timeline.createSequence()
				.beginSequence()
				.push(Tween.to(freccia, 5, 2f).target(1).ease(Linear.INOUT))
				.end().setCallback(new TweenCallback() {
					@Override
					public void onEvent(int type, BaseTween<?> source) {

					}
				})
				.start(manager);

		freccia.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Common.chiudiPortaInizale(stage, manager, NUM_SCENA,
						portaTextureRegions);
				// The listener removes itself, so a second tap cannot start another scene change.
				freccia.removeListener(this);
				SuoniSingleton.getInstance().playPassi();
				ScreenManager.getInstance().nextLevel(Scene52a.this,
						NUM_SCENA + 1);
			}
		});

		float forigY = freccia.getY();
		// Runs forever (repeat -1, no delay), tweening toward 0.9, 0.9 and back to 1, 1 every 1.4
		// s. The loop continues until the screen's manager stops updating it.
		Timeline.createSequence()
				.beginSequence()
				.push(Tween.to(freccia, 3, 0.7f).target(0.9f, 0.9f)
						.ease(Linear.INOUT))
				.push(Tween.to(freccia, 3, 0.7f).target(1, 1).ease(Linear.INOUT))
				.end().repeat(-1, 0)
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

	/**
	 * Releases the GPU-backed resources this screen created in show, plus the stage and batch.
	 */
	@Override
	public void dispose() {
		super.dispose();
		Common.dispose(portaTexture);
		Common.dispose(backgroundTexture);
		Common.dispose(frecciaTexture);
		Common.dispose(stage);
		Common.dispose(poligonoTexture);
		Common.dispose(pTexture);
		Common.dispose(batch);
	}
}
