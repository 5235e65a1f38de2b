/*
 * Plays levels 1 to 13 the same way: a fresh GameHarness per test, open the level, drive the
 * input, then check scene fields. Every level except the first ends with exitsTo on freccia naming
 * the next scene and level. Items that are picked up go into the bag kept by SaccaSingleton, and
 * the tests read its selection state with getSelezionato(0). Levels 5 and 8 run on real time, so
 * those tests sleep between frames; the other levels are paced with frames. Small helpers cover
 * the repeated polling and dragging for levels 8, 10 and 12.
 */
package the.floor.escape.scene;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.badlogic.gdx.scenes.scene2d.ui.Image;

import the.floor.escape.GameHarness;
import the.floor.escape.common.SaccaSingleton;

class Levels1to13Test {

	@Test
	void level1TheButtonOpensTheDoor() throws Exception {
		GameHarness h = GameHarness.start();
		Scene1a s = (Scene1a) h.openLevel(1, Scene1a.class);
		h.tap(s.pulsante);
		h.frames(60);
		// Level 1 checks the exit by hand: tapping freccia must leave for Scene2a and save 2 as
		// the next level.
		h.tap(s.freccia);
		assertTrue(h.leavesFor(Scene2a.class));
		assertEquals(2, h.savedNextLevel());
	}

	@Test
	void level2TheSelectedButtonOpensTheLock() throws Exception {
		GameHarness h = GameHarness.start();
		Scene2a s = (Scene2a) h.openLevel(2, Scene2a.class);
		h.tap(s.pulsante);
		h.frames(40);
		// A single tap puts the button in the bag with a selection state of 1, and the lock must
		// ignore that state.
		assertEquals(1, SaccaSingleton.getInstance().getSelezionato(0));
		h.tap(s.lucchetto);
		h.frames(120);
		assertNull(s.freccia.getStage());
		h.tap(s.pulsante);
		// Tapping the bagged button again raises the state to 2, and the next tap on the lock then
		// opens it.
		assertEquals(2, SaccaSingleton.getInstance().getSelezionato(0));
		h.tap(s.lucchetto);
		h.exitsTo(s.freccia, Scene3a.class, 3);
	}

	@Test
	void level3TheButtonBesideThePlantsOpensTheDoor() throws Exception {
		GameHarness h = GameHarness.start();
		Scene3a s = (Scene3a) h.openLevel(3, Scene3a.class);
		// The drag grabs plant 0 at 50 units right of its x and drops it at x 200 in five steps.
		// The plant's x should therefore end at 200 - 50 = 150, within 1.
		h.drag(s.plant[0].getX() + 50, 370, 200, 370, 5);
		assertEquals(150, s.plant[0].getX(), 1);
		h.tap(s.pulsante);
		h.exitsTo(s.freccia, Scene4a.class, 4);
	}

	@Test
	void level4TheExtinguisherPutsOutTheFire() throws Exception {
		GameHarness h = GameHarness.start();
		Scene4a s = (Scene4a) h.openLevel(4, Scene4a.class);
		h.tap(s.estintore);
		h.frames(40);
		// A tap at (240, 250) with the extinguisher only in the bag must leave the arrow hidden
		// after 60 frames.
		h.tap(240, 250);
		h.frames(60);
		assertNull(s.freccia.getStage());
		// Tapping the bagged extinguisher selects it, and the same point then puts the fire out.
		h.tap(s.estintore);
		h.tap(240, 250);
		h.exitsTo(s.freccia, Scene5a.class, 5);
	}

	@Test
	void level5AShakeBreaksTheGlass() throws Exception {
		GameHarness h = GameHarness.start();
		Scene5a s = (Scene5a) h.openLevel(5, Scene5a.class);
		// A small X acceleration held for 150 ms of real time must show vetro1. A value of 60 held
		// for 110 ms must then show vetro2.
		h.input.accelX = 1;
		Thread.sleep(150);
		h.frames(2);
		assertTrue(s.vetro1.isVisible());
		h.input.accelX = 60;
		Thread.sleep(110);
		h.frames(2);
		assertTrue(s.vetro2.isVisible());
		h.exitsTo(s.freccia, Scene6a.class, 6);
	}

	@Test
	void level6TheHammerBreaksEveryBottle() throws Exception {
		GameHarness h = GameHarness.start();
		Scene6a s = (Scene6a) h.openLevel(6, Scene6a.class);
		h.tap(s.bottle[0]);
		// Without the hammer, a tap leaves bottle 0 on the stage.
		assertTrue(s.bottle[0].getStage() != null);
		h.tap(s.martello);
		h.frames(40);
		// Forty frames let the hammer reach the bag, and this second tap selects it.
		h.tap(s.martello);
		for (int i = 0; i < s.bottle.length; i++) {
			h.tap(s.bottle[i]);
			assertNull(s.bottle[i].getStage());
		}
		h.exitsTo(s.freccia, Scene7a.class, 7);
	}

	@Test
	void level7ThePhoneOpensTheDoor() throws Exception {
		GameHarness h = GameHarness.start();
		Scene7a s = (Scene7a) h.openLevel(7, Scene7a.class);
		h.tap(s.phone);
		h.frames(40);
		h.tap(s.pulsante);
		h.frames(60);
		assertNull(s.freccia.getStage());
		h.tap(s.phone);
		h.tap(s.pulsante);
		h.exitsTo(s.freccia, Scene8a.class, 8);
	}

	/** Runs frames, with real time passing for the level's Timer, until the mosquito's touch is as wanted. */
	private static void waitMosquito(GameHarness h, Scene8a s, boolean touchable) throws InterruptedException {
		// Polls at most 1000 frames, 10 ms apart, which is about ten seconds of real time. The
		// assert after the loop makes a timer that never fires fail the test.
		for (int i = 0; i < 1000 && s.zanza.isTouchable() != touchable; i++) {
			Thread.sleep(10);
			h.frame();
		}
		assertEquals(touchable, s.zanza.isTouchable());
	}

	@Test
	void level8TheRacketSwatsTheMosquitoThreeTimes() throws Exception {
		GameHarness h = GameHarness.start();
		Scene8a s = (Scene8a) h.openLevel(8, Scene8a.class);
		waitMosquito(h, s, true);
		h.tap(s.zanza);
		// Tapping the mosquito without the racket leaves contatore at 0.
		assertEquals(0, s.contatore);
		// Waits for this appearance to end before picking up the racket.
		waitMosquito(h, s, false);
		h.tap(s.racchetta);
		h.frames(40);
		h.tap(s.racchetta);
		// Each later appearance that is tapped with the racket raises contatore by one, up to 3.
		for (int hit = 1; hit <= 3; hit++) {
			waitMosquito(h, s, true);
			h.tap(s.zanza);
			assertEquals(hit, s.contatore);
		}
		h.exitsTo(s.freccia, Scene9a.class, 9);
	}

	@Test
	void level9TheLensUnderTheRugGoesOnTheMark() throws Exception {
		GameHarness h = GameHarness.start();
		Scene9a s = (Scene9a) h.openLevel(9, Scene9a.class);
		h.drag(39, 216, 319, 439, 10);
		// While the rug still covers the lens, the drag must leave the lens's x at 9.
		assertEquals(9, s.lente.getX(), 0.1f);
		h.tap(s.tappeto);
		h.frames(15);
		// With the rug tapped away, the same drag must move the lens onto the mark and set
		// trovato.
		h.drag(39, 216, 319, 439, 10);
		assertTrue(s.trovato);
		h.exitsTo(s.freccia, Scene10a.class, 10);
	}

	private static void dropLetters(GameHarness h, Scene10a s, int[] boxes) {
		// Grabs letter i at 20, 25 inside its corner and drops it at the same offset inside box
		// boxes[i]. Forty frames follow the last drop.
		for (int i = 0; i < s.lettera.length; i++) {
			Image l = s.lettera[i], c = s.cassetta[boxes[i]];
			h.drag(l.getX() + 20, l.getY() + 25, c.getX() + 20, c.getY() + 25, 5);
		}
		h.frames(40);
	}

	@Test
	void level10EachLetterGoesInItsBox() throws Exception {
		GameHarness h = GameHarness.start();
		Scene10a s = (Scene10a) h.openLevel(10, Scene10a.class);
		// The array is cloned, so the wrong layout leaves soluzione unchanged for the second pass.
		int[] wrong = s.soluzione.clone();
		wrong[0] = 1;
		dropLetters(h, s, wrong);
		// Only letter 0 is misplaced. Its stato must be -1, the letter must stay visible and no
		// arrow may appear.
		assertEquals(-1, s.stato[0]);
		assertTrue(s.lettera[0].isVisible());
		assertNull(s.freccia.getStage());
		dropLetters(h, s, s.soluzione);
		h.exitsTo(s.freccia, Scene11a.class, 11);
	}

	@Test
	void level11TurnsEveryPieceUpright() throws Exception {
		GameHarness h = GameHarness.start();
		Scene11a s = (Scene11a) h.openLevel(11, Scene11a.class);
		for (int i = 0; i < s.oggetti.length; i++)
			for (int k = s.posizione[i] % 4; k < (i == 0 ? 5 : 4); k++)
				h.tap(s.oggetti[i]);
		h.frames(60);
		assertTrue(s.oggetti[0].getStage() != null);
		// Three more taps on piece 0 make four extra taps, a full turn back to upright.
		h.tap(s.oggetti[0], 3);
		h.tap(s.oggetti[1], 4); // the last two pieces turn together
		assertTrue(h.until(() -> s.freccia.getStage() != null, 600));
		h.frames(60);
		// After 60 more frames freccia must carry exactly one listener. The solve was handled
		// once, even though two pieces turned together.
		assertEquals(1, s.freccia.getListeners().size, "the door opened once");
		h.exitsTo(s.freccia, Scene12a.class, 12);
	}

	private static void drop(GameHarness h, Scene12a s, int oggetto, int posto) {
		// Grabs object oggetto at 35, 40 inside its corner and drops it at the same offset inside
		// place posto.
		Image o = s.oggetti[oggetto];
		h.drag(o.getX() + 35, o.getY() + 40, s.xFinale[posto] + 35, s.yFinale[posto] + 40, 5);
	}

	@Test
	void level12PutsTheFourObjectsInTheirPlaces() throws Exception {
		GameHarness h = GameHarness.start();
		Scene12a s = (Scene12a) h.openLevel(12, Scene12a.class);
		drop(h, s, 0, 0);
		// One drop alone must leave statoOggetti[0] at 0 and the arrow hidden.
		assertEquals(0, s.statoOggetti[0]);
		h.frames(60);
		assertNull(s.freccia.getStage());
		for (int i = 0; i < s.oggetti.length; i++)
			drop(h, s, i, s.soluzione[i]);
		h.exitsTo(s.freccia, Scene13a.class, 13);
	}

	@Test
	void level13SetsTheDigitsToFiveAndSix() throws Exception {
		GameHarness h = GameHarness.start();
		Scene13a s = (Scene13a) h.openLevel(13, Scene13a.class);
		// Each of the two digits gets five taps, alternating between them.
		for (int k = 0; k < 5; k++) {
			h.tap(s.numero[0]);
			h.tap(s.numero[1]);
		}
		h.frames(120);
		assertNull(s.freccia.getStage());
		h.tap(s.numero[1]);
		// A sixth tap on digit 1 must set situazione[1] to 6, which opens the door.
		assertEquals(6, s.situazione[1]);
		h.exitsTo(s.freccia, Scene14a.class, 14);
	}
}
