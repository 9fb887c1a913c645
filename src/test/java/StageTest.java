import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StageTest {
	@Test
	public void playerWalksInThenMovesBetweenTheEdgesWhileTheTimerRuns() throws Exception {
		Phone.start();
		Phone.choose("Start");
		Phone.waitFor(5);
		assertEquals(1, Phone.getInt("round"));
		Phone.waitFor(6);
		assertEquals(120, Phone.getInt("playerX"));
		int timer = GameScreen.timer;

		// The player stops at the edges 0 and 176. Keys 52 and 54 are the keypad 4 and 6 keys.
		walk(Phone.RIGHT, 176);
		walk(Phone.LEFT, 172);
		walk(52, 0);
		walk(54, 4);
		assertTrue(GameScreen.timer < timer);
	}

	/** Holds the key until the player stands at x, and on a while, to see him stop there. */
	private static void walk(int key, int x) throws Exception {
		Phone.display().keyPressed(key);
		for (int i = 0; i < 600 && Phone.getInt("playerX") != x; i++) {
			Thread.sleep(10);
		}
		// At an edge the key is held 300 ms longer to show the player stays put, since x % 176 is
		// 0 only at 0 and 176.
		Thread.sleep(x % 176 == 0 ? 300 : 0);
		Phone.display().keyReleased(key);
		assertEquals(x, Phone.getInt("playerX"));
	}
}
