/*
 * Builds the bottom bar of a game scene: a bag image, three item slots with shield frames, a
 * reload button, the scene number drawn from a digit sheet, and a coin button that advances to the
 * next scene. Slot state lives in selezionato, where 0 is set by initSacca, 1 means the slot holds
 * an object, 2 means it is selected and 3 means it was removed; the select and remove methods keep
 * the shield frame in step with that state. initSacca must run before any slot method, because it
 * sets the tween manager and the shield frames they use. Outside debug mode, skipping through the
 * coin is limited by the time since Common's stored date and Costanti.MINUTI_ATTESA2.
 */
package the.floor.escape.common;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenManager;
import aurelienribon.tweenengine.equations.Circ;
import aurelienribon.tweenengine.equations.Linear;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import java.util.Calendar;
import java.util.Date;

import the.floor.escape.lib.MainGame;
import the.floor.escape.scene.GameScreen;
import the.floor.escape.scene.ScreenManager;

public class SaccaSingleton {

	private static SaccaSingleton instance = null;

	private Image sacca;
	private Image reload;
	private Image home;
	private Image coin;
	Image[] oggetti;
	Image[] scudo;
	int numScena;
	TweenManager manager;
	int[] selezionato;
	TextureRegion[] animazioneFrames;
	/**
	 * Digit sheet loaded once in the constructor, so the first getInstance call needs libGDX's
	 * file system to be ready.
	 */
	private Pixmap pixFont;

	protected SaccaSingleton() {
		selezionato = new int[3];
		oggetti = new Image[3];
		scudo = new Image[3];
		numScena = 1;
		pixFont = new Pixmap(Gdx.files.getFileHandle("data/numbers.png", Files.FileType.Internal));
	}

	public static SaccaSingleton getInstance() {
		if (instance == null) {
			instance = new SaccaSingleton();
		}
		return instance;
	}

	/**
	 * Each digit d is a 66x73 cell at x = d*66 in the sheet, copied onto a 132x73 canvas; 47 draws
	 * cell 4 at x 0 and cell 7 at x 32, and 125 draws cells 1, 2 and 5 at x -5, 15 and 35.
	 */
	private Texture generaTextureNumeri(int numero) {
		Pixmap pix1 = new Pixmap(132, 73, Pixmap.Format.RGBA8888);

		Texture t;
		if (numero < 10) {
			pix1.drawPixmap(pixFont, 0, 0, numero * 66, 0, 66, 73);
			t = new Texture(pix1);
		} else if (numero < 100) {
			int n1 = numero / 10;
			int n2 = numero % 10;
			pix1.drawPixmap(pixFont, 0, 0, n1 * 66, 0, 66, 73);
			pix1.drawPixmap(pixFont, 32, 0, n2 * 66, 0, 66, 73);
			t = new Texture(pix1);
		} else {
			int n1 = numero / 100;
			int n2 = (numero - n1 * 100) / 10;
			int n3 = numero - n1 * 100 - n2 * 10;
			pix1.drawPixmap(pixFont, -5, 0, n1 * 66, 0, 66, 73);
			pix1.drawPixmap(pixFont, 15, 0, n2 * 66, 0, 66, 73);
			pix1.drawPixmap(pixFont, 35, 0, n3 * 66, 0, 66, 73);
			t = new Texture(pix1);
		}
		// The canvas is only needed to build the texture, so it is disposed once all digits are
		// drawn.
		pix1.dispose();

		return t;
	}	

	/**
	 * Each call adds a fresh set of actors to the given stage and replaces the manager and scene
	 * number used by the listeners and slot methods.
	 */
	public void initSacca(Stage stage, final GameScreen screen, int num) {
		manager = screen.manager;
		numScena = num;

		Texture texture = new Texture(Gdx.files.internal("data/sacca.png"));
		sacca = new Image(texture);
		sacca.setPosition(0, 75);
		stage.addActor(sacca);

		texture = new Texture(Gdx.files.internal("data/scudo.png"));
		// The shield sheet is split into two halves: frame 0 is the normal slot and frame 1 marks
		// the selected slot.
		animazioneFrames = TextureRegion.split(texture, texture.getWidth() / 2, texture.getHeight())[0];

		for (int i = 0; i < scudo.length; i++) {
			scudo[i] = new Image(new TextureRegionDrawable(animazioneFrames[0]));
			// Slots sit at x 119, 199 and 279.
			scudo[i].setPosition(119 + i * 80, 92);
			selezionato[i] = 0;
			stage.addActor(scudo[i]);
		}

		texture = new Texture(Gdx.files.internal("data/reload.png"));
		reload = new Image(texture);
		Common.centraOrigine(reload);
		reload.setPosition(395, 111);
		stage.addActor(reload);

		final GameScreen corrente = screen;
		reload.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Timeline.createSequence().beginSequence().push(Tween.to(reload, 3, 0.2f).target(0.85f, 0.85f).ease(Linear.INOUT)).push(Tween.to(reload, 3, 0.2f).target(1f, 1f).ease(Linear.INOUT))
						.end().setCallback(new TweenCallback() {
							@Override
							public void onEvent(int type, BaseTween<?> source) {
								// Reloads the same scene number and then reinitialises the current
								// screen.
								ScreenManager.getInstance().nextLevel(null, numScena, false);
								corrente.init();
							}

						}).start(manager);
			}
		});

		Image l = new Image(generaTextureNumeri(num));

		// A single digit is drawn further right than a two- or three-digit number.
		if (num < 10)
			l.setPosition(33, 88);
		else
			l.setPosition(18, 88);

		stage.addActor(l);


		Texture coinTexture = new Texture(Gdx.files.internal("data/coin.png"));

		coin = new Image(coinTexture);
		coin.setPosition(284, 95);

		// Scene 100 gets no coin on screen, although the listener is still attached.
		if (numScena != 100)
			stage.addActor(coin);

		Common.centraOrigine(coin);
		coin.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Timeline.createSequence().beginSequence().push(Tween.to(coin, 3, 0.2f).target(0.85f, 0.85f).ease(Linear.INOUT))
						.push(Tween.to(coin, 3, 0.2f).target(1f, 1f).ease(Linear.INOUT)).end().setCallback(new TweenCallback() {
					@Override
					public void onEvent(int type, BaseTween<?> source) {
						// In debug mode the coin advances at once, with no time check.
						if (Costanti.DEBUG) {
							ScreenManager.getInstance().nextLevel(null, numScena + 1);
							corrente.init();
						} else {
							if (MainGame.commentiDialogHandler != null) {
								boolean mostraDialogo = false;
								Date data1 = Common.getDate();

								Date data2 = new Date();
								long dminutes = 0;

								if (data1 != null) {
									Calendar calendar1 = Calendar.getInstance();
									Calendar calendar2 = Calendar.getInstance();
									calendar1.setTime(data1);
									calendar2.setTime(data2);

									long milsecs1 = calendar1.getTimeInMillis();
									long milsecs2 = calendar2.getTimeInMillis();
									dminutes = (milsecs2 - milsecs1) / (60 * 1000);

									if (dminutes > Costanti.MINUTI_ATTESA2) {
										mostraDialogo = true;
									}
								} else {
									mostraDialogo = true;
								}

								// A skip is offered when no date is stored or more than
								// MINUTI_ATTESA2 minutes have passed; only its rate callback
								// stores a new date, plays the footstep sound and advances.
								if (mostraDialogo) {
									MainGame.commentiDialogHandler.showSkipDialog(new ConfirmInterface() {
										@Override
										public void remind() {
										}

										@Override
										public void rate() {
											Common.setDate();
											SuoniSingleton.getInstance().playPassi();
											ScreenManager.getInstance().nextLevel(null, numScena + 1);
											corrente.init();
										}

										@Override
										public void no() {
										}
									});
								} else {
									// Otherwise the time dialog gets the minutes left, e.g. a
									// 30-minute wait with 12 minutes elapsed passes "18".
									MainGame.commentiDialogHandler.showTimeDialog(new ConfirmInterface() {
										@Override
										public void remind() {
										}

										@Override
										public void rate() {
										}

										@Override
										public void no() {
										}
									}, "" + (Costanti.MINUTI_ATTESA2 - dminutes));
								}
							} else {
								// With no dialog handler, the coin advances without any time
								// check.
								ScreenManager.getInstance().nextLevel(null, numScena + 1);
								corrente.init();
							}
						}
					}
				}).start(manager);
			}
		});
	}

	/**
	 * Index 0 to 2; returns one of the slot states described above.
	 */
	public int getSelezionato(int indice) {
		return selezionato[indice];
	}

	/**
	 * Marks the slot as holding the sprite and animates it into the slot; the duration is the
	 * distance divided by 600, e.g. 300 pixels gives 0.5 s, split into two 0.25 s halves for the
	 * tween that grows it to 1.2 and then shrinks it to fit a 50x50 box.
	 */
	public void inserisciOggetto(final int indice, final Image sprite) {
		selezionato[indice] = 1;
		oggetti[indice] = sprite;

		Common.resetOrigine(sprite);

		final float scaleX = 50f / sprite.getWidth();
		final float scaleY = 50f / sprite.getHeight();
		final float x = 134 + indice * 80;
		final float y = 107;
		double l1 = x - sprite.getX();
		double l2 = y - sprite.getY();
		float durata = (float) (Math.sqrt(Math.pow(l1, 2) + Math.pow(l2, 2)) / 600.0 * 1);

		Timeline.createSequence().beginParallel().push(Tween.to(sprite, 1, durata).target(x, y).ease(Circ.INOUT)).beginSequence()
				.push(Tween.to(sprite, 3, durata / 2).target(1.2f, 1.2f).ease(Circ.INOUT))
				.push(Tween.to(sprite, 3, durata / 2).target(scaleX, scaleY).ease(Circ.INOUT)).end().end().start(manager);
		scudo[indice].setDrawable(new TextureRegionDrawable(animazioneFrames[0]));
	}

	/**
	 * Expects inserisciOggetto to have stored a sprite at this index, which is then hidden.
	 */
	public void removeOggetto(int indice) {
		selezionato[indice] = 3;
		oggetti[indice].setVisible(false);
		scudo[indice].setDrawable(new TextureRegionDrawable(animazioneFrames[0]));
	}

	public void deselezionaOggetto(int indice) {
		selezionato[indice] = 1;
		scudo[indice].setDrawable(new TextureRegionDrawable(animazioneFrames[0]));
	}

	/**
	 * Keeps at most one slot in state 2: with states [2,1,0], selecting 1 gives [1,2,0] and swaps
	 * the shield frames to match.
	 */
	public void selezionaOggetto(int indice) {
		for (int i = 0; i < selezionato.length; i++) {
			if (i == indice) {
				selezionato[indice] = 2;
				scudo[indice].setDrawable(new TextureRegionDrawable(animazioneFrames[1]));
			} else if (selezionato[i] == 2) {
				selezionato[i] = 1;
				scudo[i].setDrawable(new TextureRegionDrawable(animazioneFrames[0]));
			}
		}
	}
}
