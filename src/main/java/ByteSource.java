/**
 * Holds no data: every read method returns -1, and reset and skip do nothing.
 */
public class ByteSource {

    void reset() {
    }

    int read() {
        return -1;
    }

    void skip(int count) {
    }

    int readInto(byte[] buf, int off, int len) {
        return -1;
    }

    byte readByte() {
        return -1;
    }
}
