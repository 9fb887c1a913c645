import org.microemu.MIDletBridge;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PauseTest {
	@Test
	public void leftSoftKeyOrAnInterruptionPausesAndAnyKeyResumes() throws Exception {
		Phone.start();
		Phone.startStage();
		Phone.press(Phone.SOFT_LEFT);
		assertStopped();
		Phone.press(Phone.SELECT);
		assertRunning();

		MIDletBridge.getMIDletAccess().pauseApp();
		MIDletBridge.getMIDletAccess().startApp();
		assertStopped();
		Phone.press(Phone.UP);
		assertRunning();
	}

	private static void assertStopped() throws Exception {
		int timer = GameScreen.timer;
		Thread.sleep(300);
		assertEquals(6, Main.screen.state);
		assertEquals(timer, GameScreen.timer);
	}

	private static void assertRunning() throws Exception {
		int timer = GameScreen.timer;
		Thread.sleep(300);
		assertTrue(GameScreen.timer < timer);
	}
}
