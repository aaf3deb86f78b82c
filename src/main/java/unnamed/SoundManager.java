package unnamed;

import java.io.ByteArrayInputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * Sounds the server sends (-51) and plays (-50). A sound is stored under its index and played by
 * name, the name being the index's decimal text ("3" plays the sound loaded at index 3). The
 * format (MIDI, WAV, AMR, MP3) is taken from the data's first bytes. A player is closed when its
 * sound ends.
 */
public final class SoundManager implements PlayerListener {
	public static SoundManager instance = new SoundManager();

	/** Sound bytes by name. */
	private Hashtable sounds = new Hashtable();
	private Vector players = new Vector();

	public void load(byte[] data, byte index) {
		// Loading an index again replaces its sound.
		sounds.put(String.valueOf(index), data);
	}

	/** Plays the named sound at volume 0..100; unknown names and playback failures play nothing. */
	public void playSound(String name, byte volume) {
		byte[] data = (byte[]) sounds.get(name);
		if (data == null) {
			return;
		}
		Player player = null;
		try {
			player = Manager.createPlayer(new ByteArrayInputStream(data), contentType(data));
			player.realize();
			VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
			if (control != null) {
				// Negative volumes become 0; levels above 100 are passed on unchanged.
				control.setLevel(volume < 0 ? 0 : volume);
			}
			// Listed before start, so an end event arriving at once finds the player.
			players.addElement(player);
			player.addPlayerListener(this);
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
			// Closed only if still listed, so a player the listener already removed is not closed
			// twice.
			if (player != null && players.removeElement(player)) {
				close(player);
			}
		}
	}

	/** Stops and drops every player; the loaded sounds stay. */
	public void reset() {
		Vector playing = players;
		// Swapped before closing, so end events raised by close find nothing to remove.
		players = new Vector();
		for (int i = 0; i < playing.size(); i++) {
			close((Player) playing.elementAt(i));
		}
	}

	/** Closes a player whose sound has ended or failed (called on the host's media thread). */
	public void playerUpdate(Player player, String event, Object data) {
		if (END_OF_MEDIA.equals(event) || ERROR.equals(event)) {
			if (players.removeElement(player)) {
				close(player);
			}
		}
	}

	private static void close(Player player) {
		try {
			player.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static String contentType(byte[] data) {
		if (startsWith(data, "RIFF")) {
			return "audio/x-wav";
		}
		if (startsWith(data, "#!AMR")) {
			return "audio/amr";
		}
		// An MP3 without an ID3 tag starts with a frame sync: eleven set bits across the first two
		// bytes.
		if (startsWith(data, "ID3") || data.length > 1 && (data[0] & 0xff) == 0xff && (data[1] & 0xe0) == 0xe0) {
			return "audio/mpeg";
		}
		// Anything unrecognised, including empty data, is played as MIDI.
		return "audio/midi";
	}

	private static boolean startsWith(byte[] data, String prefix) {
		if (data.length < prefix.length()) {
			return false;
		}
		for (int i = 0; i < prefix.length(); i++) {
			if (data[i] != prefix.charAt(i)) {
				return false;
			}
		}
		return true;
	}

	public static void clears() {
		// Stops the old instance's players before replacing it; its loaded sounds go with it.
		instance.reset();
		instance = new SoundManager();
	}
}
