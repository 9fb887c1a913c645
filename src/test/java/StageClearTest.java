/*
 * Catching the first stage's quota of 4 moves to state 7, then to stage 2 with a quota of 5 and
 * the timer back at 600.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class StageClearTest {
	@Test
	public void catchingTheQuotaClearsTheStageAndStartsTheNext() throws Exception {
		Phone.start();
		Phone.startStage();
		assertEquals(4, Phone.getInt("maxCatch"));
		Phone.chase(true, () -> Main.screen.state == 7);
		Phone.waitFor(5);
		assertEquals(2, Phone.getInt("round"));
		assertEquals(5, Phone.getInt("maxCatch"));
		assertEquals(600, GameScreen.timer);
		Phone.waitFor(6);
	}
}
