/*
 * Plays a MIDI track bundled with the application through the MIDP media API, keeping at most one
 * Player open. playBackground marks the sound as on and starts looped playback, pause and resume
 * stop and restart that same player, and stopAndRelease closes it.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public class SoundPlayer implements PlayerListener {
	private Player player = null;
	public final int offState = 0;
	public final int onState = 1;
	public int state = this.offState;
	public int played = 0;
	private Display display;
	private static InputStream stream;
	private static final String resourcePath = "/bg1.mid";

	public SoundPlayer(Display display) {
		this.display = display;
	}

	public void reset() {
	}

	public void playerUpdate(Player player, String event, Object eventData) {
	}

	private void playResource(String path, int loops) {
		// Closing any earlier player first keeps only one Player open.
		this.stopAndRelease();
		try {
			Thread.sleep(200L);
			stream = display.getClass().getResourceAsStream(path);
			player = Manager.createPlayer(stream, "audio/midi");
			player.addPlayerListener(this);
			player.setLoopCount(loops);
			player.start();
		} catch (Exception e) {
			System.out.println("sound " + e);
		}
	}

	public void stopAndRelease() {
		try {
			if (player != null) {
				player.removePlayerListener(this);
				player.close();
				// With the field cleared, pause, resume and further releases do nothing until a
				// new player is built.
				player = null;
			}
		} catch (Exception exception) {
		}
	}

	public void playBackground() {
		this.played = 1;
		this.state = this.onState;
		// A loop count of 255 repeats the track that many times rather than endlessly.
		this.playResource(resourcePath, 255);
	}

	public void pause() {
		try {
			if (player != null) {
				player.stop();
			}
		} catch (Exception exception) {
		}
	}

	public void resume() {
		try {
			if (player != null) {
				player.start();
			}
		} catch (Exception exception) {
		}
	}
}
