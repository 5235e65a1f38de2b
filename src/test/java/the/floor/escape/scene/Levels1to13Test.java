package the.floor.escape.scene;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import the.floor.escape.GameHarness;

class Levels1to13Test {

	@Test
	void level1TheButtonOpensTheDoor() throws Exception {
		GameHarness h = GameHarness.start();
		Scene1a s = (Scene1a) h.openLevel(1, Scene1a.class);
		h.tap(s.pulsante);
		h.frames(60);
		h.tap(s.freccia);
		assertTrue(h.leavesFor(Scene2a.class));
		assertEquals(2, h.savedNextLevel());
	}
}
