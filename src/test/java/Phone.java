/*
 * Tests drive the game through these helpers. start launches the MIDlet, press and hold send key
 * events to the current display, and waitFor polls Main.screen.state. Reflection helpers read
 * GameScreen fields from the live Main.screen, and chase combines them into a small autoplayer.
 * The static held key is shared between hold calls, so chase ends with hold(0) to leave no key
 * down.
 */
import java.lang.reflect.Field;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Starts the real MIDlet in MicroEmulator's headless phone and presses its keys. */
class Phone {
	/**
	 * These values go unchanged to keyPressed and keyReleased, as the game's Canvas receives them.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
	/**
	 * Key that hold last pressed, or 0 when none is down.
	 */
	static int held;

	/**
	 * Lets chase take lambdas or method references that read fields reflectively and so may throw.
	 */
	interface Goal {
		boolean reached() throws Exception;
	}

	static GameScreen start() throws Exception {
		// Loading the MIDlet with the system class loader makes Main and GameScreen the same
		// classes the tests read statics from.
		Headless.main(new String[] {"--usesystemclassloader", "Main"});
		waitFor(3);
		return Main.screen;
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	static void press(int key) throws InterruptedException {
		display().keyPressed(key);
		// Holding 150 ms and pausing 70 ms gives the game loop time to see both the press and the
		// release, 220 ms per call.
		Thread.sleep(150);
		display().keyReleased(key);
		Thread.sleep(70);
	}

	/** Moves the title menu's highlight down to the item and chooses it. */
	static void choose(String item) throws InterruptedException {
		// The item must appear in menuItems, or this loop keeps pressing DOWN.
		while (!Main.screen.menuItems[Main.screen.menuIndex].equals(item)) {
			press(DOWN);
		}
		press(SELECT);
	}

	static void startStage() throws Exception {
		choose("Start");
		waitFor(5);
		waitFor(6);
	}

	static void waitFor(int state) throws InterruptedException {
		// Polls up to 500 times at 20 ms, about ten seconds, and tolerates Main.screen still being
		// null just after launch.
		for (int i = 0; i < 500 && (Main.screen == null || Main.screen.state != state); i++) {
			Thread.sleep(20);
		}
		assertEquals("state", state, Main.screen.state);
	}

	static void assertTimerRuns() throws InterruptedException {
		int timer = GameScreen.timer;
		Thread.sleep(300);
		assertTrue("play goes on", GameScreen.timer < timer);
	}

	/** Plays the stage until the goal is reached, walking under the falling items, or into the thrown objects. */
	static void chase(boolean items, Goal goal) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (!goal.reached()) {
			assertEquals("state", 6, Main.screen.state);
			assertTrue("reached in time", System.currentTimeMillis() < end);
			boolean[] active = (boolean[]) get(items ? "itemActive" : "projActive");
			boolean[] thrown = (boolean[]) get("itemThrown");
			int[] y = ints(items ? "sprY" : "projY");
			int next = -1;
			// Targets the object lowest on screen, the largest y, still above 180, among the four
			// slots; when chasing items it skips those already thrown.
			for (int i = 0; i < 4; i++) {
				if (active[i] && !(items && thrown[i]) && y[i] < 180 && (next < 0 || y[i] > y[next])) {
					next = i;
				}
			}
			int x = getInt("playerX");
			if (next >= 0 && items) {
				x = ints("sprX")[next] - 16;
			} else if (next >= 0) {
				int direction = ints("projDirection")[next];
				// Extrapolates where the projectile reaches y 174: start x 100, start y 0, dx 2,
				// dy 4 gives 100 + 2*174/4 - 16 = 171.
				x = ints("projStartX")[next] + ints("dxTable")[direction] * (174 - ints("projStartY")[next]) / ints("dyTable")[direction] - 16;
			}
			int player = getInt("playerX");
			// A 4-pixel dead zone stops the player jittering around the target; 0 releases the
			// held key.
			hold(player < x - 4 ? RIGHT : player > x + 4 ? LEFT : 0);
			Thread.sleep(20);
		}
		hold(0);
	}

	static void hold(int key) {
		// Changing only on a new key keeps one key held across polls instead of sending repeated
		// presses.
		if (key != held) {
			display().keyReleased(held);
			if (key != 0) {
				display().keyPressed(key);
			}
			held = key;
		}
	}

	static Object get(String name) throws Exception {
		Field field = GameScreen.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(Main.screen);
	}

	static int getInt(String name) throws Exception {
		// The field must be an int, which Field.get returns boxed as an Integer.
		return ((Integer) get(name)).intValue();
	}

	static int[] ints(String name) throws Exception {
		return (int[]) get(name);
	}
}
