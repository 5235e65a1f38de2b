/*
 * Drives levels 53 to 64 through GameHarness, one test per level. Each test opens the level's
 * scene and feeds it taps, drags, flings, frame steps, real-time pauses or faked accelerometer
 * values on h.input, then reads the scene's own fields to follow its progress. Each test first
 * makes an early or wrong move and asserts that it did not count: a counter back at 0, an
 * unchanged state, or the arrow still off the stage. It then plays the right moves and hands the
 * arrow, the next scene class and the next level number to exitsTo. The scene fields read here
 * must be visible from this package.
 */
package the.floor.escape.scene;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.scenes.scene2d.ui.Image;

import org.junit.jupiter.api.Test;

import the.floor.escape.GameHarness;

class Levels53to64Test {

	@Test
	void level53ShakesThenDropsEveryBallInTheShrinkingHole() throws Exception {
		GameHarness h = GameHarness.start();
		Scene53a s = (Scene53a) h.openLevel(53, Scene53a.class);
		h.drag(38, 620, 235, 485, 4); // before a shake the hole takes nothing
		h.frames(10);
		assertFalse(s.stato[0]);
		assertEquals(3f, s.palla[0].getX());
		// The pause is wall-clock time, not frames, so real time has passed since the level opened
		// when the shake below is read.
		Thread.sleep(150);
		h.input.accelZ = 100; // a shake
		h.frame();
		assertTrue(s.buco.isVisible());
		h.frames(10);
		// Each drag starts 35 in from a ball's stored x and y and ends on the same point as the
		// rejected drag above, now that the hole is shown.
		for (int i = 0; i < s.palla.length; i++)
			h.drag(s.xPalla[i] + 35, s.yPalla[i] + 35, 235, 485, 3);
		h.exitsTo(s.freccia, Scene54a.class, 54);
	}

	@Test
	void level54TurnsTheFourDigitsTo3614() throws Exception {
		GameHarness h = GameHarness.start();
		Scene54a s = (Scene54a) h.openLevel(54, Scene54a.class);
		int[] taps = { 5, 3, 6, 1 }; // the last digit first, past its 4
		// Digit index (i + 3) % 4 sends the counts to digits 3, 0, 1, 2 in turn. Digit 3 gets 5
		// taps and digits 0 to 2 get 3, 6 and 1, which is the 3615 asserted below.
		for (int i = 0; i < taps.length; i++)
			for (int k = 0; k < taps[i]; k++)
				h.tap(s.numero[(i + 3) % 4]);
		// The 150 frames give the scene time to react before the arrow is checked, so a null stage
		// means no exit was opened.
		h.frames(150);
		assertNull(s.freccia.getStage()); // 3615 is wrong
		// Digit 3 gets 5 + 9 = 14 taps in all, which the test relies on to land on 4.
		for (int k = 0; k < 9; k++) // the last digit wraps round to 4
			h.tap(s.numero[3]);
		h.exitsTo(s.freccia, Scene55a.class, 55);
	}

	@Test
	void level55PressesTheTwoButtonsInTheLongSequence() throws Exception {
		GameHarness h = GameHarness.start();
		Scene55a s = (Scene55a) h.openLevel(55, Scene55a.class);
		h.tap(s.pulsante[0]); // the sequence starts with the right button
		assertEquals(0, s.sequenza);
		// soluzione holds button indices, tapped in order right after the rejected tap, so that
		// tap must have left no partial progress.
		for (int b : s.soluzione)
			h.tap(s.pulsante[b]);
		h.exitsTo(s.freccia, Scene56a.class, 56);
	}

	@Test
	void level56MarksBothDiagonalsOfTheGrid() throws Exception {
		GameHarness h = GameHarness.start();
		Scene56a s = (Scene56a) h.openLevel(56, Scene56a.class);
		// Cell 1 is tapped here and again below. The first tap marks an extra cell, so the full
		// diagonals alone must not open the exit; the second tap unmarks it.
		h.tap(s.tasti[1]); // a cell off the diagonals
		// The 36 cells are indexed 0 to 35, and soluzione flags the ones to mark.
		for (int i = 0; i < 36; i++)
			if (s.soluzione[i])
				h.tap(s.tasti[i]);
		h.frames(150);
		assertNull(s.freccia.getStage());
		h.tap(s.tasti[1]);
		h.exitsTo(s.freccia, Scene57a.class, 57);
	}

	@Test
	void level57LightsTheFirstAndThirdCircles() throws Exception {
		GameHarness h = GameHarness.start();
		Scene57a s = (Scene57a) h.openLevel(57, Scene57a.class);
		for (int i = 0; i < 3; i++)
			h.tap(s.cerchio[i]);
		h.frames(150);
		assertNull(s.freccia.getStage()); // the second one must stay off
		// A second tap on circle 1 turns it back off, leaving circles 0 and 2 lit.
		h.tap(s.cerchio[1]);
		h.exitsTo(s.freccia, Scene58a.class, 58);
	}

	@Test
	void level58ShowsTheSixButtonsOfThePattern() throws Exception {
		GameHarness h = GameHarness.start();
		Scene58a s = (Scene58a) h.openLevel(58, Scene58a.class);
		for (int i : new int[] { 2, 4, 11, 13, 16, 23 })
			h.tap(s.tasti[i]);
		h.frames(150);
		assertNull(s.freccia.getStage()); // 23 instead of 22
		// Tapping 23 again clears it, so the pattern ends as 2, 4, 11, 13, 16, 22.
		h.tap(s.tasti[23]);
		h.tap(s.tasti[22]);
		h.exitsTo(s.freccia, Scene59a.class, 59);
	}

	@Test
	void level59SweepsTheStonesWithTheBroomThenTurnsThePictures() throws Exception {
		GameHarness h = GameHarness.start();
		Scene59a s = (Scene59a) h.openLevel(59, Scene59a.class);
		h.fling(140, 322, 330, 322); // no broom in hand
		assertEquals(10, s.contatoreSwipe);
		h.tap(s.scopa); // into the bag
		h.frames(30);
		h.tap(s.scopa); // and in hand
		// Each fling counts only with the broom held; after ten of them the stones are off the
		// stage.
		for (int i = 0; i < 10; i++) {
			h.fling(140, 322, 330, 322);
			h.frames(2);
		}
		assertNull(s.pietre.getStage());
		// quarti[i] is the number of taps for picture i: picture 0 twice, 1 none, 2 once, 3 three
		// times.
		int[] quarti = { 2, 0, 1, 3 };
		for (int i = 0; i < quarti.length; i++)
			for (int k = 0; k < quarti[i]; k++)
				h.tap(s.elementi[i]);
		h.exitsTo(s.freccia, Scene60a.class, 60);
	}

	@Test
	void level60DropsTheBallAndRollsItOffTheMatsLeftRightLeftRightLeft() throws Exception {
		GameHarness h = GameHarness.start();
		// The level is opened twice on one harness, and each pass must reach the exit.
		for (int round = 0; round < 2; round++) { // played again, it opens again
			Scene60a s = (Scene60a) h.openLevel(60, Scene60a.class);
			// round * 1500 is 0 ms on the first pass and 1500 ms on the second.
			Thread.sleep(round * 1500L); // shakes count 1.5 s apart
			h.shake(); // drops the ball
			h.frames(70);
			// first onto the right mat and off: wrong, the left one comes first
			float[] stops = { 340, 200, 60, 200, 340, 200, 60, 200, 340, 200, 60, 200 };
			// The stops are ball x positions: 340 on the right, 200 in the middle and 60 on the
			// left. After the wrong right visit, left and right alternate five times, left first.
			for (int j = 0; j < stops.length; j++) {
				float x = stops[j];
				// The tilt sign comes from the ball's side: a stop to its right gets accelX -20,
				// one to its left +20. until then waits, bounded by its second argument, for the
				// ball to come within 6 of the stop.
				h.input.accelX = x > s.ball.getX() ? -20 : 20;
				assertTrue(h.until(() -> Math.abs(s.ball.getX() - x) < 6, 100));
				// At j == 1 the ball is back from the right mat, which the test expects to have
				// reset sequenza.
				if (j == 1)
					assertEquals(0, s.sequenza);
			}
			// The tilt is cleared before leaving so the ball stops rolling.
			h.input.accelX = 0;
			h.exitsTo(s.freccia, Scene61a.class, 61);
		}
	}

	@Test
	void level61SetsTheTenCrowns() throws Exception {
		GameHarness h = GameHarness.start();
		Scene61a s = (Scene61a) h.openLevel(61, Scene61a.class);
		// Crown index (i + 9) % 10 gives crown 9 the first count, 3, and crowns 0 to 8 the rest.
		int[] taps = { 3, 5, 3, 7, 4, 1, 1, 6, 5, 3 }; // the last crown first, one past its 2
		for (int i = 0; i < taps.length; i++)
			for (int k = 0; k < taps[i]; k++)
				h.tap(s.corona[(i + 9) % 10]);
		h.frames(200); // longer than the crowns' fade and the door
		assertNull(s.freccia.getStage());
		// This makes 3 + 7 = 10 taps in all on crown 9, which the test expects to bring it round
		// to its target.
		h.tap(s.corona[9], 7);
		h.exitsTo(s.freccia, Scene62a.class, 62);
	}

	@Test
	void level62SetsTheThreeLinkedCountersTo514() throws Exception {
		GameHarness h = GameHarness.start();
		Scene62a s = (Scene62a) h.openLevel(62, Scene62a.class);
		// Counting each tap as one step on its label's counter, labels 0 to 2 add 3 + 0 + 2 = 5,
		// labels 3 and 4 add 0 + 1 = 1, and labels 5 and 6 add 3 + 0 = 3. The extra tap on label 6
		// below makes 5 1 4.
		int[] taps = { 3, 0, 2, 0, 1, 3, 0 }; // labels 0-2 share a counter, 3-4 and 5-6 too
		for (int i = 0; i < taps.length; i++)
			for (int k = 0; k < taps[i]; k++)
				h.tap(s.numero[i]);
		h.frames(150);
		assertNull(s.freccia.getStage()); // 5 1 3
		h.tap(s.numero[6]);
		h.exitsTo(s.freccia, Scene63a.class, 63);
	}

	@Test
	void level63TapsTheUpperBallsThenTheLightAndLowerBallsHeldDown() throws Exception {
		GameHarness h = GameHarness.start();
		Scene63a s = (Scene63a) h.openLevel(63, Scene63a.class);
		h.drag(40, 288, 300, 288, 4); // the mat slides off ball 0
		h.tap(s.elementi1[0]);
		h.tap(s.elementi1[2]); // out of order
		assertEquals(0, s.contatore1);
		// After the out-of-order taps reset contatore1, all upper balls are tapped in array order.
		for (Image b : s.elementi1)
			h.tap(b);
		assertTrue(s.interruttore.isVisible());
		h.tap(s.interruttore);
		// accelY stays at -10 for the taps on the light and the lower balls.
		h.input.accelY = -10; // held upside down
		h.tap(s.luce);
		for (Image b : s.elementi2)
			h.tap(b);
		h.exitsTo(s.freccia, Scene64a.class, 64);
	}

	@Test
	void level64PointsThePairOfArrowsSixTimes() throws Exception {
		GameHarness h = GameHarness.start();
		Scene64a s = (Scene64a) h.openLevel(64, Scene64a.class);
		h.tap(s.button); // both on the lowest slot: wrong
		assertEquals(0, s.sequenza);
		// Slot y positions, index 0 the lowest; each step below names the slot for pointer 0 and
		// then pointer 1.
		float[] slotY = { 380, 460, 550 };
		for (int[] step : new int[][] { { 1, 2 }, { 0, 2 }, { 0, 1 }, { 1, 2 }, { 0, 2 }, { 0, 1 } }) {
			for (int p = 0; p < 2; p++) {
				Image q = s.puntatore[p];
				// The drag starts at the pointer's centre and ends half a pointer height above the
				// slot's y, so a pointer moving with the finger has its bottom edge on that y.
				float x = q.getX() + q.getWidth() / 2, half = q.getHeight() / 2;
				h.drag(x, q.getY() + half, x, slotY[step[p]] + half, 3);
			}
			// The button is tapped once after each pair is placed, six times in all.
			h.tap(s.button);
		}
		h.exitsTo(s.freccia, Scene65a.class, 65);
	}
}
