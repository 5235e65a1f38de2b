/*
 * Drives levels 77 to 88 through GameHarness, one test per level. Each test first makes a wrong,
 * early or incomplete move and checks that it did not count, then finishes the puzzle. Instead of
 * exitsTo, each test runs frames for the exit to appear and taps the arrow. It then checks both
 * that the harness leaves for the next scene class and that the next level number was saved.
 * Several tests pace their taps with frame steps, and levels 78 and 83 also sleep in real time
 * between frames.
 */
package the.floor.escape.scene;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import the.floor.escape.GameHarness;

class Levels77to88Test {

	@Test
	void level77SetsTheEightDigitsToTheCode() throws Exception {
		GameHarness h = GameHarness.start();
		Scene77a s = (Scene77a) h.openLevel(77, Scene77a.class);
		int[] code = {7, 8, 5, 5, 6, 5, 5, 8};
		// Digit i gets code[i] taps, except digit 7, which gets one fewer: 7 here and 1 below for
		// 8.
		for (int i = 0; i < 8; i++)
			for (int k = 0; k < code[i] - (i == 7 ? 1 : 0); k++)
				h.tap(s.numero[i]);
		// No frames run before this check, so it is made straight after the taps.
		assertNull(s.freccia.getStage()); // the last digit one short: still shut
		h.tap(s.numero[7]);
		h.frames(120);
		h.tap(s.freccia);
		assertTrue(h.leavesFor(Scene78a.class));
		assertEquals(78, h.savedNextLevel());
	}

	@Test
	void level78ShakesThenBatsTheBallToTheRight() throws Exception {
		GameHarness h = GameHarness.start();
		Scene78a s = (Scene78a) h.openLevel(78, Scene78a.class);
		// Each sample sets all three axes to 20 or -20 in turn and sleeps 110 ms, just over the
		// 100 ms period, so each frame sees a new value. The loop stops at shakeFatto or after ten
		// tries.
		for (int k = 0; k < 10 && !s.shakeFatto; k++) { // a shake, sampled every 100 ms
			h.input.accelX = h.input.accelY = h.input.accelZ = k % 2 == 0 ? 20 : -20;
			Thread.sleep(110);
			h.frame();
		}
		// The axes are zeroed so later frames see no more movement.
		h.input.accelX = h.input.accelY = h.input.accelZ = 0;
		h.frames(70);
		h.fling(222, 253, 322, 253);
		h.frames(25);
		// 202 is the ball's x, checked to within 0.1, after a fling made without the bat.
		assertEquals(202, s.palla.getX(), 0.1f); // the bat is not in hand: the ball stays
		h.tap(s.mazza);
		h.frames(30);
		h.tap(s.mazza); // selected in the bag
		for (int i = 0; i < 8; i++) { // 30 each, from 202 past 422
			// Each fling starts 20 right of the ball's current x and runs 100 further right, so it
			// follows the ball. Eight pushes of 30 take it from 202 to 442.
			h.fling(s.palla.getX() + 20, 253, s.palla.getX() + 120, 253);
			h.frames(25);
		}
		h.frames(100);
		h.tap(s.freccia);
		assertTrue(h.leavesFor(Scene79a.class));
		assertEquals(79, h.savedNextLevel());
	}

	@Test
	void level79ConfirmsTheFourKeyPatternsInOrder() throws Exception {
		GameHarness h = GameHarness.start();
		Scene79a s = (Scene79a) h.openLevel(79, Scene79a.class);
		// A lone key 4 is confirmed as a wrong pattern.
		h.tap(s.tasti[4]);
		h.tap(s.pulsante);
		h.frames(70);
		assertEquals(0, s.contatore); // a wrong pattern is not taken
		// For each pattern in soluzione, only the keys whose state differs are tapped, so
		// situazione matches the row before pulsante confirms it.
		for (boolean[] row : s.soluzione) {
			for (int i = 0; i < 9; i++)
				if (s.situazione[i] != row[i])
					h.tap(s.tasti[i]);
			h.tap(s.pulsante);
			h.frames(70);
		}
		h.frames(120);
		h.tap(s.freccia);
		assertTrue(h.leavesFor(Scene80a.class));
		assertEquals(80, h.savedNextLevel());
	}

	@Test
	void level80PressesTheSixButtonsInOrder() throws Exception {
		GameHarness h = GameHarness.start();
		Scene80a s = (Scene80a) h.openLevel(80, Scene80a.class);
		// Buttons 4 and 2 are right, but 3 is not, since 1 comes third.
		for (int b : new int[] {4, 2, 3}) {
			h.tap(s.pulsanti[b]);
			h.frames(15);
		}
		assertEquals(0, s.contatore); // a wrong button starts over
		for (int b : new int[] {4, 2, 1, 3, 0, 5}) {
			h.tap(s.pulsanti[b]);
			h.frames(15);
		}
		h.frames(180);
		h.tap(s.freccia);
		assertTrue(h.leavesFor(Scene81a.class));
		assertEquals(81, h.savedNextLevel());
	}

	@Test
	void level81TurnsTheFiveDialsToTheirQuarters() throws Exception {
		GameHarness h = GameHarness.start();
		Scene81a s = (Scene81a) h.openLevel(81, Scene81a.class);
		// Dial i gets turns[i] taps. Dial 1 gets 1 here and 3 below, 4 in all, a full turn.
		int[] turns = {1, 1, 1, 3, 0}; // dial 1 a quarter off
		for (int i = 0; i < 5; i++)
			for (int k = 0; k < turns[i]; k++)
				h.tap(s.ruota[i]);
		h.frames(30);
		assertNull(s.freccia.getStage());
		for (int k = 0; k < 3; k++) // dial 1 round to a full turn
			h.tap(s.ruota[1]);
		h.frames(150);
		h.tap(s.freccia);
		assertTrue(h.leavesFor(Scene82a.class));
		assertEquals(82, h.savedNextLevel());
	}

	@Test
	void level82SetsEachBinToItsOwnFrame() throws Exception {
		GameHarness h = GameHarness.start();
		Scene82a s = (Scene82a) h.openLevel(82, Scene82a.class);
		// Bin i gets i taps and bin 0 none. Bin 4 is the exception, with 3 taps here and its
		// fourth below.
		for (int i = 1; i < 5; i++)
			for (int k = 0; k < i - (i == 4 ? 1 : 0); k++)
				h.tap(s.bidoni[i]);
		assertNull(s.freccia.getStage()); // the last bin one frame short
		h.tap(s.bidoni[4]);
		h.frames(110);
		h.tap(s.freccia);
		assertTrue(h.leavesFor(Scene83a.class));
		assertEquals(83, h.savedNextLevel());
	}

	@Test
	void level83LowersEachCageWhenItsNumberShows() throws Exception {
		GameHarness h = GameHarness.start();
		Scene83a s = (Scene83a) h.openLevel(83, Scene83a.class);
		int[] target = {3, 1, 2, 0};
		// One 60 s wall-clock deadline bounds both loops below.
		long end = System.currentTimeMillis() + 60_000;
		// Frames run every 100 ms until iterazione reaches 3, the index of cage 4.
		while (s.iterazione != 3 && System.currentTimeMillis() < end) {
			Thread.sleep(100);
			h.frame();
		}
		h.tap(s.pulsante); // cage 4 must stay up: now it needs a full round
		assertEquals(1, s.stato[3]);
		// Until the arrow appears, the button is tapped whenever the cage at iterazione is not yet
		// in its target state, then 50 ms and 5 frames pass.
		while (s.freccia.getStage() == null && System.currentTimeMillis() < end) {
			if (s.stato[s.iterazione] != target[s.iterazione])
				h.tap(s.pulsante);
			Thread.sleep(50);
			h.frames(5);
		}
		h.frames(70);
		h.tap(s.freccia);
		assertTrue(h.leavesFor(Scene84a.class));
		assertEquals(84, h.savedNextLevel());
	}

	@Test
	void level84SwipesTheNineStepSequence() throws Exception {
		GameHarness h = GameHarness.start();
		Scene84a s = (Scene84a) h.openLevel(84, Scene84a.class);
		h.fling(140, 250, 340, 250); // right: step 1
		h.fling(140, 250, 340, 250); // right again: wrong, back to the start
		assertEquals(0, s.contatore);
		// m == 3 is a right fling, x 140 to 340, and anything else a left one, 340 to 140. The
		// nine moves are right, left, left, right, left, right, right, left, right.
		for (int m : new int[] {3, 1, 1, 3, 1, 3, 3, 1, 3}) {
			if (m == 3)
				h.fling(140, 250, 340, 250);
			else
				h.fling(340, 250, 140, 250);
			h.frames(5);
		}
		h.frames(110);
		h.tap(s.freccia);
		assertTrue(h.leavesFor(Scene85a.class));
		assertEquals(85, h.savedNextLevel());
	}

	@Test
	void level85WipesTheDirtThenSetsTheFourSymbols() throws Exception {
		GameHarness h = GameHarness.start();
		Scene85a s = (Scene85a) h.openLevel(85, Scene85a.class);
		h.fling(150, 736, 350, 736);
		assertEquals(10, s.contatoreSwipe); // no cloth in hand: nothing wiped
		h.tap(s.pezza);
		h.frames(30);
		h.tap(s.pezza); // cloth selected
		// The flings alternate: left to right on even k, right to left on odd k.
		for (int k = 0; k < 10; k++)
			h.fling(k % 2 == 0 ? 150 : 350, 736, k % 2 == 0 ? 350 : 150, 736);
		assertNull(s.sporco.getStage());
		int[] taps = {2, 2, 1, 1}; // "-", "/", "+", "x" to "+", "x", "x", "-"
		// Symbol i gets taps[i] taps.
		for (int i = 0; i < 4; i++)
			for (int k = 0; k < taps[i]; k++)
				h.tap(s.segni[i]);
		h.frames(170);
		h.tap(s.freccia);
		assertTrue(h.leavesFor(Scene86a.class));
		assertEquals(86, h.savedNextLevel());
	}

	@Test
	void level86ConfirmsFourClockTimesInOrder() throws Exception {
		GameHarness h = GameHarness.start();
		Scene86a s = (Scene86a) h.openLevel(86, Scene86a.class);
		// Each pair holds the targets for the two hands, compared with situazione[i] % 12.
		int[][] times = {{11, 4}, {0, 0}, {2, 10}, {6, 8}};
		for (int t = 0; t < times.length; t++) {
			// A hand is tapped until it matches, at most 12 times.
			for (int i = 0; i < 2; i++)
				for (int k = 0; k < 12 && s.situazione[i] % 12 != times[t][i]; k++)
					h.tap(s.bottoni[i]);
			h.tap(s.conferma);
			// Confirming the first time twice is wrong: contatore drops to 0, and a third confirm
			// enters it anew before the second time.
			if (t == 0) {
				h.tap(s.conferma); // the first time again, not the second: start over
				assertEquals(0, s.contatore);
				h.tap(s.conferma);
			}
		}
		h.frames(170);
		h.tap(s.freccia);
		assertTrue(h.leavesFor(Scene87a.class));
		assertEquals(87, h.savedNextLevel());
	}

	@Test
	void level87DragsEachPieceToItsOwnSlot() throws Exception {
		GameHarness h = GameHarness.start();
		Scene87a s = (Scene87a) h.openLevel(87, Scene87a.class);
		for (int k = 0; k < 8; k++) {
			int slot = k == 7 ? 0 : k; // the last piece first onto a taken slot
			// Each drag starts 22 in from a piece's start corner and ends 22 in from the slot's
			// corner.
			h.drag(s.xIniziale[k] + 22, s.yIniziale[k] + 22, s.xFinale[slot] + 22, s.yFinale[slot] + 22, 5);
		}
		h.frames(40);
		assertEquals(-1, s.statoOggetti[7]); // sent back home
		assertNull(s.freccia.getStage());
		// Piece 7 is then dragged to its own slot, 7.
		h.drag(s.xIniziale[7] + 22, s.yIniziale[7] + 22, s.xFinale[7] + 22, s.yFinale[7] + 22, 5);
		h.frames(110);
		h.tap(s.freccia);
		assertTrue(h.leavesFor(Scene88a.class));
		assertEquals(88, h.savedNextLevel());
	}

	@Test
	void level88TiltsForTheHintThenRaisesTheColumns() throws Exception {
		GameHarness h = GameHarness.start();
		Scene88a s = (Scene88a) h.openLevel(88, Scene88a.class);
		// -10 on x shows sinistra and +10 shows destra, each checked after one frame.
		h.input.accelX = -10;
		h.frame();
		assertTrue(s.sinistra.isVisible()); // tilted left: the left half of the hint
		h.input.accelX = 10;
		h.frame();
		assertTrue(s.destra.isVisible());
		h.input.accelX = 0;
		int[] heights = {4, 3, 2, 5, 4, 5}; // the last column one short
		// Column i gets heights[i] - 1 taps on its first block, as k starts at 1. Column 5 gets 4
		// here and a fifth with the tap below.
		for (int i = 0; i < 6; i++)
			for (int k = 1; k < heights[i]; k++)
				h.tap(s.colonne[i][0]);
		assertNull(s.freccia.getStage());
		h.tap(s.colonne[5][0]);
		h.frames(140);
		h.tap(s.freccia);
		assertTrue(h.leavesFor(Scene89a.class));
		assertEquals(89, h.savedNextLevel());
	}
}
