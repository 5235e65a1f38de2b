package the.floor.escape;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.IntSet;

import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import the.floor.escape.common.Common;
import the.floor.escape.common.ConfirmInterface;
import the.floor.escape.common.Pub;
import the.floor.escape.desktop.DesktopDialogHandler;
import the.floor.escape.lib.MainGame;
import the.floor.escape.scene.GameScreen;
import the.floor.escape.scene.ScreenManager;

/**
 * Runs the real MainGame on libGDX's headless backend, one fixed 1/30 s frame at a time, with a
 * GL20 stand-in that reports shaders compiled, a 480x800 screen and a test input (touches,
 * keys, tilt).
 */
public class GameHarness {

	/**
	 * One headless app per JVM, created once by boot and shared by every test.
	 */
	static HeadlessApplication app;

	/** Screen size in stage units; the stage's viewport maps them one to one. */
	static class TestGraphics extends MockGraphics {
		/**
		 * Matches the 480x800 window, so stage and screen units are the same. A fixed 1/30 s delta
		 * makes each frame() advance tweens by the same time, so 30 frames are one second of game
		 * time.
		 */
		@Override public int getWidth() { return 480; }
		@Override public int getHeight() { return 800; }
		@Override public int getBackBufferWidth() { return 480; }
		@Override public int getBackBufferHeight() { return 800; }
		@Override public float getDeltaTime() { return 1 / 30f; }
	}

	public static class TestInput extends MockInput {
		InputProcessor processor;
		public float accelX, accelY, accelZ;
		public final IntSet keys = new IntSet();
		long time;

		/**
		 * Kept here so the harness sends events to whichever processor the current screen
		 * installed.
		 */
		@Override public void setInputProcessor(InputProcessor processor) { this.processor = processor; }
		@Override public InputProcessor getInputProcessor() { return processor; }
		@Override public float getAccelerometerX() { return accelX; }
		@Override public float getAccelerometerY() { return accelY; }
		@Override public float getAccelerometerZ() { return accelZ; }
		@Override public boolean isKeyPressed(int key) { return keys.contains(key); }
		/**
		 * The touch helpers advance this 20 ms per event. Gesture detectors measure fling speed
		 * from it.
		 */
		@Override public long getCurrentEventTime() { return time; }
	}

	/** The dialog stand-in of the launcher, recording what the game asked of it. */
	public static class RecordingHandler extends DesktopDialogHandler {
		public final List<String> calls = new ArrayList<String>();

		@Override public void showRate(String link) { calls.add("rate " + link); }
		/**
		 * Unlike the others, this also runs the launcher's own skip behaviour, which the coin test
		 * needs in order to move on a level.
		 */
		@Override public void showSkipDialog(ConfirmInterface confirm) { calls.add("skip"); super.showSkipDialog(confirm); }
		@Override public void showTimeDialog(ConfirmInterface confirm, String minuti) { calls.add("time " + minuti); }
		@Override public void showFullPageAD() { calls.add("ad"); }
		@Override public void showWall() { calls.add("wall"); }
	}

	public final MainGame game;
	public final TestInput input = new TestInput();
	public final RecordingHandler handler = new RecordingHandler();

	static synchronized void boot() throws InterruptedException {
		if (app != null)
			return;
		HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
		config.updatesPerSecond = -1; // no loop of its own: the harness runs the frames
		// A folder per test fork, so parallel JVMs never share saved preferences.
		config.preferencesDirectory = ".prefs-escape-test/" + System.getProperty("forkNumber", "0") + "/";
		final java.util.concurrent.CountDownLatch ended = new java.util.concurrent.CountDownLatch(1);
		app = new HeadlessApplication(new ApplicationAdapter() {
			@Override
			public void dispose() {
				ended.countDown();
			}
		}, config);
		// Waits until the headless loop thread has ended and disposed its adapter. From here, only
		// the test thread drives the game.
		ended.await();
		// Shaders and programs report handle 1 and status 1, so batches and shader programs build.
		// Every other GL call returns Mockito defaults.
		GL20 gl = mock(GL20.class);
		when(gl.glCreateShader(anyInt())).thenReturn(1);
		when(gl.glCreateProgram()).thenReturn(1);
		doAnswer(i -> ((IntBuffer) i.getArgument(2)).put(0, 1)).when(gl).glGetShaderiv(anyInt(), eq(GL20.GL_COMPILE_STATUS), any(IntBuffer.class));
		doAnswer(i -> ((IntBuffer) i.getArgument(2)).put(0, 1)).when(gl).glGetProgramiv(anyInt(), eq(GL20.GL_LINK_STATUS), any(IntBuffer.class));
		TestGraphics graphics = new TestGraphics();
		graphics.setGL20(gl);
		// Set after the app exists, so the backend's own graphics are replaced.
		Gdx.graphics = graphics;
		Gdx.gl = Gdx.gl20 = gl;
	}

	/** A new player's game, started as the launcher starts it. */
	public static GameHarness start() throws InterruptedException {
		boot();
		// Clearing and flushing gives a new player.
		Gdx.app.getPreferences("dati").clear();
		Gdx.app.getPreferences("dati").flush();
		Gdx.files.local("1.txt").delete(); // the promo files Pub keeps
		Gdx.files.local("libgdx1.jpg").delete();
		return restart();
	}

	/** The game started again, with what it saved. */
	public static GameHarness restart() throws InterruptedException {
		boot();
		// a new process: the game's singletons start afresh
		resetSingleton(ScreenManager.class);
		resetSingleton(Pub.class);
		return new GameHarness();
	}

	GameHarness() {
		// Set before create, so screens install their processors on TestInput.
		Gdx.input = input;
		game = new MainGame(handler);
		game.create();
		// Two frames let the home screen asked for in create become the current one.
		frames(2);
	}

	public void frame() {
		// Runs work posted with Gdx.app.postRunnable, for example from a download thread, before
		// rendering, as the real loop does.
		app.executeRunnables();
		game.render();
	}

	public void frames(int n) {
		for (int i = 0; i < n; i++)
			frame();
	}

	/** Runs frames until the condition holds; false if it never did within maxFrames. */
	public boolean until(BooleanSupplier condition, int maxFrames) {
		// The condition is checked before each frame, so nothing renders if it already holds. At
		// most maxFrames frames run.
		for (int i = 0; i < maxFrames; i++) {
			if (condition.getAsBoolean())
				return true;
			frame();
		}
		return condition.getAsBoolean();
	}

	public GameScreen screen() {
		return (GameScreen) game.getScreen();
	}

	/** Waits until the given screen class is shown (the 1 s fade and more). */
	public boolean waitFor(Class<? extends GameScreen> type) {
		// 300 frames are 10 s of game time.
		return until(() -> type.isInstance(game.getScreen()), 300);
	}

	/** Opens level n as the game does and waits for it. */
	public GameScreen openLevel(int n, Class<? extends GameScreen> type) {
		ScreenManager.getInstance().nextLevel(null, n);
		if (!waitFor(type))
			throw new AssertionError("level " + n + " not shown");
		// 40 frames are about 1.33 s, past the 1 s door tween.
		frames(40); // the entrance doors open
		return screen();
	}

	/**
	 * Runs frames until the game is handed the given screen: the switch to it happens on the
	 * next frame, so this needs none of that screen's files.
	 */
	public boolean leavesFor(Class<? extends GameScreen> type) {
		// Reads ScreenManager's private field "next" by reflection, so that field's name must not
		// change.
		return until(() -> type.isInstance(field(ScreenManager.getInstance(), "next")), 300);
	}

	/** Waits for the exit arrow, taps it and checks the game moves on to level n, saved as the next. */
	public void exitsTo(Actor freccia, Class<? extends GameScreen> next, int n) {
		assertTrue(until(() -> freccia.getStage() != null, 600), "the exit arrow shows");
		// 60 frames are 2 s.
		frames(60); // it fades in
		tap(freccia);
		assertTrue(leavesFor(next));
		assertEquals(n, savedNextLevel());
	}

	/** Runs frames in real time, for the levels' Timer tasks and shake sampling, until the condition holds. */
	public boolean realTimeUntil(BooleanSupplier condition, long maxMillis) throws InterruptedException {
		// Uses wall-clock time, because Timer tasks and accelerometer sampling run on real time,
		// not on frame deltas.
		long end = System.currentTimeMillis() + maxMillis;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			frame();
		}
		return condition.getAsBoolean();
	}

	/** A shake: a reading at rest, then a jolt on the next accelerometer sample (taken every 100 ms). */
	public void shake() throws InterruptedException {
		// 150 ms is more than the 100 ms sample interval, so each frame sees a fresh sample.
		// accelZ only grows, so every later shake starts higher.
		Thread.sleep(150);
		frame();
		input.accelZ += 60;
		Thread.sleep(150);
		frame();
	}

	private InputProcessor processor() {
		return Gdx.input.getInputProcessor();
	}

	/** Stage y (up) to screen y (down). */
	private static int sy(float y) {
		// For example, stage y 324 becomes screen y 476.
		return Math.round(800 - y);
	}

	public void touchDown(float x, float y) {
		// 20 ms per event, in nanoseconds.
		input.time += 20_000_000L;
		processor().touchDown(Math.round(x), sy(y), 0, 0);
	}

	public void touchDragged(float x, float y) {
		input.time += 20_000_000L;
		processor().touchDragged(Math.round(x), sy(y), 0);
	}

	public void touchUp(float x, float y) {
		input.time += 20_000_000L;
		processor().touchUp(Math.round(x), sy(y), 0, 0);
	}

	/** A tap at stage coordinates, then a frame. */
	public void tap(float x, float y) {
		// Down and up with no frame between them make one click. The frame after it lets the
		// result show.
		touchDown(x, y);
		touchUp(x, y);
		frame();
	}

	/** A tap on the middle of an actor, as it stands on the stage now. */
	public void tap(Actor actor) {
		// Converting through the parents means actors inside groups are hit too.
		Vector2 middle = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
		tap(middle.x, middle.y);
	}

	/** Taps on the middle of an actor, the given number of times. */
	public void tap(Actor actor, int times) {
		for (int i = 0; i < times; i++)
			tap(actor);
	}

	/** Drags from one point to another in steps, one frame each, then lifts. */
	public void drag(float x1, float y1, float x2, float y2, int steps) {
		touchDown(x1, y1);
		for (int i = 1; i <= steps; i++) {
			// Linear steps: from 0 to 80 in 8 steps gives 10, 20, ... 80.
			touchDragged(x1 + (x2 - x1) * i / steps, y1 + (y2 - y1) * i / steps);
			frame();
		}
		touchUp(x2, y2);
		frame();
	}

	/** Drags an actor by its middle so that its lower-left corner ends at (x, y). */
	public void dragTo(Actor actor, float x, float y) {
		float w = actor.getWidth() / 2, h = actor.getHeight() / 2;
		// An actor whose middle is left of x 2 is grabbed at x 2.
		drag(Math.max(actor.getX() + w, 2), actor.getY() + h, x + w, y + h, 8);
	}

	/** A quick swipe, seen by gesture detectors as a fling. */
	public void fling(float x1, float y1, float x2, float y2) {
		touchDown(x1, y1);
		// All four moves happen within one frame, 20 ms apart, so down to up spans 100 ms: quick
		// enough to read as a fling.
		for (int i = 1; i <= 4; i++)
			touchDragged(x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4);
		touchUp(x2, y2);
		frame();
	}

	public void pressBack() {
		// The key is held for exactly one frame, so a screen checking isKeyPressed sees one press.
		input.keys.add(com.badlogic.gdx.Input.Keys.BACK);
		frame();
		input.keys.remove(com.badlogic.gdx.Input.Keys.BACK);
	}

	public int savedNextLevel() {
		return Common.getNextLevel();
	}

	static void resetSingleton(Class<?> type) {
		try {
			// Works only for classes with a static field named instance.
			java.lang.reflect.Field f = type.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Reads a field of a screen (levels keep their actors in package fields). */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object owner, String name) {
		try {
			// getDeclaredField looks only at the owner's own class, so fields inherited from
			// GameScreen, such as stage, cannot be read this way.
			java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
