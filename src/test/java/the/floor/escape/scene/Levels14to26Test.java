/*
 * Plays levels 14 to 26 from start to finish through GameHarness. Each test starts a fresh harness
 * and opens one scene. It then makes a wrong or incomplete attempt and checks that the scene
 * refused it. Finally it plays the solution and calls exitsTo on the scene's freccia with the next
 * scene class and level number. Input arrives as taps, drags and flings, and most waits for
 * animations are counted in frames. The tests read the scenes' package-visible fields directly:
 * actor arrays, counters and target coordinates.
 */
package the.floor.escape.scene;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;


import org.junit.jupiter.api.Test;

import the.floor.escape.GameHarness;

class Levels14to26Test {

	@Test
	void level14BlowsTheThreeButterfliesOut() throws Exception {
		GameHarness h = GameHarness.start();
		Scene14a s = (Scene14a) h.openLevel(14, Scene14a.class);
		// Four legs of three taps each, with 95 frames after each leg for the butterflies to
		// settle. After legs 0, 1 and 2 the arrow must still be off the stage, so only the fourth
		// leg can reveal it.
		for (int leg = 0; leg < 4; leg++) {
			for (int i = 0; i < 3; i++)
				h.tap(s.farfalle[i]);
			if (leg == 0) {
				h.tap(s.farfalle[0]); // a tap while it flies is lost
				// sequenza[0] still reads 1, so the extra tap on butterfly 0 was not counted a
				// second time.
				assertEquals(1, s.sequenza[0]);
			}
			h.frames(95);
			if (leg < 3)
				assertNull(s.freccia.getStage());
		}
		h.exitsTo(s.freccia, Scene15a.class, 15);
	}

	@Test
	void level15PutsTheBlueAndYellowItemsInTheirSlots() throws Exception {
		GameHarness h = GameHarness.start();
		Scene15a s = (Scene15a) h.openLevel(15, Scene15a.class);
		int[] slot = { 0, 1, 2, 3, 4, 6, 5, 7 }; // yellow 4 and 7 swapped
		// Object i is dragged to slot slot[i], so objects 4 and 7 land on slots 4 and 7, while
		// objects 5 and 6 land on each other's slots.
		for (int i = 0; i < 8; i++)
			h.dragTo(s.oggetti[i], s.xFinale[slot[i]], s.yFinale[slot[i]]);
		// Sixty frames give the scene time to check the layout, and the arrow must still be
		// absent.
		h.frames(60);
		assertNull(s.freccia.getStage());
		h.dragTo(s.oggetti[4], 240, 700); // off the slots: back to its start
		// Forty frames let object 4 finish its return before slot 4 is reused.
		h.frames(40);
		// Object 7 moves to slot 4 first, which frees slot 7 for object 4 on the next line.
		h.dragTo(s.oggetti[7], s.xFinale[4], s.yFinale[4]);
		h.dragTo(s.oggetti[4], s.xFinale[7], s.yFinale[7]);
		h.exitsTo(s.freccia, Scene16a.class, 16);
	}

	@Test
	void level16PressesTheButtonsInTheGlobesOrder() throws Exception {
		GameHarness h = GameHarness.start();
		Scene16a s = (Scene16a) h.openLevel(16, Scene16a.class);
		h.tap(s.oggetti[7]);
		h.tap(s.oggetti[0]); // wrong second button: start again
		// A right first button followed by a wrong one must bring contatoreSequenza back to 0.
		assertEquals(0, s.contatoreSequenza);
		// The full order starts again from button 7 on the reset count.
		for (int b : new int[] { 7, 1, 3, 4, 5, 6, 0, 2 })
			h.tap(s.oggetti[b]);
		h.exitsTo(s.freccia, Scene17a.class, 17);
	}

	@Test
	void level17SweepsTheDirtWithTheRugThenHoldsTheHand() throws Exception {
		GameHarness h = GameHarness.start();
		Scene17a s = (Scene17a) h.openLevel(17, Scene17a.class);
		h.fling(100, 700, 300, 700); // no rug in hand: the swipe does nothing
		// contatoreSwipe must still read 10 after the swipe made without the rug.
		assertEquals(10, s.contatoreSwipe);
		h.tap(s.tappeto); // into the bag
		// Thirty frames let the rug reach the bag before the second tap selects it.
		h.frames(30);
		h.tap(s.tappeto); // selected
		// Ten rug swipes along the same line must take sporco off the stage.
		for (int i = 0; i < 10; i++)
			h.fling(100, 700, 300, 700);
		assertNull(s.sporco.getStage());
		// Holds a touch at one point for more than five seconds of real time. The single frame
		// lets the scene see the long hold before the finger is lifted.
		h.touchDown(436, 499);
		Thread.sleep(5200);
		h.frame();
		h.touchUp(436, 499);
		h.exitsTo(s.freccia, Scene18a.class, 18);
	}

	@Test
	void level18SwipesTheEightArrowsDirections() throws Exception {
		GameHarness h = GameHarness.start();
		Scene18a s = (Scene18a) h.openLevel(18, Scene18a.class);
		int[] dx = { 0, 1, 0, -1 }, dy = { 1, 0, -1, 0 }; // up, right, down, left
		h.fling(240, 550, 240, 650); // up first is wrong
		assertEquals(0, s.contatore);
		// Each m indexes dx and dy, so the list reads down, left, left, right, right, left, right,
		// up. Every fling starts at (240, 550) and ends 100 units away. For example, m = 2 gives
		// dx 0 and dy -1, so the fling ends at (240, 450).
		for (int m : new int[] { 2, 3, 3, 1, 1, 3, 1, 0 })
			h.fling(240, 550, 240 + 100 * dx[m], 550 + 100 * dy[m]);
		h.exitsTo(s.freccia, Scene19a.class, 19);
	}

	@Test
	void level19BuildsEachColumnToItsHeight() throws Exception {
		GameHarness h = GameHarness.start();
		Scene19a s = (Scene19a) h.openLevel(19, Scene19a.class);
		for (int t = 0; t < 5; t++) // six pieces in the last column: one too many
			h.tap(s.colonne[5][0]);
		// taps[c] taps go to column c for columns 0 to 4. Column 5 keeps what the five earlier
		// taps gave it.
		int[] taps = { 3, 0, 1, 3, 3 };
		for (int c = 0; c < 5; c++)
			for (int t = 0; t < taps[c]; t++)
				h.tap(s.colonne[c][0]);
		h.frames(30);
		// After 30 frames the pieces are still touchable, which the test takes to mean the puzzle
		// is not yet solved.
		assertTrue(s.colonne[0][0].isTouchable());
		for (int t = 0; t < 5; t++) // wraps to one piece, then up to five
			h.tap(s.colonne[5][0]);
		h.exitsTo(s.freccia, Scene20a.class, 20);
	}

	@Test
	void level20TurnsTheTilesToTheirFaces() throws Exception {
		GameHarness h = GameHarness.start();
		Scene20a s = (Scene20a) h.openLevel(20, Scene20a.class);
		h.tap(s.quadro[3]); // tile 3 must stay on face 0
		// Tile i gets taps[i] taps. Tile 3 gets none here, so it stays one tap away from face 0
		// because of the earlier tap.
		int[] taps = { 3, 2, 1, 0, 0, 1, 2, 3 };
		for (int i = 0; i < 8; i++)
			for (int t = 0; t < taps[i]; t++)
				h.tap(s.quadro[i]);
		h.frames(30);
		assertTrue(s.quadro[0].isTouchable());
		// Three more taps on tile 3 make four in all, which brings it back to face 0.
		h.tap(s.quadro[3], 3);
		h.exitsTo(s.freccia, Scene21a.class, 21);
	}

	@Test
	void level21TapsTheFiguresInOrder() throws Exception {
		GameHarness h = GameHarness.start();
		Scene21a s = (Scene21a) h.openLevel(21, Scene21a.class);
		h.tap(s.punto[2]);
		h.tap(s.punto[1]); // wrong: start again
		assertEquals(0, s.sequenza);
		// The restart begins at figure 2, the same first figure the refused attempt used.
		for (int p : new int[] { 2, 3, 0, 1, 3, 2 })
			h.tap(s.punto[p]);
		h.exitsTo(s.freccia, Scene22a.class, 22);
	}

	@Test
	void level22SetsTheEightSwitches() throws Exception {
		GameHarness h = GameHarness.start();
		Scene22a s = (Scene22a) h.openLevel(22, Scene22a.class);
		h.tap(s.interruttori[0]); // switch 0 must stay off
		// Switches 1, 2, 3, 5 and 7 are turned on, while switch 0 is still on from the earlier
		// tap.
		for (int i : new int[] { 1, 2, 3, 5, 7 })
			h.tap(s.interruttori[i]);
		h.frames(30);
		assertTrue(s.interruttori[1].isTouchable());
		// A second tap turns switch 0 off again and completes the pattern.
		h.tap(s.interruttori[0]);
		h.exitsTo(s.freccia, Scene23a.class, 23);
	}

	@Test
	void level23ScrewsTheScrewInAndPressesTheButton() throws Exception {
		GameHarness h = GameHarness.start();
		Scene23a s = (Scene23a) h.openLevel(23, Scene23a.class);
		h.tap(s.vite);
		h.tap(s.caccia);
		// Thirty frames let both items reach the bag; the next tap selects the screwdriver.
		h.frames(30); // both in the bag
		h.tap(s.caccia);
		h.tap(s.pulsante); // the screwdriver first does nothing
		// viteImmessa stays false because the screw has not been put in yet.
		assertFalse(s.viteImmessa);
		// Selecting the screw and pressing the button sets viteImmessa.
		h.tap(s.vite);
		h.tap(s.pulsante);
		assertTrue(s.viteImmessa);
		// With the screwdriver selected, the button starts the screw turning. The 70 frames let it
		// finish before the last press.
		h.tap(s.caccia);
		h.tap(s.pulsante);
		h.frames(70); // the screw turns
		h.tap(s.pulsante);
		h.exitsTo(s.freccia, Scene24a.class, 24);
	}

	@Test
	void level24PutsTheSixFiguresInTheirSlots() throws Exception {
		GameHarness h = GameHarness.start();
		Scene24a s = (Scene24a) h.openLevel(24, Scene24a.class);
		int[] slot = { 0, 2, 4, 3, 5, 1 }; // figures 4 and 5 swapped
		// Figure i goes to slot slot[i]. This puts figure 4 on slot 5 and figure 5 on slot 1, so
		// the six drops alone must not open the door.
		for (int i = 0; i < 6; i++)
			h.dragTo(s.oggetti[i], s.xFinale[slot[i]], s.yFinale[slot[i]]);
		h.frames(60);
		assertNull(s.freccia.getStage());
		h.dragTo(s.oggetti[4], 240, 700); // off the slots: back to its start
		h.frames(40);
		// Figure 5 takes slot 5 after figure 4 has left it. Figure 4 then takes slot 1, which
		// figure 5 has just freed.
		h.dragTo(s.oggetti[5], s.xFinale[5], s.yFinale[5]);
		h.dragTo(s.oggetti[4], s.xFinale[1], s.yFinale[1]);
		h.exitsTo(s.freccia, Scene25a.class, 25);
	}

	@Test
	void level25TurnsEachTileToItsOwnSymbol() throws Exception {
		GameHarness h = GameHarness.start();
		Scene25a s = (Scene25a) h.openLevel(25, Scene25a.class);
		// situazione[i] holds the symbol tile i shows. Tile 0 stops at 11, and each other tile
		// stops at its own index.
		while (s.situazione[0] != 11) // tile 0 one symbol short
			h.tap(s.oggetti[0]);
		for (int i = 1; i < 12; i++)
			while (s.situazione[i] != i)
				h.tap(s.oggetti[i]);
		h.frames(30);
		assertTrue(s.oggetti[0].isTouchable());
		// One more tap on tile 0 is what completes the level.
		h.tap(s.oggetti[0]);
		h.exitsTo(s.freccia, Scene26a.class, 26);
	}

	@Test
	void level26DialsTheEightDigitCode() throws Exception {
		GameHarness h = GameHarness.start();
		Scene26a s = (Scene26a) h.openLevel(26, Scene26a.class);
		// Digits 1 to 7 get code[i] taps each. Digit 0 first gets 9 taps instead of its 8.
		int[] code = { 8, 2, 4, 4, 3, 4, 8, 4 };
		for (int t = 0; t < 9; t++) // the first digit one too far
			h.tap(s.numero[0]);
		for (int i = 1; i < 8; i++)
			for (int t = 0; t < code[i]; t++)
				h.tap(s.numero[i]);
		h.frames(30);
		assertTrue(s.numero[0].isTouchable());
		for (int t = 0; t < 9; t++) // round to 8
			h.tap(s.numero[0]);
		h.exitsTo(s.freccia, Scene27a.class, 27);
	}
}
