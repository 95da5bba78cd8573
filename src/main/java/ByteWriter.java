/**
 * Writes values into a fixed byte array at position and moves position past them. allocate must
 * run first to make the array and reset position; the array never grows, so a write past its size
 * throws. Ints and longs go low byte first, the order ByteReader.readInt and readLong decode,
 * while writeShort puts the high byte first.
 */
public final class ByteWriter {
    byte data[];
    int position;

    final boolean writeBoolean(boolean value) {
        this.writeByte((byte)(value ? 1 : 0));
        return value;
    }

    final void writeShort(int value) {
        // High byte first: 0x1234 writes 0x12 then 0x34, and any bits above 16 are dropped.
        this.data[this.position++] = (byte)(value >> 8 & 255);
        this.data[this.position++] = (byte)(value >> 0 & 255);
    }
    
    final void writeInt(int value) {
        this.data[this.position++] = (byte) value;
        this.data[this.position++] = (byte) (value >> 8);
        this.data[this.position++] = (byte) (value >> 16);
        this.data[this.position++] = (byte) (value >>> 24);
    }

    /**
     * Low byte first, the order ByteReader.readLong expects.
     */
    final void writeLong(long value) {
        this.data[this.position++] = (byte) value;
        this.data[this.position++] = (byte) (value >> 8);
        this.data[this.position++] = (byte) (value >> 16);
        this.data[this.position++] = (byte) (value >> 24);
        this.data[this.position++] = (byte) (value >> 32);
        this.data[this.position++] = (byte) (value >> 40);
        this.data[this.position++] = (byte) (value >> 48);
        this.data[this.position++] = (byte) (value >>> 56);
    }

    /**
     * Releases the array but keeps position, so allocate must run before the next write.
     */
    final void clear() {
        if(this.data != null) {
            this.data = null;
        }
    }

    final void writeBytes(byte[] bytes, int offset, int count) {
        // Takes count bytes from the start of bytes.
        System.arraycopy(bytes, 0, this.data, this.position, count);
        this.position += count;
    }

    final void writeInts(int[] ints, int offset, int count) {
        for(int index = 0; index < count; ++index) {
            this.writeInt(ints[index]);
        }
    }

    final void writeByte(byte value) {
        this.data[this.position++] = value;
    }

    final void allocate(int size) {
        this.position = 0;
        this.data = new byte[size];
    }
}
