/*
 * Checks that the title highlight wraps both ways, that SELECT opens the highlighted Difficulty
 * screen (state 4), and that the left soft key chooses the highlight too.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class TitleMenuTest {
	@Test
	public void highlightWrapsAndCentreOrLeftSoftKeyChooses() throws Exception {
		GameScreen screen = Phone.start();
		Phone.press(Phone.UP);
		// UP from index 0 wraps to the last of six items.
		assertEquals(5, screen.menuIndex);
		Phone.press(Phone.DOWN);
		assertEquals(0, screen.menuIndex);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.SELECT);
		Phone.waitFor(4);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitFor(3);
		Phone.press(Phone.SOFT_LEFT);
		Phone.waitFor(4);
	}
}
