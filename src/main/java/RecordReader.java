/*
 * Copies record 1 of an open SaveStore into memory for read to hand out; if the load fails, the
 * previous bytes stay, and they are empty at first.
 */
import javax.microedition.rms.RecordStoreException;

/**
 * The bytes of a SaveStore's record.
 */
final class RecordReader {
	private byte[] data = new byte[0];

	final void load(SaveStore store) {
		try {
			this.data = store.store.getRecord(1);
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}

	final int size() {
		return this.data.length;
	}

	/**
	 * Always copies from the record's first byte, so len must not exceed size().
	 */
	final void read(byte[] target, int off, int len) {
		System.arraycopy(this.data, 0, target, off, len);
	}
}
