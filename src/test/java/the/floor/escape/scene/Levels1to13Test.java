package the.floor.escape.scene;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import the.floor.escape.GameHarness;
import the.floor.escape.common.SaccaSingleton;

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

	/** Runs frames until the exit arrow is on the stage, taps it and checks the next level. */
	private static void exits(GameHarness h, com.badlogic.gdx.scenes.scene2d.Actor freccia, int n, Class<? extends GameScreen> next) {
		assertTrue(h.until(() -> freccia.getStage() != null, 400));
		h.frames(30);
		h.tap(freccia);
		assertTrue(h.leavesFor(next));
		assertEquals(n + 1, h.savedNextLevel());
	}

	@Test
	void level2TheSelectedButtonOpensTheLock() throws Exception {
		GameHarness h = GameHarness.start();
		Scene2a s = (Scene2a) h.openLevel(2, Scene2a.class);
		h.tap(s.pulsante);
		h.frames(40);
		assertEquals(1, SaccaSingleton.getInstance().getSelezionato(0));
		h.tap(s.lucchetto);
		h.frames(120);
		assertNull(s.freccia.getStage());
		h.tap(s.pulsante);
		assertEquals(2, SaccaSingleton.getInstance().getSelezionato(0));
		h.tap(s.lucchetto);
		exits(h, s.freccia, 2, Scene3a.class);
	}

	@Test
	void level3TheButtonBesideThePlantsOpensTheDoor() throws Exception {
		GameHarness h = GameHarness.start();
		Scene3a s = (Scene3a) h.openLevel(3, Scene3a.class);
		h.drag(s.plant[0].getX() + 50, 370, 200, 370, 5);
		assertEquals(150, s.plant[0].getX(), 1);
		h.tap(s.pulsante);
		exits(h, s.freccia, 3, Scene4a.class);
	}

	@Test
	void level4TheExtinguisherPutsOutTheFire() throws Exception {
		GameHarness h = GameHarness.start();
		Scene4a s = (Scene4a) h.openLevel(4, Scene4a.class);
		h.tap(s.estintore);
		h.frames(40);
		h.tap(240, 250);
		h.frames(60);
		assertNull(s.freccia.getStage());
		h.tap(s.estintore);
		h.tap(240, 250);
		exits(h, s.freccia, 4, Scene5a.class);
	}

	@Test
	void level5AShakeBreaksTheGlass() throws Exception {
		GameHarness h = GameHarness.start();
		Scene5a s = (Scene5a) h.openLevel(5, Scene5a.class);
		h.input.accelX = 1;
		Thread.sleep(150);
		h.frames(2);
		assertTrue(s.vetro1.isVisible());
		h.input.accelX = 60;
		Thread.sleep(150);
		h.frames(2);
		assertTrue(s.vetro2.isVisible());
		exits(h, s.freccia, 5, Scene6a.class);
	}

	@Test
	void level6TheHammerBreaksEveryBottle() throws Exception {
		GameHarness h = GameHarness.start();
		Scene6a s = (Scene6a) h.openLevel(6, Scene6a.class);
		h.tap(s.bottle[0]);
		assertTrue(s.bottle[0].getStage() != null);
		h.tap(s.martello);
		h.frames(40);
		h.tap(s.martello);
		for (int i = 0; i < s.bottle.length; i++) {
			h.tap(s.bottle[i]);
			assertNull(s.bottle[i].getStage());
		}
		exits(h, s.freccia, 6, Scene7a.class);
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
		exits(h, s.freccia, 7, Scene8a.class);
	}
}
