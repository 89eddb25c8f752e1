import java.util.Vector;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

/**
 * Keeps the game's progress in a record store: "puzzlegame" holds the level to continue from and
 * "puzzlegame1" the best level reached. Record store errors are caught here, as the callers catch
 * nothing.
 */
public final class ProgressStore {
	/**
	 * Stays null until open succeeds. Each method then hits a NullPointerException, which its
	 * catch prints, and readAll returns an empty Vector.
	 */
	private RecordStore recordStore;

	/**
	 * Opens the named record store, creating it if it does not exist.
	 */
	public void open(String name) {
		try {
			this.recordStore = RecordStore.openRecordStore(name, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns every record of the open store as a String, in the order they were added.
	 */
	public Vector readAll() {
		Vector records = new Vector();
		try {
			// Record ids start at 1, and getNextRecordID is the id the next added record will get,
			// so this range covers every record ever added.
			for (int id = 1; id < this.recordStore.getNextRecordID(); id++) {
				try {
					records.addElement(new String(this.recordStore.getRecord(id)));
				} catch (InvalidRecordIDException e) {
					// A deleted record leaves a gap in the ids.
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return records;
	}

	public void write(String value) {
		try {
			// The default encoding is used here and by readAll's String constructor, so values
			// written here read back unchanged.
			byte[] data = value.getBytes();
			this.recordStore.addRecord(data, 0, data.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void close() {
		try {
			this.recordStore.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void delete(String name) {
		try {
			RecordStore.deleteRecordStore(name);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
