/*
 * Checks two ways of pausing a running stage, the left soft key and a MIDlet pauseApp/startApp
 * cycle. Both leave state 6 with the timer frozen, and any key, here SELECT or UP, resumes play.
 */
import org.microemu.MIDletBridge;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class PauseTest {
	@Test
	public void leftSoftKeyOrAnInterruptionPausesAndAnyKeyResumes() throws Exception {
		Phone.start();
		Phone.startStage();
		Phone.press(Phone.SOFT_LEFT);
		assertStopped();
		Phone.press(Phone.SELECT);
		Phone.assertTimerRuns();

		// Calling pauseApp then startApp through the emulator acts like an interruption by the
		// phone.
		MIDletBridge.getMIDletAccess().pauseApp();
		MIDletBridge.getMIDletAccess().startApp();
		assertStopped();
		Phone.press(Phone.UP);
		Phone.assertTimerRuns();
	}

	private static void assertStopped() throws Exception {
		int timer = GameScreen.timer;
		// Over 300 ms a running timer would have dropped, so an unchanged value means the game is
		// paused.
		Thread.sleep(300);
		assertEquals(6, Main.screen.state);
		assertEquals(timer, GameScreen.timer);
	}
}
