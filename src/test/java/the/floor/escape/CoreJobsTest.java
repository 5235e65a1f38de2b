/*
 * End-to-end checks of the home screen, the level choice and the saved settings, run on the
 * headless harness. Each test starts a new player's game and taps stage coordinates, with y
 * pointing up. It reads the screens' private fields by reflection. restart keeps the saved
 * preferences, so anything set before it is seen by the next run.
 */
package the.floor.escape;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import org.junit.jupiter.api.Test;

import the.floor.escape.common.Common;
import the.floor.escape.scene.Scene1a;
import the.floor.escape.scene.Scene23a;
import the.floor.escape.scene.Scene41a;
import the.floor.escape.scene.SceneHome;
import the.floor.escape.scene.SceneSelezioneLivello;

class CoreJobsTest {

	@Test
	void startShowsHomeAndCountsTheRun() throws Exception {
		GameHarness h = GameHarness.start();
		assertInstanceOf(SceneHome.class, h.game.getScreen());
		Preferences dati = Gdx.app.getPreferences("dati");
		// start cleared the preferences, so this is the first counted run.
		assertEquals(1, dati.getInteger("numRun"));
		h.frames(30); // fireworks, fires and tweens run without error
	}

	@Test
	void continueOpensLevelOneForANewPlayerThenTheSavedLevel() throws Exception {
		GameHarness h = GameHarness.start();
		h.tap(240, 324); // Continue
		assertTrue(h.waitFor(Scene1a.class));

		Common.setNextLevel(23);
		h = GameHarness.restart();
		h.tap(240, 324);
		// Only the hand-off to the level screen is awaited, not its display.
		assertTrue(h.leavesFor(Scene23a.class));
	}

	@Test
	void levelChoicePagesAndOpensOnlyUnlockedLevels() throws Exception {
		GameHarness h = GameHarness.start();
		Common.setNextLevel(42);
		h.tap(240, 244); // Levels
		assertTrue(h.waitFor(SceneSelezioneLivello.class));
		SceneSelezioneLivello scelta = (SceneSelezioneLivello) h.screen();
		// Read by reflection, so the field name numeroPagina must stay as it is.
		assertEquals(2, (int) GameHarness.field(scelta, "numeroPagina")); // the page of level 42
		h.frames(20);

		// With 42 saved as the next level, the forward arrow leaves the page unchanged.
		h.tap(389, 142); // forward arrow: no page after the last unlocked one
		assertEquals(2, (int) GameHarness.field(scelta, "numeroPagina"));
		h.tap(90, 142); // back a page
		assertEquals(1, (int) GameHarness.field(scelta, "numeroPagina"));
		h.tap(389, 142);
		assertEquals(2, (int) GameHarness.field(scelta, "numeroPagina"));
		h.frames(20);

		// Hanger grid: x is 55 plus 100 per column, y is 540 minus 90 per row, plus 40 to reach
		// the middle. Column 2, row 0 gives (295, 580), two places right of level 41.
		h.tap(55 + 100 * 2 + 40, 540 - 90 * 0 + 40); // hanger of level 43, locked
		// Level 43 is above the saved next level, so after sixty frames the selection screen is
		// still showing.
		h.frames(60);
		assertInstanceOf(SceneSelezioneLivello.class, h.game.getScreen());
		h.tap(55 + 40, 540 + 40); // level 41
		assertTrue(h.leavesFor(Scene41a.class));
	}

	@Test
	void soundAndVibrationTogglesAreSavedAndShownOnTheNextStart() throws Exception {
		GameHarness h = GameHarness.start();
		assertTrue(Common.getSoundOn());
		assertTrue(Common.getVibrazioneOn());
		// One tap each turns sound and vibration off, and both are saved at once.
		h.tap(94, 143); // sound
		h.tap(345, 143); // vibration
		h.frames(20);
		assertFalse(Common.getSoundOn());
		assertFalse(Common.getVibrazioneOn());

		h = GameHarness.restart();
		// On the next run, frame 0 of each button's frames shows for off, and frame 1 shows once
		// sound is back on.
		assertSame(frame(h, "suoniFrames", 0), shown(h, "bottoneSuoni"));
		assertSame(frame(h, "vibrazioniFrames", 0), shown(h, "bottoneVibrazioni"));
		h.tap(94, 143);
		h.frames(20);
		assertTrue(Common.getSoundOn());
		assertSame(frame(h, "suoniFrames", 1), shown(h, "bottoneSuoni"));
		assertFalse(Common.getVibrazioneOn());
	}

	private static TextureRegion frame(GameHarness h, String frames, int i) {
		// The type argument is given explicitly because the result is indexed at once.
		return GameHarness.<TextureRegion[]>field(h.screen(), frames)[i];
	}

	private static TextureRegion shown(GameHarness h, String button) {
		return ((TextureRegionDrawable) GameHarness.<Image>field(h.screen(), button).getDrawable()).getRegion();
	}
}
