/*
 * Drives levels 89 to 100 through GameHarness, one test per level. Each test makes a move the
 * scene must not accept, checks it through the scene's fields, then finishes the puzzle. Every
 * test but the last ends with exitsTo. Level 100 instead waits for the arrow, checks that door 0
 * is scaled to 0 on x and that 101 is saved as the next level. indexOf maps a value in a scene's
 * position table back to the index of the symbol that holds it.
 */
package the.floor.escape.scene;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import org.junit.jupiter.api.Test;

import the.floor.escape.GameHarness;

class Levels89to100Test {

	/**
	 * Returns the first index whose element equals value. A missing value throws AssertionError
	 * carrying that value, which fails the calling test.
	 */
	static int indexOf(int[] values, int value) {
		for (int i = 0; i < values.length; i++)
			if (values[i] == value)
				return i;
		throw new AssertionError(value);
	}

	@Test
	void level89SlidesThePanelAndSetsTheSwitches() throws Exception {
		GameHarness h = GameHarness.start();
		Scene89a s = (Scene89a) h.openLevel(89, Scene89a.class);
		// The drag moves the panel 128 to the right in 8 steps.
		h.drag(233, 466, 361, 466, 8); // the panel to the right: the left column shows
		h.tap(s.interruttori[0]); // a wrong switch
		// The wrong switch turns on but leaves the upper door visible, and the next tap turns it
		// back off.
		assertTrue(s.stato[0] && s.portaSup.isVisible());
		h.tap(s.interruttori[0]);
		h.tap(s.interruttori[4]);
		h.drag(361, 466, 122, 466, 8); // the panel to the left: the right column shows
		h.tap(s.interruttori[1]);
		h.tap(s.interruttori[5]);
		assertFalse(s.portaSup.isVisible());
		h.exitsTo(s.freccia, Scene90a.class, 90);
	}

	@Test
	void level90LightsAllFiveLampsWithinOneFlash() throws Exception {
		GameHarness h = GameHarness.start();
		Scene90a s = (Scene90a) h.openLevel(90, Scene90a.class);
		// Lamps 0 to 3 are lit, then 40 frames pass before lamp 4.
		for (int i = 0; i < 4; i++)
			h.tap(s.campane[i]);
		h.frames(40); // too slow: the first flashes are over
		h.tap(s.campane[4]);
		assertFalse(s.fine);
		// All five are tapped with no frames between them, so they fall within one flash and fine
		// becomes true.
		for (int i = 0; i < 5; i++)
			h.tap(s.campane[i]);
		assertTrue(s.fine);
		h.exitsTo(s.freccia, Scene91a.class, 91);
	}

	@Test
	void level91RepeatsTheShownSymbolsInOrder() throws Exception {
		GameHarness h = GameHarness.start();
		Scene91a s = (Scene91a) h.openLevel(91, Scene91a.class);
		h.tap(s.pulsante);
		// realTimeUntil waits in wall-clock time, bounded by 6000, for the first symbol to show.
		assertTrue(h.realTimeUntil(() -> s.simboli[0].isVisible(), 6000));
		// soluzione lists values found in posizioni, and indexOf turns each one into the index of
		// the symbol to tap.
		h.tap(s.simboli[indexOf(s.posizioni, s.soluzione[1])]); // the second symbol first: wrong
		assertEquals(0, s.sequenza);
		for (int k = 0; k < 6; k++)
			h.tap(s.simboli[indexOf(s.posizioni, s.soluzione[k])]);
		assertTrue(s.finito);
		h.exitsTo(s.freccia, Scene92a.class, 92);
	}

	@Test
	void level92EntersTheCodeOnTheKeypad() throws Exception {
		GameHarness h = GameHarness.start();
		Scene92a s = (Scene92a) h.openLevel(92, Scene92a.class);
		h.tap(s.numeri[8]);
		h.tap(s.numeri[2]); // wrong: the count starts again
		assertEquals(0, s.sequenza);
		// After the wrong 8, 2, the code 8, 1, 3, 2, 1 is entered from the start.
		for (int n : new int[] { 8, 1, 3, 2, 1 })
			h.tap(s.numeri[n]);
		h.exitsTo(s.freccia, Scene93a.class, 93);
	}

	@Test
	void level93SpellsEscapeOnTheTiles() throws Exception {
		GameHarness h = GameHarness.start();
		Scene93a s = (Scene93a) h.openLevel(93, Scene93a.class);
		// Eight frames after each tap space the taps out.
		for (int i : new int[] { 0, 1 }) { // E, then a wrong X
			h.tap(s.tessere[i]);
			h.frames(8);
		}
		assertEquals(0, s.contatore);
		assertFalse(s.lettera[0].isVisible());
		for (int i : new int[] { 0, 4, 3, 6, 21, 27 }) { // E S C A P E
			h.tap(s.tessere[i]);
			h.frames(8);
		}
		assertEquals(6, s.contatore);
		h.exitsTo(s.freccia, Scene94a.class, 94);
	}

	@Test
	void level94RotatesTheWordsIntoPlace() throws Exception {
		GameHarness h = GameHarness.start();
		Scene94a s = (Scene94a) h.openLevel(94, Scene94a.class);
		// situazioneAttuale[2] is the word in slot 2, and tapping it must not start a move.
		h.tap(s.parole[s.situazioneAttuale[2]]); // a word in the middle does not move
		assertFalse(s.inMovimento);
		// Each move waits, bounded by 60, until inMovimento is false. The arrow is checked before
		// every move, so it opens only after the seventh.
		for (char m : "BBABABA".toCharArray()) { // A: the first word goes to slot 3, B: the last to slot 1
			assertNull(s.freccia.getStage());
			h.tap(s.parole[s.situazioneAttuale[m == 'A' ? 0 : 5]]);
			assertTrue(h.until(() -> !s.inMovimento, 60));
		}
		assertArrayEquals(s.soluzione2, s.situazioneAttuale);
		h.exitsTo(s.freccia, Scene95a.class, 95);
	}

	@Test
	void level95FeedsEachFigureWhileItsSignShows() throws Exception {
		GameHarness h = GameHarness.start();
		Scene95a s = (Scene95a) h.openLevel(95, Scene95a.class);
		// The drag starts on figure 0 and ends away from the mouth; 65 frames later the figure is
		// back at x -7 and unfed.
		h.drag(13, 183, 300, 650, 6); // dropped away from the mouth: it goes back
		h.frames(65);
		assertEquals(-1, s.statoOggetti[0]);
		assertEquals(-7f, s.oggetti[0].getX());
		// fed rises only when the current figure, attuale, is still unfed and a drag to the mouth
		// makes statoOggetti[a] equal a, until seven figures are fed.
		for (int fed = 0; fed < 7;) {
			int a = s.attuale;
			if (s.statoOggetti[a] == -1) {
				Image o = s.oggetti[a];
				// Each drag starts 20 in and 6 up from the figure's corner and ends at 160, 546.
				h.drag(o.getX() + 20, o.getY() + 6, 160, 546, 6);
				assertTrue(h.until(() -> s.statoOggetti[a] == a, 150));
				fed++;
			} else { // the game's own 3 s timer brought forward to its next sign
				s.timer.delay(-3000);
				s.timer.stop();
				s.timer.start();
				Thread.sleep(30);
				h.frames(2);
			}
		}
		h.exitsTo(s.freccia, Scene96a.class, 96);
	}

	@Test
	void level96TurnsEachPictureWithTheMatchingHand() throws Exception {
		GameHarness h = GameHarness.start();
		Scene96a s = (Scene96a) h.openLevel(96, Scene96a.class);
		h.tap(s.quadro[0]); // the hand in its first pose turns no picture
		assertEquals(0, s.statoQuadro[0]);
		int[] pose = { 6, 3, 5, 4, 2, 1 }, taps = { 1, 4, 0, 2, 5, 3 };
		// For picture i the hand is tapped until statoMano equals pose[i], then picture i gets
		// taps[i] taps.
		for (int i = 0; i < 6; i++) {
			while (s.statoMano != pose[i])
				h.tap(s.mano);
			for (int t = 0; t < taps[i]; t++)
				h.tap(s.quadro[i]);
		}
		h.exitsTo(s.freccia, Scene97a.class, 97);
	}

	@Test
	void level97RingsTheLampsInTheHintedOrder() throws Exception {
		GameHarness h = GameHarness.start();
		Scene97a s = (Scene97a) h.openLevel(97, Scene97a.class);
		h.tap(s.pulsante); // the hint flashes
		// Waits, bounded by 40, for numeri's alpha to pass 0.5.
		assertTrue(h.until(() -> s.numeri.getColor().a > 0.5f, 40));
		h.tap(s.lamp[1]); // wrong: the order starts on the left lamp
		assertEquals(0, s.sequenza);
		// Thirteen lamp taps, where 0 is the left lamp and 1 the right.
		for (int i : new int[] { 0, 0, 0, 1, 1, 0, 0, 0, 0, 1, 1, 1, 0 })
			h.tap(s.lamp[i]);
		h.exitsTo(s.freccia, Scene98a.class, 98);
	}

	@Test
	void level98TurnsEveryTileToItsOwnPicture() throws Exception {
		GameHarness h = GameHarness.start();
		Scene98a s = (Scene98a) h.openLevel(98, Scene98a.class);
		for (int i = 0; i < 9; i++)
			for (int t = (i - s.situazione[i] + 9) % 9; t > 0; t--) {
				// The arrow is checked before every tap, so it must stay shut until the last tile
				// is turned.
				assertNull(s.freccia.getStage());
				h.tap(s.oggetti[i]);
			}
		h.exitsTo(s.freccia, Scene99a.class, 99);
	}

	@Test
	void level99PlaysTheSignsWithThePoleAndTapsThemBack() throws Exception {
		GameHarness h = GameHarness.start();
		Scene99a s = (Scene99a) h.openLevel(99, Scene99a.class);
		h.tap(s.pulsante); // without the pole chosen in the bag nothing plays
		assertEquals(-1, s.indiceAnimazione);
		h.tap(s.asta); // into the bag
		h.frames(30);
		h.tap(s.asta); // chosen
		h.tap(s.pulsante);
		// Waits up to 2000 in real time for the signal to show.
		assertTrue(h.realTimeUntil(() -> s.segnale.isVisible(), 2000));
		h.tap(s.oggetti[7]);
		h.tap(s.oggetti[0]); // wrong: the count starts again
		assertEquals(0, s.contatoreSequenza);
		// Sixteen taps in the sign order, started afresh after the wrong 7, 0.
		for (int i : new int[] { 7, 1, 3, 4, 5, 6, 0, 2, 0, 7, 6, 1, 3, 2, 4, 5 })
			h.tap(s.oggetti[i]);
		h.exitsTo(s.freccia, Scene100a.class, 100);
	}

	@Test
	void level100SetsTheEightSwitchesAndEndsOnMoreComing() throws Exception {
		GameHarness h = GameHarness.start();
		Scene100a s = (Scene100a) h.openLevel(100, Scene100a.class);
		for (int i : new int[] { 0, 1, 5, 6, 7 }) // switch 1 is wrong
			h.tap(s.interruttori[i]);
		// 200 frames pass so the arrow check is made well after the taps.
		h.frames(200);
		assertNull(s.freccia.getStage());
		h.tap(s.interruttori[1]);
		assertTrue(h.until(() -> s.freccia.getStage() != null, 300));
		// Door 0 must be scaled to 0 on x, and 101 saved as the next level.
		assertEquals(0f, s.porta[0].getScaleX());
		assertEquals(101, h.savedNextLevel());
	}
}
