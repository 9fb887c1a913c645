/*
 * MIDlet entry point that creates one shared GameScreen on first start, shows it, and forwards
 * pauses and resumes to its notify hooks.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet {
	public static GameScreen screen;

	Display display = Display.getDisplay(this);

	protected void startApp() {
		// A later startApp after a pause reuses the existing screen instead of building a new one.
		if (Main.screen == null) {
			Main.screen = new GameScreen(this);
			display.setCurrent(Main.screen);
		} else {
			Main.screen.showNotify();
		}
	}

	protected void pauseApp() {
		Main.screen.hideNotify();
	}

	protected void destroyApp(boolean unconditional) {
	}

	public void exit() {
		this.destroyApp(false);
		this.notifyDestroyed();
	}
}
