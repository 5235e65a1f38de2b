/*
 * Plays levels 40 to 52. It shows each refused move through the counters and positions the scenes
 * expose, then plays the solution and checks the exit to the next scene. Drags go through a local
 * dragTo that takes the actor's size into account. Two levels, 42 and 43, combine a drag or tap
 * phase with a shake. Level 44 waits in real time for its rounds. Levels 51 and 52 tap fixed move
 * lists with 16 frames after each move.
 */
package the.floor.escape.scene;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;

import org.junit.jupiter.api.Test;

import the.floor.escape.GameHarness;
import the.floor.escape.common.SaccaSingleton;

class Levels40to52Test {

	/** Drags an actor, held near its top right corner, so that it ends with its corner at (x, y). */
	private static void dragTo(GameHarness h, Actor a, float x, float y) {
		// Grabs the actor 4 units inside its top right corner and releases at x + w/2, y + hh/2
		// after five steps. For example, a 40 by 60 actor sent to (100, 200) is released at (120,
		// 230).
		float w = a.getWidth(), hh = a.getHeight();
		h.drag(a.getX() + w - 4, a.getY() + hh - 4, x + w / 2, y + hh / 2, 5);
	}

	@Test
	void level40LightsAllFiveLampsWithinOneSecond() throws Exception {
		GameHarness h = GameHarness.start();
		Scene40a s = (Scene40a) h.openLevel(40, Scene40a.class);
		for (int i = 0; i < 4; i++)
			h.tap(s.campane[i]);
		h.frames(40); // the first four go out before the fifth is lit
		h.tap(s.campane[4]);
		// With the first four lamps already out, lighting the fifth must leave fine false.
		assertFalse(s.fine);
		// All five lamps tapped with no frames in between must set fine.
		for (int i = 0; i < 5; i++)
			h.tap(s.campane[i]);
		assertTrue(s.fine);
		h.exitsTo(s.freccia, Scene41a.class, 41);
	}

	@Test
	void level41PointsTheHandAndTurnsEachSign() throws Exception {
		GameHarness h = GameHarness.start();
		Scene41a s = (Scene41a) h.openLevel(41, Scene41a.class);
		h.tap(s.quadro[0]); // the hand points at no sign yet
		assertEquals(0, s.statoQuadro[0]);
		// Sign i is turned turns[i] times, but only once statoMano reads i + 1. mano is tapped
		// until it does.
		int[] turns = { 3, 1, 0, 4, 5, 2 };
		for (int i = 0; i < 6; i++) {
			while (s.statoMano != i + 1)
				h.tap(s.mano);
			for (int k = 0; k < turns[i]; k++)
				h.tap(s.quadro[i]);
		}
		h.exitsTo(s.freccia, Scene42a.class, 42);
	}

	@Test
	void level42BuildsTheSkeletonThenShakesDownTheCandles() throws Exception {
		GameHarness h = GameHarness.start();
		Scene42a s = (Scene42a) h.openLevel(42, Scene42a.class);
		dragTo(h, s.scheletro[2], 76, 216); // the second bone before the first goes back
		assertEquals(0, s.sequenza);
		// Thirty-five frames let the refused bone go back before the real placement.
		h.frames(35);
		// Target corners for bones 1 to 3 in order; scheletro[0] is never dragged.
		int[][] ossa = { { 188, 218 }, { 76, 216 }, { 302, 219 } };
		for (int i = 1; i <= 3; i++)
			dragTo(h, s.scheletro[i], ossa[i - 1][0], ossa[i - 1][1]);
		assertTrue(s.secondaParte);
		h.shake();
		// The shake must make the candles fall.
		assertTrue(s.candeleCadute);
		h.frames(95); // the candles fall for 3 s
		int[][] sedi = { { 178, 339 }, { 65, 298 }, { 284, 264 } };
		for (int i = 0; i < 3; i++)
			dragTo(h, s.candele[i], sedi[i][0], sedi[i][1]);
		h.exitsTo(s.freccia, Scene43a.class, 43);
	}

	@Test
	void level43ShakesPullsTheLeverAndHitsEveryStar() throws Exception {
		GameHarness h = GameHarness.start();
		Scene43a s = (Scene43a) h.openLevel(43, Scene43a.class);
		h.shake();
		// The shake must set stato to 1.
		assertEquals(1, s.stato);
		h.tap(s.leva);
		h.tap(s.stelle[3]); // only one star: the round runs out
		h.frames(80);
		// Eighty frames after the single hit, stato is back at 0. A real sleep of 1.5 s follows
		// before the next shake.
		assertEquals(0, s.stato);
		Thread.sleep(1500);
		h.shake();
		h.tap(s.leva);
		for (int i = 3; i >= 0; i--) // topmost first
			h.tap(s.stelle[i]);
		assertEquals(3, s.stato);
		h.exitsTo(s.freccia, Scene44a.class, 44);
	}

	@Test
	void level44PressesTheButtonsOfTheShownFoodEightRoundsRunning() throws Exception {
		GameHarness h = GameHarness.start();
		Scene44a s = (Scene44a) h.openLevel(44, Scene44a.class);
		Thread.sleep(100);
		h.frame(); // the first round is dealt
		int sbagliato = 0;
		// Finds the first button whose food is not the one shown, fruttoSelezionato. The loop has
		// no bound, so it assumes at least one such button exists.
		while (s.mappingBottoni[sbagliato] == s.fruttoSelezionato)
			sbagliato++;
		h.tap(s.bottoni[sbagliato]); // a wrong food, then all the right ones
		for (int i = 0; i < 8; i++)
			if (s.mappingBottoni[i] == s.fruttoSelezionato)
				h.tap(s.bottoni[i]);
		final int w = sbagliato;
		// The next round is detected when the wrong button's flag clears, and sequenza must then
		// be back at 0.
		assertTrue(h.realTimeUntil(() -> !s.situazioneBottoni[w], 6000)); // the next round
		assertEquals(0, s.sequenza);
		// Eight rounds. In each, wait for button 0 to show, then tap every button mapped to the
		// shown food; sequenza rises by one per round.
		for (int round = 0; round < 8; round++) {
			assertTrue(h.realTimeUntil(() -> s.bottoni[0].isVisible(), 6000));
			for (int i = 0; i < 8; i++)
				if (s.mappingBottoni[i] == s.fruttoSelezionato)
					h.tap(s.bottoni[i]);
			assertEquals(round + 1, s.sequenza);
		}
		h.exitsTo(s.freccia, Scene45a.class, 45);
	}

	@Test
	void level45PressesTheSevenButtonsInOrder() throws Exception {
		GameHarness h = GameHarness.start();
		Scene45a s = (Scene45a) h.openLevel(45, Scene45a.class);
		for (int i : new int[] { 0, 5, 9 })
			h.tap(s.elementi[i]);
		// The sequence 0, 5 and then 9 breaks the order and leaves contatore at 0.
		assertEquals(0, s.contatore);
		for (int i : new int[] { 0, 5, 8, 10, 3, 4, 7 })
			h.tap(s.elementi[i]);
		h.exitsTo(s.freccia, Scene46a.class, 46);
	}

	@Test
	void level46DropsTheFilesInTheBoxInOrder() throws Exception {
		GameHarness h = GameHarness.start();
		Scene46a s = (Scene46a) h.openLevel(46, Scene46a.class);
		// File 5 is dropped first, then files 0 to 4, all onto the box at (357, 210).
		for (int i : new int[] { 5, 0, 1, 2, 3, 4 })
			dragTo(h, s.regali[i], 357, 210);
		h.frames(35); // wrong order: all come back
		assertTrue(s.regali[5].isVisible());
		// File 5 must be visible again at y 553.
		assertEquals(553f, s.regali[5].getY());
		for (int i = 0; i < 6; i++)
			dragTo(h, s.regali[i], 357, 210);
		h.exitsTo(s.freccia, Scene47a.class, 47);
	}

	@Test
	void level47BuildsTheSkeletonThenOpensThePadlockWithTheKey() throws Exception {
		GameHarness h = GameHarness.start();
		Scene47a s = (Scene47a) h.openLevel(47, Scene47a.class);
		dragTo(h, s.scheletro[2], 226, 376); // out of order: not taken
		assertEquals(0, s.sequenza);
		for (int i = 1; i <= 8; i++)
			dragTo(h, s.scheletro[i], s.posizioneFinaleX[i - 1], s.posizioneFinaleY[i - 1]);
		assertEquals(8, s.sequenza);
		h.frames(80); // the skeleton fades
		h.tap(s.key);
		h.frames(30);
		h.tap(s.key);
		// After the key is bagged and selected, getSelezionato(0) reads 2 and the padlock opens.
		assertEquals(2, SaccaSingleton.getInstance().getSelezionato(0));
		h.tap(s.lucchetto);
		h.exitsTo(s.freccia, Scene48a.class, 48);
	}

	@Test
	void level48PressesTheWheelsOfEachRowAndTheButton() throws Exception {
		GameHarness h = GameHarness.start();
		Scene48a s = (Scene48a) h.openLevel(48, Scene48a.class);
		// righe[r] lists the two wheels pressed for row r before the button.
		int[][] righe = { { 0, 1 }, { 1, 2 }, { 0, 2 }, { 0, 2 }, { 1, 2 }, { 0, 1 } };
		h.tap(s.ruota[0]);
		h.tap(s.ruota[1]);
		h.tap(s.pulsante);
		h.frames(10);
		// Wheels 0 and 1 plus the button count as row 0.
		assertEquals(1, s.contatore);
		h.tap(s.ruota[0]); // the second row wants wheels 1 and 2: back to the first row
		h.tap(s.pulsante);
		h.frames(10);
		assertEquals(0, s.contatore);
		for (int r = 0; r < righe.length; r++) {
			for (int i : righe[r])
				h.tap(s.ruota[i]);
			h.tap(s.pulsante, r == righe.length - 1 ? 2 : 1); // a double tap on the last row counts once
			h.frames(10);
		}
		assertEquals(6, s.contatore);
		h.exitsTo(s.freccia, Scene49a.class, 49);
	}

	@Test
	void level49RotatesTheNotesIntoOrder() throws Exception {
		GameHarness h = GameHarness.start();
		Scene49a s = (Scene49a) h.openLevel(49, Scene49a.class);
		h.tap(s.parole[s.situazioneAttuale[2]]); // a middle note does not move
		assertArrayEquals(new int[] { 0, 1, 2, 3, 4 }, s.situazioneAttuale);
		// L taps the note at slot 0 and R taps the note at slot 4. situazioneAttuale maps each
		// slot to a note, and 50 frames follow every move.
		for (char m : "RLLRLL".toCharArray()) {
			h.tap(s.parole[s.situazioneAttuale[m == 'L' ? 0 : 4]]);
			h.frames(50);
		}
		h.exitsTo(s.freccia, Scene50a.class, 50);
	}

	@Test
	void level50ReadsTheCodeUpsideDownAndTypesIt() throws Exception {
		GameHarness h = GameHarness.start();
		Scene50a s = (Scene50a) h.openLevel(50, Scene50a.class);
		h.input.accelY = -10;
		h.frame();
		// Holding the bottom down must show bg2.
		assertTrue(s.bg2.isVisible());
		h.input.accelY = 0;
		for (int i : new int[] { 1, 0, 2 })
			h.tap(s.numero[i]);
		// Typing 1, 0 and then 2 leaves contatore at 0.
		assertEquals(0, s.contatore);
		for (int i : new int[] { 1, 0, 1, 3 })
			h.tap(s.numero[i]);
		h.exitsTo(s.freccia, Scene51a.class, 51);
	}

	@Test
	void level51SolvesTheSlidingPuzzle() throws Exception {
		GameHarness h = GameHarness.start();
		Scene51a s = (Scene51a) h.openLevel(51, Scene51a.class);
		h.tap(s.oggetti[0]); // not next to the gap
		assertEquals(0, s.posizione[0]);
		// Forty moves given as tile indices, with 16 frames after each so a slide finishes before
		// the next tap.
		int[] mosse = { 13, 4, 14, 5, 10, 8, 5, 10, 6, 2, 3, 7, 9, 14, 10, 1, 4, 13, 14, 9, 11, 6, 1, 4, 13, 10, 9, 11,
				7, 3, 2, 1, 4, 5, 8, 4, 5, 9, 10, 14 };
		for (int i : mosse) {
			h.tap(s.oggetti[i]);
			h.frames(16);
		}
		h.exitsTo(s.freccia, Scene52a.class, 52);
	}

	@Test
	void level52MovesTheRingsAroundTheHexagon() throws Exception {
		GameHarness h = GameHarness.start();
		Scene52a s = (Scene52a) h.openLevel(52, Scene52a.class);
		h.tap(s.p[0]);
		h.frames(16);
		h.tap(s.p[3]); // not next to the free top slot
		// Tapping index 3 out of turn must leave situazioneAttuale[3] at 3.
		assertEquals(3, s.situazioneAttuale[3]);
		// Sixteen taps with 16 frames after each, so every ring finishes moving before the next
		// tap.
		for (int i : new int[] { 1, 2, 3, 0, 5, 1, 2, 3, 0, 5, 4, 1, 2, 3, 0, 4 }) {
			h.tap(s.p[i]);
			h.frames(16);
		}
		h.exitsTo(s.freccia, Scene53a.class, 53);
	}
}
