/*
 * Game entry point. create registers the actor tween accessor, loads the UI skin, counts the run,
 * starts Pub and hands control to ScreenManager, which shows the home screen. Screens change
 * through setNextScreen, and render applies the change before drawing the next frame.
 */
package the.floor.escape.lib;

import aurelienribon.tweenengine.Tween;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import the.floor.escape.common.ActorAccessor;
import the.floor.escape.common.Pub;
import the.floor.escape.scene.GameScreen;
import the.floor.escape.scene.ScreenEnum;
import the.floor.escape.scene.ScreenManager;

public class MainGame extends Game {

	/**
	 * Set in create, not in the constructor, so it stays null until the application starts.
	 */
	public static MainGame istanza;
	public static CommentiDialogHandler commentiDialogHandler;

	public AssetManager assets;

	// Screen asked for by setNextScreen; it is switched to at the start of the next frame.
	private GameScreen nextScreen;

	public MainGame(CommentiDialogHandler handler) {
		commentiDialogHandler = handler;
	}

	public static void track(String pagina) {
		Gdx.app.log("track", pagina);
	}

	@Override
	public void create() {
		istanza = this;
		// From here on, every Tween on an Actor or subclass uses ActorAccessor's type numbers.
		Tween.registerAccessor(Actor.class, new ActorAccessor());
		Tween.setWaypointsLimit(1); // the flights of Scene14a, 32a and 42a pass one waypoint

		assets = new AssetManager();
		assets.load("data/uiskin.json", Skin.class);
		// Blocks until the skin is ready, so screens can read it immediately.
		assets.finishLoading();

		Preferences preferences = Gdx.app.getPreferences("dati");
		// Incremented and flushed on each start, so a new player's first run stores 1.
		preferences.putInteger("numRun", preferences.getInteger("numRun", 0) + 1);
		preferences.flush();

		Pub.getInstance().start();
		ScreenManager.getInstance().initialize(this);
		ScreenManager.getInstance().show(null, ScreenEnum.HOME);
	}

	public void setNextScreen(GameScreen screen) {
		nextScreen = screen;
	}

	@Override
	public void render() {
		if (nextScreen != null) {
			// Cleared before setScreen, so a screen requested during the switch is kept for the
			// following frame instead of being wiped.
			GameScreen screen = nextScreen;
			nextScreen = null;
			setScreen(screen);
		}
		super.render();
	}

	@Override
	public void dispose() {
		super.dispose();
		ScreenManager.getInstance().dispose();
		assets.dispose();
	}
}
