/*
 * Forces the timer to expire and checks that the game-over state 8 returns to the title by itself
 * after more than two seconds. A key pressed in the first 700 ms is ignored, and a later one skips
 * straight to the title.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class GameOverTest {
	@Test
	public void timeRunningOutEndsTheGameAndAKeySkipsTheWait() throws Exception {
		Phone.start();
		Phone.startStage();
		GameScreen.timer = 1;
		Phone.waitFor(8);
		long over = System.currentTimeMillis();
		Phone.waitFor(3);
		assertTrue("a moment", System.currentTimeMillis() - over > 2000);

		Phone.startStage();
		GameScreen.timer = 1;
		Phone.waitFor(8);
		Phone.press(Phone.SELECT);
		Thread.sleep(700);
		assertEquals("first moments", 8, Main.screen.state);
		Phone.press(Phone.SELECT);
		// press already waits 220 ms, so reaching state 3 this quickly means the wait was skipped.
		assertEquals("skipped", 3, Main.screen.state);
	}
}
