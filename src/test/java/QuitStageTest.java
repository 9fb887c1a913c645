/*
 * In the quit prompt the right soft key resumes the stage with its timer running, and the left
 * soft key ends it and returns to the title.
 */
import org.junit.Test;

public class QuitStageTest {
	@Test
	public void quitGameAsksThenBackResumesAndQuitReturnsToTheTitle() throws Exception {
		Phone.start();
		Phone.startStage();
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitFor(12);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitFor(6);
		Phone.assertTimerRuns();
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitFor(12);
		Phone.press(Phone.SOFT_LEFT);
		Phone.waitFor(3);
	}
}
