/*
 * Checks that quitting a running stage puts "Continue" at the top of the title menu. Choosing it
 * resumes the stage without resetting the timer, and the entry is offered again after a second
 * quit. Once the timer is forced to run out and the game passes through state 8, the menu drops
 * back to its six plain items.
 */
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ContinueTest {
	static final String[] WITH_CONTINUE = {"Continue", "Start", "Difficulty", "Sound", "Help", "About", "Quit"};

	@Test
	public void quittingAStageOffersContinueOnceUntilGameOver() throws Exception {
		GameScreen screen = Phone.start();
		Phone.startStage();
		quitStage();
		int timer = GameScreen.timer;
		assertArrayEquals(WITH_CONTINUE, screen.menuItems);

		Phone.press(Phone.SELECT);
		Phone.waitFor(6);
		// The timer counts down and a new stage starts at 600, so a value no higher than before
		// the quit shows the stage was resumed rather than restarted.
		assertTrue(GameScreen.timer <= timer && GameScreen.timer < 600);
		quitStage();
		assertArrayEquals(WITH_CONTINUE, screen.menuItems);

		Phone.press(Phone.SELECT);
		Phone.waitFor(6);
		// Forcing the timer to 1 makes it expire within a tick or two.
		GameScreen.timer = 1;
		Phone.waitFor(8);
		Phone.waitFor(3);
		assertEquals("Start", screen.menuItems[0]);
		assertEquals(6, screen.menuItems.length);
	}

	/**
	 * Right soft key opens the quit prompt (state 12); left soft key confirms and returns to the
	 * title (state 3).
	 */
	private static void quitStage() throws Exception {
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitFor(12);
		Phone.press(Phone.SOFT_LEFT);
		Phone.waitFor(3);
	}
}
