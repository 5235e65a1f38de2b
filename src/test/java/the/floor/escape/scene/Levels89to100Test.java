package the.floor.escape.scene;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;

import the.floor.escape.GameHarness;

class Levels89to100Test {

	/** Runs frames in real time (for the levels' Timer tasks) until the condition holds. */
	static boolean realTimeUntil(GameHarness h, BooleanSupplier condition, long maxMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + maxMillis;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			h.frame();
		}
		return condition.getAsBoolean();
	}

	static int indexOf(int[] values, int value) {
		for (int i = 0; i < values.length; i++)
			if (values[i] == value)
				return i;
		throw new AssertionError(value);
	}

	/** Taps the arrow once the door is open and checks the game moves on to the next level. */
	static void leave(GameHarness h, Object scene, Class<? extends GameScreen> next, int n) {
		com.badlogic.gdx.scenes.scene2d.ui.Image freccia = GameHarness.field(scene, "freccia");
		assertTrue(h.until(() -> freccia.getStage() != null, 400));
		h.frames(10);
		h.tap(freccia);
		assertTrue(h.leavesFor(next));
		assertEquals(n, h.savedNextLevel());
	}

	@Test
	void level89SlidesThePanelAndSetsTheSwitches() throws Exception {
		GameHarness h = GameHarness.start();
		Scene89a s = (Scene89a) h.openLevel(89, Scene89a.class);
		h.drag(233, 466, 361, 466, 8); // the panel to the right: the left column shows
		h.tap(s.interruttori[0]); // a wrong switch
		assertTrue(s.portaSup.isVisible());
		h.tap(s.interruttori[0]);
		h.tap(s.interruttori[4]);
		h.drag(361, 466, 122, 466, 8); // the panel to the left: the right column shows
		h.tap(s.interruttori[1]);
		h.tap(s.interruttori[5]);
		assertFalse(s.portaSup.isVisible());
		leave(h, s, Scene90a.class, 90);
	}

	@Test
	void level90LightsAllFiveLampsWithinOneFlash() throws Exception {
		GameHarness h = GameHarness.start();
		Scene90a s = (Scene90a) h.openLevel(90, Scene90a.class);
		for (int i = 0; i < 4; i++)
			h.tap(s.campane[i]);
		h.frames(40); // too slow: the first flashes are over
		h.tap(s.campane[4]);
		assertFalse(s.fine);
		for (int i = 0; i < 5; i++)
			h.tap(s.campane[i]);
		assertTrue(s.fine);
		leave(h, s, Scene91a.class, 91);
	}

	@Test
	void level91RepeatsTheShownSymbolsInOrder() throws Exception {
		GameHarness h = GameHarness.start();
		Scene91a s = (Scene91a) h.openLevel(91, Scene91a.class);
		h.tap(s.pulsante);
		assertTrue(realTimeUntil(h, () -> s.simboli[0].isVisible(), 6000));
		h.tap(s.simboli[indexOf(s.posizioni, s.soluzione[1])]); // the second symbol first: wrong
		assertEquals(0, s.sequenza);
		for (int k = 0; k < 6; k++)
			h.tap(s.simboli[indexOf(s.posizioni, s.soluzione[k])]);
		assertTrue(s.finito);
		leave(h, s, Scene92a.class, 92);
	}

	@Test
	void level92EntersTheCodeOnTheKeypad() throws Exception {
		GameHarness h = GameHarness.start();
		Scene92a s = (Scene92a) h.openLevel(92, Scene92a.class);
		h.tap(s.numeri[8]);
		h.tap(s.numeri[2]); // wrong: the count starts again
		assertEquals(0, s.sequenza);
		for (int n : new int[] { 8, 1, 3, 2, 1 })
			h.tap(s.numeri[n]);
		leave(h, s, Scene93a.class, 93);
	}

	@Test
	void level93SpellsEscapeOnTheTiles() throws Exception {
		GameHarness h = GameHarness.start();
		Scene93a s = (Scene93a) h.openLevel(93, Scene93a.class);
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
		leave(h, s, Scene94a.class, 94);
	}
}
