import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class QuitStageTest {
	@Test
	public void quitGameAsksThenBackResumesAndQuitReturnsToTheTitle() throws Exception {
		Phone.start();
		Phone.startStage();
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitFor(12);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitFor(6);
		int timer = GameScreen.timer;
		Thread.sleep(300);
		assertTrue("play goes on", GameScreen.timer < timer);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitFor(12);
		Phone.press(Phone.SOFT_LEFT);
		Phone.waitFor(3);
	}
}
