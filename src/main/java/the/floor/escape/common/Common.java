/*
 * Shared helpers for scene2d actors, tween-driven entrance doors, the bag click handler and the
 * player's saved settings. Every setting lives in the one preferences file named dati, fetched
 * anew on each call and flushed after each write, so a value is on disk as soon as its setter
 * returns. The door methods add two full-height leaves to the given stage and animate their x
 * scale with tween type 3 through the given manager. That needs ActorAccessor to be registered
 * first.
 */
package the.floor.escape.common;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenManager;
import aurelienribon.tweenengine.equations.Linear;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Timer;

import java.util.Date;
import java.util.Random;

public class Common {

	private static Preferences dati() {
		return Gdx.app.getPreferences("dati");
	}

	public static void centraOrigine(Actor actor) {
		// Rotation and scale then pivot on the centre; an 80x60 actor gets origin (40, 30). It
		// uses the size at call time, so call it after sizing.
		actor.setOrigin(actor.getWidth() / 2, actor.getHeight() / 2);
	}

	public static void resetOrigine(Actor actor) {
		actor.setOrigin(0, 0);
	}

	public static void setOpacity(Actor actor, float opacity) {
		// Writes alpha straight into the actor's own colour object.
		actor.getColor().a = opacity;
	}

	/**
	 * True when the two actors' bounds, each widened by tolleranza, overlap.
	 */
	public static boolean collisione(Actor a, Actor b, float tolleranza) {
		// Strict comparisons on each axis. For example, with a at x 0 and width 10, b at x 12 and
		// tolleranza 3, the test is 12 < 13, so the two count as touching on x despite a 2-unit
		// gap. A negative tolleranza demands real overlap.
		return a.getX() < b.getX() + b.getWidth() + tolleranza && b.getX() < a.getX() + a.getWidth() + tolleranza
				&& a.getY() < b.getY() + b.getHeight() + tolleranza && b.getY() < a.getY() + a.getHeight() + tolleranza;
	}

	public static boolean inRange(float target, float valore, float tolleranza) {
		// Inclusive on both ends: target 10 with tolleranza 0.5 accepts 9.5 through 10.5.
		return Math.abs(valore - target) <= tolleranza;
	}

	public static void shuffleArray(int[] array) {
		Random random = new Random();
		// Fisher-Yates in place: each index from the end swaps with a random index at or below it,
		// so every ordering is equally likely. Arrays of length 0 or 1 are left as they are.
		for (int i = array.length - 1; i > 0; i--) {
			int j = random.nextInt(i + 1);
			int t = array[i];
			array[i] = array[j];
			array[j] = t;
		}
	}

	public static float getAccelerometerX() {
		return Gdx.input.getAccelerometerX();
	}

	public static float getAccelerometerY() {
		return Gdx.input.getAccelerometerY();
	}

	/**
	 * The bag listener: a first tap puts the item in its slot, later taps select and deselect it.
	 */
	public static void inserisciInSacca(final Image oggetto, final int indice) {
		oggetto.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				SuoniSingleton.getInstance().playClickmetallico2();
				SaccaSingleton sacca = SaccaSingleton.getInstance();
				// The slot state is read in each branch: 0 inserts, 1 selects, 2 deselects. Any
				// other value only plays the click.
				if (sacca.getSelezionato(indice) == 0) {
					sacca.inserisciOggetto(indice, oggetto);
				} else if (sacca.getSelezionato(indice) == 1) {
					sacca.selezionaOggetto(indice);
				} else if (sacca.getSelezionato(indice) == 2) {
					sacca.deselezionaOggetto(indice);
				}
			}
		});
	}

	/**
	 * Entrance doors: two leaves covering the screen swing open when a level starts.
	 */
	public static void apriPortaInizale(Stage stage, TweenManager manager, int numScena, TextureRegion[] porta) {
		// Leaves start at full width and cover the screen. Scaling x to 0 about their outer edges
		// draws them apart.
		final Image[] ante = anteIniziali(stage, porta, 1);
		Timeline.createParallel().push(Tween.to(ante[0], 3, 1f).target(0, 1).ease(Linear.INOUT))
				.push(Tween.to(ante[1], 3, 1f).target(0, 1).ease(Linear.INOUT)).setCallback(new TweenCallback() {
					@Override
					public void onEvent(int type, BaseTween<?> source) {
						// Runs when the parallel timeline completes and takes the leaves off the
						// stage, so the opened door leaves no actors behind.
						ante[0].remove();
						ante[1].remove();
					}
				}).start(manager);
	}

	/**
	 * Entrance doors closing when a level is left.
	 */
	public static void chiudiPortaInizale(Stage stage, TweenManager manager, int numScena, TextureRegion[] porta) {
		// Leaves start at zero width and grow to full width, meeting in the middle.
		Image[] ante = anteIniziali(stage, porta, 0);
		Timeline.createParallel().push(Tween.to(ante[0], 3, 1f).target(1, 1).ease(Linear.INOUT))
				.push(Tween.to(ante[1], 3, 1f).target(1, 1).ease(Linear.INOUT)).start(manager);
	}

	private static Image[] anteIniziali(Stage stage, TextureRegion[] porta, float scalaX) {
		Image[] ante = new Image[2];
		for (int i = 0; i < ante.length; i++) {
			ante[i] = new Image(new TextureRegionDrawable(porta[i]));
			// Left leaf spans x 0-240 and right leaf 240-480, both 800 high, together filling a
			// 480x800 screen.
			ante[i].setBounds(i * 240, 0, 240, 800);
			// Local origin: x 0 is the left leaf's left edge and x 240 is the right leaf's right
			// edge, so each leaf shrinks toward its own side.
			ante[i].setOrigin(i * 240, 0);
			ante[i].setScale(scalaX, 1);
			// Touches pass through the leaves to the scene below while the door moves.
			ante[i].setTouchable(Touchable.disabled);
			stage.addActor(ante[i]);
		}
		return ante;
	}

	public static void dispose(Disposable risorsa) {
		// Accepts null, so callers can pass fields that were never loaded.
		if (risorsa != null)
			risorsa.dispose();
	}

	public static void dispose(Timer timer) {
		// Clears the timer's scheduled tasks; null is ignored.
		if (timer != null)
			timer.clear();
	}

	// Saved settings

	/**
	 * The first level not yet solved; 1 for a new player.
	 */
	public static int getNextLevel() {
		// The default of 1 applies whenever the key is absent, as after the preferences are
		// cleared.
		return dati().getInteger("nextLevel", 1);
	}

	public static void setNextLevel(int livello) {
		dati().putInteger("nextLevel", livello).flush();
	}

	public static boolean getSoundOn() {
		return dati().getBoolean("sound", true);
	}

	public static void setSound(boolean on) {
		dati().putBoolean("sound", on).flush();
	}

	public static boolean getVibrazioneOn() {
		return dati().getBoolean("vibrazione", true);
	}

	public static void setVibrazione(boolean on) {
		dati().putBoolean("vibrazione", on).flush();
	}

	/**
	 * The saved date, or null until setDate is first called.
	 */
	public static Date getDate() {
		long millis = dati().getLong("date", -1);
		// -1 is the unset default, so any negative stored value also reads as null.
		return millis < 0 ? null : new Date(millis);
	}

	public static void setDate() {
		// Stores the current time in milliseconds since the epoch.
		dati().putLong("date", new Date().getTime()).flush();
	}
}
