package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Files the server sends (-81) and data blocks it asks the client to keep (-94). Files live in
 * cache by name and are kept in the record store "files"; data blocks are kept by slot in the
 * record store "slots". Each record holds its key (writeUTF) followed by the bytes.
 */
public final class ResourceCache {
	private static final String FILES = "files";
	private static final String SLOTS = "slots";

	private static ResourceCache instance;

	/** File bytes by file name. */
	public static Hashtable cache = new Hashtable();
	/** Name of the file in use, set by load. */
	public static String defaultKey;

	public static ResourceCache getInstance() {
		if (instance == null) {
			instance = new ResourceCache();
		}
		return instance;
	}

	/** Keeps a file for later: in the cache and in the record store. */
	public void store(byte[] data, String name) {
		// Cached even when the record store write fails, so the file still loads until clears.
		cache.put(name, data);
		write(FILES, name, data);
	}

	/** Makes the named file the one in use, reading it from the record store when it is not cached. */
	public void load(String name) {
		// A cached file is used without touching the record store.
		if (cache.get(name) == null) {
			byte[] data = read(FILES, name);
			if (data == null) {
				// A file found nowhere leaves defaultKey unchanged.
				return;
			}
			cache.put(name, data);
		}
		defaultKey = name;
	}

	/** Keeps a data block under its slot number, replacing the block stored before. */
	public void save(byte slot, byte[] data) {
		// The key is the slot's decimal text; slot is signed, so keys run "-128" to "127".
		write(SLOTS, String.valueOf(slot), data);
	}

	private static void write(String storeName, String key, byte[] data) {
		RecordStore store = null;
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			// The data follows the key with no length; read takes the rest of the record.
			out.writeUTF(key);
			out.write(data);
			byte[] record = bytes.toByteArray();
			store = RecordStore.openRecordStore(storeName, true);
			int id = find(store, key);
			// Record ids start at 1, so 0 from find means no record with this key.
			if (id > 0) {
				store.setRecord(id, record, 0, record.length);
			} else {
				store.addRecord(record, 0, record.length);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(store);
		}
	}

	private static byte[] read(String storeName, String key) {
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(storeName, true);
			int id = find(store, key);
			if (id > 0) {
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(id)));
				in.readUTF();
				// The stream is over an in-memory array, so available() is exactly the bytes after
				// the key.
				byte[] data = new byte[in.available()];
				in.readFully(data);
				return data;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(store);
		}
		return null;
	}

	/** Returns the record id whose key matches, or 0. */
	private static int find(RecordStore store, String key) throws Exception {
		// Scans every record reading its key; the first match wins.
		RecordEnumeration records = store.enumerateRecords(null, null, false);
		try {
			while (records.hasNextElement()) {
				int id = records.nextRecordId();
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(id)));
				if (in.readUTF().equals(key)) {
					return id;
				}
			}
		} finally {
			// Destroyed even when a read throws.
			records.destroy();
		}
		return 0;
	}

	private static void close(RecordStore store) {
		if (store != null) {
			try {
				store.closeRecordStore();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void clears() {
		instance = null;
		// Only memory is reset; records in both stores remain.
		cache = new Hashtable();
		defaultKey = null;
	}
}
