/*
 * Checks that in the difficulty screen UP picks 2 and DOWN picks 0. The left soft key keeps the
 * choice, and the right soft key restores the last kept value.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class DifficultyTest {
	@Test
	public void leftSoftKeyKeepsTheChoiceAndBackRestoresIt() throws Exception {
		Phone.start();
		Phone.choose("Difficulty");
		Phone.waitFor(4);
		Phone.press(Phone.UP);
		assertEquals("Hard", 2, Phone.getInt("difficulty"));
		Phone.press(Phone.SOFT_LEFT);
		Phone.waitFor(3);

		// SELECT reopens the difficulty screen because the title highlight is still on
		// "Difficulty".
		Phone.press(Phone.SELECT);
		Phone.waitFor(4);
		Phone.press(Phone.DOWN);
		assertEquals("Easy", 0, Phone.getInt("difficulty"));
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitFor(3);
		assertEquals("Hard", 2, Phone.getInt("difficulty"));
	}
}
