/**
 * Reads values one after another from a byte array filled by load, from a RecordReader, or by
 * loadResource; each read takes the bytes at position and moves position past them. load or
 * loadResource must run before any read, since only they set data, position and length. Reads
 * check no bounds, so reading past the array throws ArrayIndexOutOfBoundsException; only read()
 * and skip look at length. readInt and readLong put the low byte first, and the fixed-size text
 * fields are decoded as UTF-8 and trimmed.
 */
public final class ByteReader extends ByteSource
{
    byte data[];
    int position;
    int length;

    /**
     * Drops the buffer and zeroes length but leaves position as it is; load and loadResource set
     * both again.
     */
    final void reset() {
        if(this.data != null) {
            this.data = null;
            this.length = 0;
        }
    }

    /** The bytes left to read. */
    final int read() {
        return this.length - this.position;
    }

    /**
     * Makes a new array exactly the record's size and fills it from offset 0, so length always
     * equals data.length after a load.
     */
    final void load(RecordReader reader) {
        this.position = 0;
        this.length = reader.size();
        this.data = new byte[this.length];
        reader.read(this.data, 0, this.length);
    }

    final void loadResource(int resourceId) {
        this.data = UiRenderer.loadResourceBytes(resourceId);
        this.position = 0;
        this.length = this.data.length;
    }

    final void skip(int count) {
        // A skip that would reach or pass the end does nothing at all. For example, length 10,
        // position 6 and count 4 leave position at 6.
        if(this.position + count >= this.length) {
            return;
        }

        this.position += count;
    }

    /**
     * Advances two bytes; the byte order is whatever ByteCodec.readShort decodes.
     */
    final short readShort() {
        short value = (short)ByteCodec.readShort(this.data, this.position);
        this.position += 2;
        return value;
    }

    final int readUnsignedByte() {
        int value = this.data[this.position];
        ++this.position;
        // Java bytes are signed, so a stored -1 comes back as 255 and 127 stays 127.
        return value < 0?value + 256:value;
    }

    final byte readByte() {
        return this.data[this.position++];
    }

    final boolean readBoolean() {
        return this.data[this.position++] != 0;
    }

    final int readInt() {
        // Low byte first: bytes 01 02 00 00 give 0x0201 = 513. Each mask stops a negative byte
        // from sign-extending into the higher bits.
        return this.data[this.position++] & 255
                | this.data[this.position++] << 8 & 0xFF00
                | this.data[this.position++] << 16 & 0xFF0000
                | this.data[this.position++] << 24 & 0xFF000000;
    }
    
    final long readLong() {
        // Each byte is masked before it is widened, so a negative byte adds only its own eight
        // bits to the result.
        return (long) (this.data[this.position++] & 255)
                | ((long) (this.data[this.position++] & 255)) << 8
                | ((long) (this.data[this.position++] & 255)) << 16
                | ((long) (this.data[this.position++] & 255)) << 24
                | ((long) (this.data[this.position++] & 255)) << 32
                | ((long) (this.data[this.position++] & 255)) << 40
                | ((long) (this.data[this.position++] & 255)) << 48
                | ((long) (this.data[this.position++] & 255)) << 56;
    }

    final int readInto(byte[] target, int offset, int count) {
        // Copies count bytes to index 0 of target and returns count.
        System.arraycopy(this.data, this.position, target, 0, count);
        this.position += count;
        return count;
    }

    final String readString(String fallback) {
        // Each text field takes a fixed 320 bytes. The string is decoded from all of them and
        // trimmed, and position still moves 320 if decoding fails, which leaves fallback as the
        // result.
        byte[] bytes = new byte[320];
        System.arraycopy(this.data, this.position, bytes, 0, bytes.length);

        try {
            fallback = new String(bytes, 0, bytes.length, "UTF-8").trim();
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.position += 320;
        return fallback;
    }

    final ImageFrame readRecord(ImageFrame record) {
        // Fixed layout: a 256-byte UTF-8 name; width, height and depth as 4-byte ints; one
        // interlace byte, where a positive value means true; rgbBytes.length raw bytes; two 8-byte
        // longs; then one int per colorTable entry. The arrays in record must already have their
        // sizes.
        byte[] nameBytes = new byte[256];
        System.arraycopy(this.data, this.position, nameBytes, 0, nameBytes.length);
        try {
            record.name = new String(nameBytes, 0, nameBytes.length, "UTF-8").trim();
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.position += 256;
        record.width = ByteCodec.readInt(this.data, this.position);
        this.position += 4;
        record.height = ByteCodec.readInt(this.data, this.position);
        this.position += 4;
        record.depth = ByteCodec.readInt(this.data, this.position);
        this.position += 4;
        record.interlaced = this.data[this.position++] > 0;
        System.arraycopy(this.data, this.position, record.rgbBytes, 0, record.rgbBytes.length);
        this.position += record.rgbBytes.length;
        record.offset = ByteCodec.getLong(this.data, this.position);
        this.position += 8;
        record.imageData = ByteCodec.getLong(this.data, this.position);
        this.position += 8;

        for(int index = 0; index < record.colorTable.length; ++index) {
            record.colorTable[index] = ByteCodec.readInt(this.data, this.position);
            this.position += 4;
        }

        return record;
    }

    final int readInts(int[] target, int offset, int count) {
        // Fills target from index 0 with count values from readInt, using 4 * count bytes.
        for(int index = 0; index < count; ++index) {
            target[index] = this.readInt();
        }
        return count;
    }
}
