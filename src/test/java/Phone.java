import java.lang.reflect.Field;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertEquals;

/** Starts the real MIDlet in MicroEmulator's headless phone and presses its keys. */
class Phone {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	static GameScreen start() throws Exception {
		Headless.main(new String[] {"--usesystemclassloader", "Main"});
		waitFor(3);
		return Main.screen;
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	static void press(int key) throws InterruptedException {
		display().keyPressed(key);
		Thread.sleep(150);
		display().keyReleased(key);
		Thread.sleep(70);
	}

	static void waitFor(int state) throws InterruptedException {
		for (int i = 0; i < 500 && (Main.screen == null || Main.screen.state != state); i++) {
			Thread.sleep(20);
		}
		assertEquals("state", state, Main.screen.state);
	}

	static Object get(String name) throws Exception {
		Field field = GameScreen.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(Main.screen);
	}

	static int getInt(String name) throws Exception {
		return ((Integer) get(name)).intValue();
	}
}
