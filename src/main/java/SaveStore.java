import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * One record in the record store. MIDP refuses an empty store name, and the settings' callers pass
 * one, so that store is kept under the name NAME; the saved games give their slot's name.
 */
final class SaveStore {
	static final String NAME = "save";
	RecordStore store;

	private static String storeName(String name) {
		return name.length() == 0 ? NAME : name;
	}

	static boolean exists(String name) {
		String[] names = RecordStore.listRecordStores();
		for (int i = 0; names != null && i < names.length; i++) {
			if (names[i].equals(storeName(name))) {
				return true;
			}
		}
		return false;
	}

	static void delete(String name) {
		try {
			RecordStore.deleteRecordStore(storeName(name));
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}

	/** mode 1 opens to read, 0 to write (creating the store). */
	final void open(String name, int mode) {
		try {
			this.store = RecordStore.openRecordStore(storeName(name), mode == 0);
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}

	/** Replaces the record with len bytes of data from off. */
	final void write(byte[] data, int off, int len) {
		try {
			if (this.store.getNumRecords() == 0) {
				this.store.addRecord(data, off, len);
			} else {
				this.store.setRecord(1, data, off, len);
			}
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}

	final void close() {
		try {
			this.store.closeRecordStore();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
		this.store = null;
	}
}
