/*
 * Opens Help and About from the title and compares the top-left pixel of helpImage with each
 * screen's expected colour. It checks that image slot 27 is emptied while either picture is shown
 * and reloaded after the right soft key returns to the title.
 */
import javax.microedition.lcdui.Image;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class HelpAboutTest {
	@Test
	public void helpAndAboutShowTheirPicturesAndBackReturnsToTheTitle() throws Exception {
		GameScreen screen = Phone.start();
		// In the six-item menu, three steps down from index 0 reach "Help" and one more reaches
		// "About".
		for (int i = 0; i < 3; i++) {
			Phone.press(Phone.DOWN);
		}
		assertPicture(screen, 0x3C5AA0);
		Phone.press(Phone.DOWN);
		assertPicture(screen, 0x6E3C8C);
	}

	private static void assertPicture(GameScreen screen, int colour) throws Exception {
		Phone.press(Phone.SELECT);
		Phone.waitFor(13);
		int[] pixel = new int[1];
		screen.helpImage.getRGB(pixel, 0, 1, 0, 0, 1, 1);
		// The mask drops the alpha byte so only the RGB value is compared.
		assertEquals(colour, pixel[0] & 0xFFFFFF);
		assertNull(((Image[]) Phone.get("images"))[27]);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitFor(3);
		assertNotNull(((Image[]) Phone.get("images"))[27]);
	}
}
