/** The blocked flag of each map cell, one byte a cell in the map file (non-zero is blocked). */
final class TileFlags {
	private byte[] flags;

	final void allocate(int count) {
		this.flags = new byte[count];
	}

	final void read(ByteReader in) {
		in.readInto(this.flags, 0, this.flags.length);
	}

	final boolean isSet(int index) {
		return this.flags[index] != 0;
	}
}
