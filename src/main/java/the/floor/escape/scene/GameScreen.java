package the.floor.escape.scene;

import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.scenes.scene2d.Stage;

public abstract class GameScreen implements Screen {

	public Stage stage;
	public TweenManager manager;

	/**
	 * Runs from the constructor and on every show: starts with a fresh tween manager.
	 */
	public void init() {
		// Kills the old manager's tweens so none keep moving actors or firing callbacks.
		if (manager != null)
			manager.killAll();
		manager = new TweenManager();
	}

	@Override
	public void dispose() {
		if (manager != null)
			manager.killAll();
	}
}
