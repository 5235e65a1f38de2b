/*
 * End-to-end checks of the bag, the skip coin, the back key and the promo fetch, on the headless
 * harness. The promo tests write a command file and an image into a temporary folder and serve
 * them over a local HTTP server. They start a new player's game and wait until the fetch saves the
 * date. Later restarts act only on what the game stored, because the server is already stopped.
 * The recording handler's calls list shows which platform dialogs the game asked for.
 */
package the.floor.escape;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import the.floor.escape.common.Common;
import the.floor.escape.common.Pub;
import the.floor.escape.common.SaccaSingleton;
import the.floor.escape.desktop.PromoServer;
import the.floor.escape.scene.Scene1a;
import the.floor.escape.scene.Scene100a;
import the.floor.escape.scene.Scene2a;
import the.floor.escape.scene.Scene99a;
import the.floor.escape.scene.SceneHome;
import the.floor.escape.scene.SceneSelezioneLivello;

class PlatformJobsTest {

	@TempDir
	Path promo;

	@Test
	void bagPicksSelectsAndDeselectsAndReloadEmptiesIt() throws Exception {
		GameHarness h = GameHarness.start();
		Actor asta = GameHarness.field(h.openLevel(99, Scene99a.class), "asta");
		SaccaSingleton sacca = SaccaSingleton.getInstance();
		// The pole's slot state goes from 0 to 1 on the first tap, then to 2 and back to 1, and
		// its x settles near 134 in the bag.
		h.tap(asta);
		h.frames(30);
		assertEquals(1, sacca.getSelezionato(0)); // in its slot
		assertEquals(134, asta.getX(), 1);
		h.tap(asta);
		assertEquals(2, sacca.getSelezionato(0)); // selected
		h.tap(asta);
		assertEquals(1, sacca.getSelezionato(0)); // deselected
		assertNotNull(GameHarness.<Actor>field(sacca, "coin").getStage());

		// Reload button at (395, 111), plus 30 to reach its middle. It empties the bag and
		// rebuilds the level, so the pole is read from the new screen at its starting x of 227.
		h.tap(395 + 30, 111 + 30); // reload
		h.frames(20);
		assertEquals(0, sacca.getSelezionato(0));
		assertEquals(227, GameHarness.<Actor>field(h.screen(), "asta").getX());

		h.openLevel(100, Scene100a.class);
		// Level 100 leaves the coin off the stage.
		assertNull(GameHarness.<Actor>field(sacca, "coin").getStage()); // the last level has no coin
	}

	@Test
	void coinSkipsOnceThenAsksToWait() throws Exception {
		GameHarness h = GameHarness.start();
		h.openLevel(1, Scene1a.class);
		// Coin at (284, 95), plus 28 to reach its middle. The first use shows the skip dialog,
		// stores the time and saves level 2 as the next level.
		h.tap(284 + 28, 95 + 28);
		assertTrue(h.leavesFor(Scene2a.class));
		assertEquals(List.of("skip"), h.handler.calls);
		assertNotNull(Common.getDate());
		assertEquals(2, h.savedNextLevel());

		h.openLevel(1, Scene1a.class);
		// A second use within the 30-minute wait asks for the time dialog with 30 minutes and
		// keeps level 1 on screen.
		h.tap(284 + 28, 95 + 28);
		h.frames(15);
		assertEquals("time 30", h.handler.calls.get(h.handler.calls.size() - 1));
		h.frames(40);
		assertInstanceOf(Scene1a.class, h.game.getScreen());
	}

	@Test
	void backGoesHomeFromALevelAndTheLevelChoiceAndExitsFromHome() throws Exception {
		GameHarness h = GameHarness.start();
		h.openLevel(1, Scene1a.class);
		h.pressBack();
		assertTrue(h.waitFor(SceneHome.class));
		h.tap(240, 244); // Levels
		assertTrue(h.waitFor(SceneSelezioneLivello.class));
		h.pressBack();
		assertTrue(h.waitFor(SceneHome.class));

		h.pressBack();
		// One more frame lets the exit run, after which the headless app's private running flag
		// reads false.
		h.frame();
		assertTrue(h.handler.calls.contains("wall"));
		assertFalse((Boolean) GameHarness.field(Gdx.app, "running"));
	}

	/** Starts the game with the promo server serving this command file, and waits for it. */
	private GameHarness fetched(String... righe) throws Exception {
		Files.write(promo.resolve("pub.txt"), List.of(righe));
		Files.write(promo.resolve("promo.png"), Gdx.files.internal("data/close.png").readBytes());
		HttpServer server = PromoServer.start(promo.toFile());
		try {
			GameHarness h = GameHarness.start();
			// Polls up to 100 frames 50 ms apart, about 5 s, since the fetch finishes while frames
			// run and the date is saved only once the file is stored.
			for (int i = 0; i < 100 && Common.getDate() == null; i++) {
				Thread.sleep(50);
				h.frame();
			}
			assertNotNull(Common.getDate(), "promo file saved");
			return h;
		} finally {
			// Stopped even when the wait fails, so the next test can start its own server.
			server.stop(0);
		}
	}

	/**
	 * Depth-first search through nested groups that returns the first match. When text is given,
	 * each match of the type is cast to TextButton, so text only works for TextButton searches.
	 */
	private static <T extends Actor> T find(Group group, Class<T> type, String text) {
		for (Actor a : group.getChildren()) {
			if (type.isInstance(a) && (text == null || ((TextButton) a).getText().toString().equals(text)))
				return type.cast(a);
			if (a instanceof Group) {
				T found = find((Group) a, type, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	@Test
	void promoDialogOnTheNextRunForwardsOrCloses() throws Exception {
		// A command file starting with 2 makes the next run show a dialog. Its OK Great button
		// forwards the last line to showRate, and its no Thanks button closes the dialog with no
		// handler call.
		fetched("2", "1", "5", "A new game#is out", "http://localhost/rate");
		GameHarness h = GameHarness.restart();
		h.frames(20);
		h.tap(find(h.screen().stage.getRoot(), TextButton.class, "OK Great"));
		assertEquals(List.of("rate http://localhost/rate"), h.handler.calls);

		h = GameHarness.restart();
		h.frames(20);
		h.tap(find(h.screen().stage.getRoot(), TextButton.class, "no Thanks"));
		h.frames(20);
		assertNull(find(h.screen().stage.getRoot(), Dialog.class, null));
		assertTrue(h.handler.calls.isEmpty());
	}

	@Test
	void promoWallShowsTheImageEveryNthRunAndForwardsOnATap() throws Exception {
		// A command file starting with 1 saves the image as libgdx1.jpg on the first run. The
		// image then shows as a wall on runs 2, 4 and 6 and closes itself after a second.
		fetched("1", "2", "1", "http://localhost:8765/promo.png", "http://localhost/rate"); // first run
		assertTrue(Gdx.files.local("libgdx1.jpg").exists());
		GameHarness h = GameHarness.restart(); // run 2: shown
		Actor wall = GameHarness.field(Pub.getInstance(), "pubImage");
		assertNotNull(wall.getStage());
		Thread.sleep(1200); // it closes itself after the given second
		h.frames(2);
		assertNull(wall.getStage());

		h = GameHarness.restart(); // run 3: not shown
		assertNull(GameHarness.field(Pub.getInstance(), "pubImage"));
		h = GameHarness.restart(); // run 4: its close button closes it
		wall = GameHarness.field(Pub.getInstance(), "pubImage");
		h.tap(GameHarness.<Actor>field(Pub.getInstance(), "closeImage"));
		assertNull(wall.getStage());
		assertTrue(h.handler.calls.isEmpty());
		// Run 5, on which the wall is not shown.
		GameHarness.restart();
		h = GameHarness.restart(); // run 6: a tap on it forwards
		h.tap(GameHarness.<Actor>field(Pub.getInstance(), "pubImage"));
		assertEquals(List.of("rate http://localhost/rate"), h.handler.calls);
	}

	@Test
	void promoForwardAtOnceOrNothing() throws Exception {
		// A first line of 3 forwards to the rate link during the next start, with no tap. A first
		// line of 0 does nothing.
		fetched("3", "1", "5", "http://localhost/rate");
		GameHarness h = GameHarness.restart();
		assertEquals(List.of("rate http://localhost/rate"), h.handler.calls);

		fetched("0");
		h = GameHarness.restart();
		assertTrue(h.handler.calls.isEmpty());
	}

	@Test
	void anUnreachablePromoServerLeavesTheGameRunning() throws Exception {
		// With no server the date stays unset and no 1.txt is written, yet the game still plays.
		GameHarness h = GameHarness.start(); // nothing serves the promo file
		Thread.sleep(500);
		h.frames(10);
		assertNull(Common.getDate());
		assertFalse(Gdx.files.local("1.txt").exists());
		h.tap(240, 324); // Continue still plays
		assertTrue(h.waitFor(Scene1a.class));
	}
}
