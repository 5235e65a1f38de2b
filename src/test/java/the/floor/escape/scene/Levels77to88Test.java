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
		for (int i = 0; i < 8; i++)
			for (int k = 0; k < code[i] - (i == 7 ? 1 : 0); k++)
				h.tap(s.numero[i]);
		assertNull(s.freccia.getStage()); // the last digit one short: still shut
		h.tap(s.numero[7]);
		h.frames(120);
		h.tap(s.freccia);
		assertTrue(h.leavesFor(Scene78a.class));
		assertEquals(78, h.savedNextLevel());
	}
}
