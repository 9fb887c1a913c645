/*
 * Checks that sound starts off and plays nothing, and that setting it On with the left soft key
 * stores 1. Reopening and pressing DOWN then the right soft key keeps On. The next stage starts
 * the music once.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class SoundTest {
	@Test
	public void soundSettingIsStoredAndStartsTheMusic() throws Exception {
		GameScreen screen = Phone.start();
		Phone.startStage();
		assertEquals("silent", 0, screen.sound.played);
		Phone.press(Phone.SOFT_RIGHT);
		// Without waiting for state 12, the prompt is opened and confirmed within two presses.
		Phone.press(Phone.SOFT_LEFT);
		Phone.waitFor(3);

		Phone.choose("Sound");
		Phone.waitFor(9);
		Phone.press(Phone.UP);
		Phone.press(Phone.SOFT_LEFT);
		Phone.waitFor(3);
		assertEquals(1, GameScreen.loadSound());

		// SELECT reopens the sound screen because the highlight is still on "Sound".
		Phone.press(Phone.SELECT);
		Phone.waitFor(9);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitFor(3);
		assertEquals("Back keeps On", 1, GameScreen.soundOn);
		assertEquals(1, GameScreen.loadSound());

		Phone.choose("Start");
		Phone.waitFor(5);
		assertEquals(screen.sound.onState, screen.sound.state);
		assertEquals(1, screen.sound.played);
	}
}
