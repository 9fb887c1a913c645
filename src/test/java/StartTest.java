/*
 * Checks that start-up loads 28 images and shows the six title items without "Continue".
 */
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class StartTest {
	@Test
	public void loadsAllImagesAndShowsTheTitleMenu() throws Exception {
		GameScreen screen = Phone.start();
		assertEquals(28, screen.loadedCount);
		assertArrayEquals(new String[] {"Start", "Difficulty", "Sound", "Help", "About", "Quit"}, screen.menuItems);
	}
}
