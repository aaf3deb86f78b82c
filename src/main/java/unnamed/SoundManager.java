package unnamed;

import java.io.ByteArrayInputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Sounds the server sends (-51) and plays (-50). A sound is stored under its index and played by
 * name, the name being the index's decimal text ("3" plays the sound loaded at index 3). The
 * format (MIDI, WAV, AMR, MP3) is taken from the data's first bytes.
 */
public final class SoundManager {
	public static SoundManager instance = new SoundManager();

	/** Sound bytes by name. */
	private Hashtable sounds = new Hashtable();
	private Vector players = new Vector();

	public void load(byte[] data, byte index) {
		sounds.put(String.valueOf(index), data);
	}

	/** Plays the named sound at volume 0..100; unknown names and playback failures play nothing. */
	public void playSound(String name, byte volume) {
		byte[] data = (byte[]) sounds.get(name);
		if (data == null) {
			return;
		}
		dropFinished();
		try {
			Player player = Manager.createPlayer(new ByteArrayInputStream(data), contentType(data));
			player.realize();
			VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
			if (control != null) {
				control.setLevel(volume < 0 ? 0 : volume);
			}
			player.start();
			players.addElement(player);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Stops and drops every player; the loaded sounds stay. */
	public void reset() {
		for (int i = 0; i < players.size(); i++) {
			close((Player) players.elementAt(i));
		}
		players.removeAllElements();
	}

	private void dropFinished() {
		for (int i = players.size() - 1; i >= 0; i--) {
			Player player = (Player) players.elementAt(i);
			if (player.getState() != Player.STARTED) {
				close(player);
				players.removeElementAt(i);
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
		if (startsWith(data, "ID3") || data.length > 1 && (data[0] & 0xff) == 0xff && (data[1] & 0xe0) == 0xe0) {
			return "audio/mpeg";
		}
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
		instance.reset();
		instance = new SoundManager();
	}
}
