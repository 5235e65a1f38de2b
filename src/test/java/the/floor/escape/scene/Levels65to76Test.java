/*
 * Drives levels 65 to 76 through GameHarness with the same pattern as the other level tests. Each
 * test opens the scene, makes a move the scene must not accept, and checks that the arrow is off
 * the stage or a counter is 0. It then finishes the puzzle and passes the arrow, the next scene
 * class and the next number to exitsTo. tap with a count is used for repeated taps on one actor.
 * Several tests leave one piece a step short so that the final tap is the one that opens the exit.
 */
package the.floor.escape.scene;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;


import org.junit.jupiter.api.Test;

import the.floor.escape.GameHarness;

class Levels65to76Test {

	@Test
	void level65TurnsEachWheelAsOftenAsItsStarBlinks() throws Exception {
		GameHarness h = GameHarness.start();
		Scene65a s = (Scene65a) h.openLevel(65, Scene65a.class);
		// Star 2 gets 6 taps here and one more below, 7 in all.
		h.tap(s.stelle[0], 8);
		h.tap(s.stelle[1], 3);
		h.tap(s.stelle[2], 6);
		h.frames(150);
		assertNull(s.freccia.getStage());
		h.tap(s.stelle[2]);
		h.exitsTo(s.freccia, Scene66a.class, 66);
	}

	@Test
	void level66SetsTheDialsToNineAndEight() throws Exception {
		GameHarness h = GameHarness.start();
		Scene66a s = (Scene66a) h.openLevel(66, Scene66a.class);
		// Dial 0 gets 9 taps and dial 1 gets 7, then one more on dial 1 for the nine and eight of
		// the test name.
		h.tap(s.numero[0], 9);
		h.tap(s.numero[1], 7);
		h.frames(150);
		assertNull(s.freccia.getStage());
		h.tap(s.numero[1]);
		h.exitsTo(s.freccia, Scene67a.class, 67);
	}

	@Test
	void level67PressesTheButtonsInOrder() throws Exception {
		GameHarness h = GameHarness.start();
		Scene67a s = (Scene67a) h.openLevel(67, Scene67a.class);
		// After button 0 the next must be 2, so tapping 1 resets sequenza to 0.
		h.tap(s.pulsanti[0]);
		h.tap(s.pulsanti[1]);
		assertEquals(0, s.sequenza);
		for (int i : new int[] { 0, 2, 3, 1 })
			h.tap(s.pulsanti[i]);
		h.exitsTo(s.freccia, Scene68a.class, 68);
	}

	@Test
	void level68SlidesTheLeftArrowsToAPeakAndTheRightOnesToADip() throws Exception {
		GameHarness h = GameHarness.start();
		Scene68a s = (Scene68a) h.openLevel(68, Scene68a.class);
		// Pointers 1 to 3 go to x 140, 170, 140 and pointers 6 to 8 to 290, 260, 290. Pointer 8
		// waits until after the arrow check, and pointers 0, 4 and 5 stay where the scene places
		// them.
		h.dragTo(s.puntatore[1], 140, s.puntatore[1].getY());
		h.dragTo(s.puntatore[2], 170, s.puntatore[2].getY());
		h.dragTo(s.puntatore[3], 140, s.puntatore[3].getY());
		h.dragTo(s.puntatore[6], 290, s.puntatore[6].getY());
		h.dragTo(s.puntatore[7], 260, s.puntatore[7].getY());
		h.frames(150);
		assertNull(s.freccia.getStage());
		h.dragTo(s.puntatore[8], 290, s.puntatore[8].getY());
		h.exitsTo(s.freccia, Scene69a.class, 69);
	}

	@Test
	void level69SetsTheCode5648() throws Exception {
		GameHarness h = GameHarness.start();
		Scene69a s = (Scene69a) h.openLevel(69, Scene69a.class);
		// Digit i gets taps[i] taps: 5, 6 and 4, then 7 plus the one below for 8.
		int[] taps = { 5, 6, 4, 7 };
		for (int i = 0; i < 4; i++)
			h.tap(s.numero[i], taps[i]);
		h.frames(150);
		assertNull(s.freccia.getStage());
		h.tap(s.numero[3]);
		h.exitsTo(s.freccia, Scene70a.class, 70);
	}

	@Test
	void level70FeedsTheLettersToTheMouthInOrder() throws Exception {
		GameHarness h = GameHarness.start();
		Scene70a s = (Scene70a) h.openLevel(70, Scene70a.class);
		// Feeding all five letters in index order is wrong, so contatore is back at 0 afterwards.
		for (int i : new int[] { 0, 1, 2, 3, 4 })
			h.dragTo(s.lettera[i], s.centroX, s.centroY);
		assertEquals(0, s.contatore);
		h.frames(40);
		assertNull(s.freccia.getStage());
		h.dragTo(s.lettera[4], s.centroX, s.centroY);
		h.dragTo(s.lettera[0], 20, 20); // dropped outside the mouth: it goes back
		h.frames(40);
		// With letter 4 fed above, the accepted order is 4, 3, 2, 0, 1.
		for (int i : new int[] { 3, 2, 0, 1 })
			h.dragTo(s.lettera[i], s.centroX, s.centroY);
		h.exitsTo(s.freccia, Scene71a.class, 71);
	}

	@Test
	void level71StacksTheSkullsTwoSixFourTwo() throws Exception {
		GameHarness h = GameHarness.start();
		Scene71a s = (Scene71a) h.openLevel(71, Scene71a.class);
		// taps[i] is indexed by column, not by tap order. From one skull each, 1, 5 and 3 taps
		// give columns 0 to 2 two, six and four skulls. Column 3's 2 taps give three, and the five
		// taps below pass four, five and six, wrap to one and end on two.
		int[] taps = { 1, 5, 3, 2 };
		for (int i : new int[] { 3, 0, 1, 2 })
			h.tap(s.colonne[i][0], taps[i]);
		h.frames(150);
		assertNull(s.freccia.getStage());
		h.tap(s.colonne[3][0], 5); // the column wraps back to one skull, then two
		h.exitsTo(s.freccia, Scene72a.class, 72);
	}

	@Test
	void level72TurnsTheRingOfObjectsToTheirPlaces() throws Exception {
		GameHarness h = GameHarness.start();
		Scene72a s = (Scene72a) h.openLevel(72, Scene72a.class);
		for (int i = 0; i < 16; i++) {
			// Wheel 0 is aimed at 1 instead of its solution, so the ring is left unsolved. The
			// loop taps each wheel until situazione[i] % 4 reaches its target.
			int target = i == 0 ? 1 : s.soluzione[i];
			while (s.situazione[i] % 4 != target)
				h.tap(s.ruota[i]);
		}
		h.frames(150);
		assertNull(s.freccia.getStage());
		// Three more taps, 1 + 3 = 4 quarters, bring wheel 0 to 0 modulo 4.
		h.tap(s.ruota[0], 3);
		h.exitsTo(s.freccia, Scene73a.class, 73);
	}

	@Test
	void level73TurnsEveryPuzzlePieceUpright() throws Exception {
		GameHarness h = GameHarness.start();
		Scene73a s = (Scene73a) h.openLevel(73, Scene73a.class);
		// A piece at posizione 1 gets 3 taps and one at 0 gets 4, a full turn, so every piece ends
		// on a multiple of 4. Piece 24, the last of 25, is held back.
		for (int i = 0; i < 24; i++)
			h.tap(s.oggetti[i], 4 - s.posizione[i] % 4);
		h.frames(150);
		assertNull(s.freccia.getStage());
		h.tap(s.oggetti[24], 4 - s.posizione[24] % 4);
		h.exitsTo(s.freccia, Scene74a.class, 74);
	}

	@Test
	void level74HangsThePiecesInTheirSlots() throws Exception {
		GameHarness h = GameHarness.start();
		Scene74a s = (Scene74a) h.openLevel(74, Scene74a.class);
		// Pieces 1 to 5 go to the slot soluzione names for them, leaving piece 0 out.
		for (int i = 1; i < 6; i++)
			h.dragTo(s.oggetti[i], s.xFinale[s.soluzione[i]], s.yFinale[s.soluzione[i]]);
		h.dragTo(s.oggetti[0], s.xFinale[1], s.yFinale[1]); // slot 1 is taken: it flies back
		assertEquals(-1, s.statoOggetti[0]);
		h.frames(150);
		assertNull(s.freccia.getStage());
		h.dragTo(s.oggetti[0], s.xFinale[2], s.yFinale[2]);
		h.exitsTo(s.freccia, Scene75a.class, 75);
	}

	@Test
	void level75SetsThePaintingsThreeTwoOneZeroAndBack() throws Exception {
		GameHarness h = GameHarness.start();
		Scene75a s = (Scene75a) h.openLevel(75, Scene75a.class);
		// Painting 3 gets one tap now and three more below, four in all; each other painting gets
		// soluzione[i] taps.
		h.tap(s.quadro[3]);
		for (int i = 0; i < 8; i++)
			if (i != 3)
				h.tap(s.quadro[i], s.soluzione[i]);
		h.frames(150);
		assertNull(s.freccia.getStage());
		h.tap(s.quadro[3], 3);
		h.exitsTo(s.freccia, Scene76a.class, 76);
	}

	@Test
	void level76ShakesOutTheFireHitsTheMaskAndTapsThePoints() throws Exception {
		GameHarness h = GameHarness.start();
		Scene76a s = (Scene76a) h.openLevel(76, Scene76a.class);
		// The pause is wall-clock time before the shake value is set.
		Thread.sleep(150);
		h.input.accelZ = 1000;
		// until waits for fuocoEliminato, bounded by 10.
		assertTrue(h.until(() -> s.fuocoEliminato, 10));
		h.tap(s.mask, 5);
		// After point 0 the next must be 3, so tapping point 1 resets sequenza.
		h.tap(s.punto[0]);
		h.tap(s.punto[1]);
		assertEquals(0, s.sequenza);
		for (int i : new int[] { 0, 3, 2, 1 })
			h.tap(s.punto[i]);
		h.exitsTo(s.freccia, Scene77a.class, 77);
	}
}
