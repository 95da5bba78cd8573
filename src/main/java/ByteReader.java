public final class ByteReader extends ByteSource
{
    byte data[];
    int pos;
    int length;

    final void reset() {
        if(this.data != null) {
            this.data = null;
            this.length = 0;
        }
    }

    final int read() {
        return this.length - this.pos;
    }

    final void load(RecordReader reader) {
        this.pos = 0;
        this.length = reader.size();
        this.data = new byte[this.length];
        reader.read(this.data, 0, this.length);
    }

    final void allocate(int resourceId) {
        byte bytes[] = UiRenderer.loadResourceBytes(resourceId);
        this.data = bytes;
        this.pos = 0;
        this.length = bytes.length;
    }

    final void skip(int n) {
        if(this.pos + n >= this.length) {
            return;
        }

        this.pos += n;
    }

    /**
     * Advances two bytes; the byte order is whatever Bytes.getShort decodes.
     */
    final short readShort() {
        short value = (short)Bytes.getShort(this.data, this.pos);
        this.pos += 2;
        return value;
    }

    final int readUnsignedByte() {
        // A signed byte of -1 comes back as 255.
        int value = this.data[this.pos];
        ++this.pos;
        return value < 0?value + 256:value;
    }

    final byte readByte() {
        return this.data[this.pos++];
    }

    final boolean readBoolean() {
        return this.data[this.pos++] != 0;
    }

    /**
     * Little-endian: bytes 04 03 02 01 read as 0x01020304, matching ByteWriter.writeInt.
     */
    final int readInt() {
        return this.data[this.pos++] & 255
                | this.data[this.pos++] << 8 & '\uff00'
                | this.data[this.pos++] << 16 & 16711680
                | this.data[this.pos++] << 24 & -16777216;
    }
    
    /**
     * Little-endian over eight bytes, lowest byte first.
     */
    final long readLong() {
        return (long) (this.data[this.pos++] & 255)
                | ((long) (this.data[this.pos++] & 255)) << 8
                | ((long) (this.data[this.pos++] & 255)) << 16
                | ((long) (this.data[this.pos++] & 255)) << 24
                | ((long) (this.data[this.pos++] & 255)) << 32
                | ((long) (this.data[this.pos++] & 255)) << 40
                | ((long) (this.data[this.pos++] & 255)) << 48
                | ((long) (this.data[this.pos++] & 255)) << 56;
    }

    final int readInto(byte[] target, int offset, int count) {
        // Copies to index 0 of target and advances by count.
        System.arraycopy(this.data, this.pos, target, 0, count);
        this.pos += count;
        return count;
    }

    /**
     * The field is always 320 bytes long; if decoding throws, the given fallback is returned.
     */
    final String readString(String fallback) {
        byte[] bytes = new byte[320];
        System.arraycopy(this.data, this.pos, bytes, 0, bytes.length);

        try {
            fallback = new String(bytes, 0, bytes.length, "UTF-8").trim();
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.pos += 320;
        return fallback;
    }

    /**
     * Layout after the 256-byte name: width, height, depth as 4-byte ints, a flag byte, rgbBytes,
     * two 8-byte offsets, then colorTable ints. The caller must size rgbBytes and colorTable
     * beforehand, because their lengths decide how much is read.
     */
    final ImageFrame readRecord(ImageFrame record) {
        byte[] nameBytes = new byte[256];
        System.arraycopy(this.data, this.pos +2, nameBytes, 0, nameBytes.length);
        try {
            record.name = new String(nameBytes, 0, nameBytes.length, "UTF-8").trim();
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.pos += 256;
        record.width = Bytes.getInt(this.data, this.pos);
        this.pos += 4;
        record.height = Bytes.getInt(this.data, this.pos);
        this.pos += 4;
        record.depth = Bytes.getInt(this.data, this.pos);
        this.pos += 4;
        record.interlaced = this.data[this.pos++] > 0;
        System.arraycopy(this.data, this.pos, record.rgbBytes, 0, record.rgbBytes.length);
        this.pos += record.rgbBytes.length;
        record.startOffset = Bytes.getLong(this.data, this.pos);
        this.pos += 8;
        record.endOffset = Bytes.getLong(this.data, this.pos);
        this.pos += 8;

        for(int index = 0; index < record.colorTable.length; ++index) {
            record.colorTable[index] = Bytes.getInt(this.data, this.pos);
            this.pos += 4;
        }

        return record;
    }

    final int readInts(int[] target, int offset, int count) {
        for(int index = 0; index < count; ++index) {
            target[index] = this.readInt();
        }
        return count;
    }
}
