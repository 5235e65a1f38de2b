/*
 * Plays levels 27 to 39. Each test opens the level, shows that a wrong try is refused, then plays
 * the solution and checks the exit to the next scene. Several levels read the accelerometer,
 * either through h.input.accelY or through h.shake(). Levels 33 and 37 depend on animations timed
 * in real time, which the tests poll with realTimeUntil. catchItem scans level 33's flying items
 * until one matches a predicate and can be hit, then taps it.
 */
package the.floor.escape.scene;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import the.floor.escape.GameHarness;

class Levels27to39Test {

	@Test
	void level27TiltsDownToHookTheKeyThenOpensTheDoorWithIt() throws Exception {
		GameHarness h = GameHarness.start();
		Scene27a s = (Scene27a) h.openLevel(27, Scene27a.class);
		h.tap(s.porta[0]); // no key selected: the door stays shut
		h.frames(60);
		assertNull(s.freccia.getStage());
		h.input.accelY = -10; // bottom of the phone down: the rope goes down
		// Polls frames, up to 700, until the rope has hooked the key.
		assertTrue(h.until(() -> s.chiaveAgganciata, 700));
		h.input.accelY = 0; // held flat: the rope comes back up with the key
		assertTrue(h.until(() -> s.fineAggancio, 700));
		// The key goes into the bag, 40 frames pass, and a second tap selects it for the door.
		h.tap(s.key);
		h.frames(40);
		h.tap(s.key);
		h.tap(s.porta[0]);
		h.exitsTo(s.freccia, Scene28a.class, 28);
	}

	@Test
	void level28CutsTheIvyWithTheKnifeThenPullsTheLampsInOrder() throws Exception {
		GameHarness h = GameHarness.start();
		Scene28a s = (Scene28a) h.openLevel(28, Scene28a.class);
		h.tap(s.coltello);
		h.frames(40);
		// A second tap selects the knife before the swipes.
		h.tap(s.coltello);
		// Ten flings from x 150 to x 330, each 10 units lower than the one before: y runs 500, 490
		// and so on down to 410. Five frames follow each fling, and together they must cut all the
		// ivy.
		for (int i = 0; i < 10; i++) {
			h.fling(150, 500 - i * 10, 330, 500 - i * 10);
			h.frames(5);
		}
		assertTrue(s.fineEdera);
		h.tap(s.lamp[1]);
		h.tap(s.lamp[0]); // wrong second lamp: back to the start
		assertEquals(0, s.sequenza);
		// The full order starts again at lamp 1, with 3 frames after each pull.
		for (int i : new int[] { 1, 1, 1, 0, 0, 0, 1, 1, 0, 0, 1 }) {
			h.tap(s.lamp[i]);
			h.frames(3);
		}
		h.exitsTo(s.freccia, Scene29a.class, 29);
	}

	@Test
	void level29PressesTheFramesInTheLightsOrder() throws Exception {
		GameHarness h = GameHarness.start();
		Scene29a s = (Scene29a) h.openLevel(29, Scene29a.class);
		h.tap(s.quadro[5]);
		h.tap(s.quadro[0]); // wrong second frame: back to the start
		assertEquals(0, s.sequenza);
		// The accepted order begins with frame 5, the same as the refused try.
		for (int i : new int[] { 5, 6, 7, 4, 1, 0, 2, 3 })
			h.tap(s.quadro[i]);
		h.exitsTo(s.freccia, Scene30a.class, 30);
	}

	@Test
	void level30PumpsTheButtonFastEnoughToFillTheGauge() throws Exception {
		GameHarness h = GameHarness.start();
		Scene30a s = (Scene30a) h.openLevel(30, Scene30a.class);
		for (int i = 0; i < 5; i++) { // too slow: the gauge drains between presses
			h.tap(s.pulsante);
			h.frames(15);
		}
		assertFalse(s.riempito);
		// Thirteen quick taps must fill the gauge before it can drain.
		h.tap(s.pulsante, 13);
		assertTrue(s.riempito);
		h.exitsTo(s.freccia, Scene31a.class, 31);
	}

	@Test
	void level31ShakesOffTheBarsAimsTheMirrorAndTypesTheCode() throws Exception {
		GameHarness h = GameHarness.start();
		Scene31a s = (Scene31a) h.openLevel(31, Scene31a.class);
		h.shake();
		assertTrue(s.traviTolte);
		// Dragging from (241, 222) to (70, 222) in ten steps must aim the mirror.
		h.drag(241, 222, 70, 222, 10);
		assertTrue(s.specchioOK);
		for (int i : new int[] { 6, 4, 0 }) // 7, 5, then a wrong 1
			h.tap(s.numero[i]);
		// The wrong third digit resets contatore to 0.
		assertEquals(0, s.contatore);
		for (int i : new int[] { 6, 4, 7, 8 }) // 7 5 8 9
			h.tap(s.numero[i]);
		h.exitsTo(s.freccia, Scene32a.class, 32);
	}

	@Test
	void level32ShakesDownTheCandlesAndPutsThemBackInOrder() throws Exception {
		GameHarness h = GameHarness.start();
		Scene32a s = (Scene32a) h.openLevel(32, Scene32a.class);
		h.shake();
		assertTrue(s.candeleCadute);
		// A hundred frames let the candles land before they are dragged.
		h.frames(100);
		h.dragTo(s.candele[1], s.xCandele[4], s.yCandele[4]); // candle 1 before candle 0: back to the floor
		assertEquals(0, s.sequenza);
		h.frames(40);
		// Candle i goes to holder soluzione[i], in index order, because the test shows that candle
		// 1 before candle 0 is refused.
		for (int i = 0; i < 7; i++)
			h.dragTo(s.candele[i], s.xCandele[s.soluzione[i]], s.yCandele[s.soluzione[i]]);
		h.exitsTo(s.freccia, Scene33a.class, 33);
	}

	@Test
	void level33CatchesTheFlyingItemsInSequenceOrder() throws Exception {
		GameHarness h = GameHarness.start();
		Scene33a s = (Scene33a) h.openLevel(33, Scene33a.class);
		// Catches the item numbered 0, then any item except 1. The test expects that pair to reset
		// sequenza.
		catchItem(h, s, n -> n == 0);
		catchItem(h, s, n -> n != 1); // a wrong item empties the row
		assertEquals(0, s.sequenza);
		// Then catches items 0 to 6 in turn. want copies k because the lambda can capture only an
		// effectively final local.
		for (int k = 0; k < 7; k++) {
			int want = k;
			catchItem(h, s, n -> n == want);
		}
		h.exitsTo(s.freccia, Scene34a.class, 34);
	}

	/** Waits (real time) for a flying item whose number fits, in full view, and taps it. */
	static void catchItem(GameHarness h, Scene33a s, java.util.function.IntPredicate fits) throws InterruptedException {
		// A one-element array lets the lambda record which index it found.
		int[] found = { -1 };
		assertTrue(h.realTimeUntil(() -> {
			for (int i = 0; i < 3; i++) {
				com.badlogic.gdx.scenes.scene2d.ui.Image it = s.itemCasuale[i];
				float cx = it.getX() + it.getWidth() / 2, cy = it.getY() + it.getHeight() / 2;
				// An item qualifies only if three things hold: its number fits, its centre x lies
				// between 40 and 400, and a stage hit test at the centre returns the item itself.
				// The hit test means no other touchable actor covers it.
				if (fits.test(s.numElemento[i]) && cx > 40 && cx < 400 && s.stage.hit(cx, cy, true) == it) {
					found[0] = i;
					return true;
				}
			}
			return false;
		}, 180_000));
		h.tap(s.itemCasuale[found[0]]);
	}

	@Test
	void level34SetsEachDialToItsWheelsTurns() throws Exception {
		GameHarness h = GameHarness.start();
		Scene34a s = (Scene34a) h.openLevel(34, Scene34a.class);
		int[] wrong = { 8, 6, 5, 6 };
		// Pendulum i gets wrong[i] taps, and after 30 frames there must still be no arrow.
		for (int i = 0; i < 4; i++)
			for (int k = 0; k < wrong[i]; k++)
				h.tap(s.pendolo[i]);
		h.frames(30);
		assertNull(s.freccia.getStage());
		h.tap(s.numero[3]); // the last dial to 7
		h.exitsTo(s.freccia, Scene35a.class, 35);
	}

	@Test
	void level35TurnsEveryWheelBackToAWholeTurn() throws Exception {
		GameHarness h = GameHarness.start();
		Scene35a s = (Scene35a) h.openLevel(35, Scene35a.class);
		h.tap(s.bottoni[0]);
		for (int w = 0; w < 4; w++)
			while (s.situazione[w] % s.stepRotazione[w] != 0) {
				// Finds the slot that currently holds the button of type w. The search has no
				// bound, so it assumes every wheel has a button.
				int slot = 0;
				while (s.tipoBottone[slot] != w) // the buttons are shuffled after each press
					slot++;
				h.tap(s.bottoni[slot]);
			}
		h.exitsTo(s.freccia, Scene36a.class, 36);
	}

	@Test
	void level36SetsTheSwitchesToThePattern() throws Exception {
		GameHarness h = GameHarness.start();
		Scene36a s = (Scene36a) h.openLevel(36, Scene36a.class);
		// Switches 1, 0, 3, 4 and 5 are toggled in that order.
		for (int i : new int[] { 1, 0, 3, 4, 5 })
			h.tap(s.interruttori[i]);
		h.frames(30);
		assertTrue(s.interruttori[0].isTouchable()); // switch 1 should be off
		// Toggling switch 1 again completes the pattern.
		h.tap(s.interruttori[1]);
		h.exitsTo(s.freccia, Scene37a.class, 37);
	}

	@Test
	void level37RepeatsTheShownTileOrder() throws Exception {
		GameHarness h = GameHarness.start();
		Scene37a s = (Scene37a) h.openLevel(37, Scene37a.class);
		// Waits in real time until the shown order has reached nine steps and the tiles accept
		// touches again.
		assertTrue(h.realTimeUntil(() -> s.contatoreVisualizzazioni == 9 && s.flip[0].isTouchable(), 10_000));
		h.tap(s.flip[s.soluzione[1]]); // the second tile first: a new order is shown
		assertEquals(0, s.sequenza);
		h.frames(40);
		assertTrue(h.realTimeUntil(() -> s.contatoreVisualizzazioni == 9 && s.flip[0].isTouchable(), 10_000));
		// soluzione holds the shown order; its nine entries are tapped as tile indices.
		for (int i = 0; i < 9; i++)
			h.tap(s.flip[s.soluzione[i]]);
		h.exitsTo(s.freccia, Scene38a.class, 38);
	}

	@Test
	void level38TurnsTheIconsInOrderToTheirPositions() throws Exception {
		GameHarness h = GameHarness.start();
		Scene38a s = (Scene38a) h.openLevel(38, Scene38a.class);
		h.tap(s.ruota[0]);
		h.tap(s.ruota[2]); // out of order: everything turns back
		// Turning wheel 0 and then wheel 2 out of order must bring situazione[0] back to 0.
		assertEquals(0, s.situazione[0]);
		for (int i = 0; i < 8; i++)
			for (int k = 0; k < s.soluzione[i]; k++)
				h.tap(s.ruota[i]);
		h.exitsTo(s.freccia, Scene39a.class, 39);
	}

	@Test
	void level39BreaksThePadlockAndStopsTheWheelsToPressTheButton() throws Exception {
		GameHarness h = GameHarness.start();
		Scene39a s = (Scene39a) h.openLevel(39, Scene39a.class);
		h.tap(s.ascia);
		h.frames(40);
		// A second tap selects the axe, so the tap on the padlock removes it.
		h.tap(s.ascia);
		h.tap(s.lucchetto);
		assertTrue(s.lucchettoTolto);
		h.tap(s.pulsante); // the wheels are turning: nothing happens
		h.frames(60);
		assertNull(s.freccia.getStage());
		h.input.accelY = -10; // held bottom down the wheels stop
		// Two frames let the scene read the tilt before the button is pressed.
		h.frames(2);
		h.tap(s.pulsante);
		h.exitsTo(s.freccia, Scene40a.class, 40);
	}
}
