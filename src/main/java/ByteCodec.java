import java.util.Hashtable;
import java.util.Random;

/**
 * Byte, bit and number helpers. 16- and 32-bit values are big-endian, the order
 * ByteWriter.writeShort uses. The instance holds the random source.
 */
public final class ByteCodec {
	static ByteCodec instance = new ByteCodec();
	static ByteCodec calc = instance;

	/** Image id to its slot in GameCanvas.images. */
	private static Hashtable slots = new Hashtable();
	private Random random = new Random();

	static int readByte(byte[] d, int off) {
		return d[off];
	}

	static int readShort(byte[] d, int off) {
		return (short) ((d[off] & 255) << 8 | d[off + 1] & 255);
	}

	static int readUnsignedShort(byte[] d, int off) {
		return (d[off] & 255) << 8 | d[off + 1] & 255;
	}

	static int readInt(byte[] d, int off) {
		return (d[off] & 255) << 24 | (d[off + 1] & 255) << 16 | (d[off + 2] & 255) << 8 | d[off + 3] & 255;
	}

	static void writeInt(byte[] d, int off, int v) {
		d[off] = (byte) (v >> 24);
		d[off + 1] = (byte) (v >> 16);
		d[off + 2] = (byte) (v >> 8);
		d[off + 3] = (byte) v;
	}

	static long getLong(byte[] d, int off) {
		return (long) readInt(d, off) << 32 | readInt(d, off + 4) & 0xFFFFFFFFL;
	}

	/**
	 * An unsigned field of width bits that starts bitPos bits below the top bit of d[off] and may
	 * run on into the next byte.
	 */
	static int readBits(byte[] d, int off, int bitPos, int width) {
		int word = (d[off] & 255) << 16 | (off + 1 < d.length ? (d[off + 1] & 255) << 8 : 0)
				| (off + 2 < d.length ? d[off + 2] & 255 : 0);
		return word >> (24 - bitPos - width) & ((1 << width) - 1);
	}

	static int readSignedBits(byte[] d, int off, int bitPos, int width) {
		int v = readBits(d, off, bitPos, width);
		return v << (32 - width) >> (32 - width);
	}

	/** A 16-bit RGB565 colour word as 0xRRGGBB. */
	static int decode(int word) {
		return ((word >> 11 & 31) * 255 / 31) << 16 | ((word >> 5 & 63) * 255 / 63) << 8 | (word & 31) * 255 / 31;
	}

	/**
	 * value + delta wrapped into lo..hi: cycle(0, 5, 0, -1) gives 5.
	 */
	static int cycle(int lo, int hi, int value, int delta) {
		int span = hi - lo + 1;
		return lo + ((value + delta - lo) % span + span) % span;
	}

	/**
	 * The slot of an image id in GameCanvas.images, given on first use.
	 */
	static int imageSlot(int imageId) {
		int slot = slotOf(imageId);
		if (slot < 0) {
			slot = slots.size();
			slots.put(new Integer(imageId), new Integer(slot));
		}
		return slot;
	}

	/**
	 * The slot an image id already has, or -1.
	 */
	static int slotOf(int imageId) {
		Integer slot = (Integer) slots.get(new Integer(imageId));
		return slot == null ? -1 : slot.intValue();
	}

	/** The sign of d: -1, 0 or 1. */
	final int wrap(int d) {
		return d > 0 ? 1 : d < 0 ? -1 : 0;
	}

	/** A random number from 0 to n - 1. */
	final int nextInt(int n) {
		return (this.random.nextInt() & 0x7FFFFFFF) % n;
	}

	final void seed(long seed) {
		this.random.setSeed(seed);
	}

	static void writeShort(byte[] d, int off, int v) {
		d[off] = (byte) (v >> 8);
		d[off + 1] = (byte) v;
	}

	/** Folds term into acc with a table operator: 13 add, 14 subtract, 15 multiply, 16 divide. */
	static int applyOp(int op, int acc, int term) {
		switch (op) {
		case 14:
			return acc - term;
		case 15:
			return acc * term;
		case 16:
			return acc / term;
		default:
			return acc + term;
		}
	}

	/** pct percent of v. */
	static int scale(int v, int pct) {
		return v * pct / 100;
	}

	/** value + delta, kept within lo..hi. */
	static int stepToward(int lo, int hi, int value, int delta) {
		value += delta;
		return value < lo ? lo : value > hi ? hi : value;
	}

	static int combine(int a, int b) {
		return a + b;
	}

	/** Sorts list in place by id: kind 2 holds units (Unit), any other kind skill entries (Skill). */
	final void sort(ObjectList list, int kind) {
		for (int i = 1; i < list.size(); i++) {
			Object item = list.getAt(i);
			int j = i;
			for (; j > 0 && compare(list.getAt(j - 1), item, kind) > 0; j--) {
				list.setAt(list.getAt(j - 1), j);
			}
			list.setAt(item, j);
		}
	}

	private static int compare(Object a, Object b, int kind) {
		return kind == 2 ? Party.compareById((Unit) a, (Unit) b) : ((Skill) a).id - ((Skill) b).id;
	}
}
