/*
 * Chooses "Quit" on the title and waits up to two seconds (100 polls of 20 ms) for the emulator to
 * drop the MIDlet's context, which shows the MIDlet ended.
 */
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;

import org.junit.Test;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class QuitGameTest {
	@Test
	public void quitOnTheTitleEndsTheMidlet() throws Exception {
		MIDlet midlet = Phone.start().main;
		// A context before quitting shows the later null comes from the quit itself.
		assertNotNull(MIDletBridge.getMIDletContext(midlet));
		Phone.choose("Quit");
		for (int i = 0; i < 100 && MIDletBridge.getMIDletContext(midlet) != null; i++) {
			Thread.sleep(20);
		}
		assertNull(MIDletBridge.getMIDletContext(midlet));
	}
}
