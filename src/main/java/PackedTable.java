/**
 * Gives row and column access to a packed table resource: load turns a header of field types into
 * cumulative bit offsets, and each row is then found either at a fixed byte stride or through a
 * table of 16-bit row starts. readField and readUnsigned decode byte-aligned values by type code,
 * readBits and readBitsWide extract bit fields, and hasField checks that a row and column exist.
 */
public final class PackedTable {

    private byte[] data;
    int fieldCount;
    private int rowStride;
    private int dataStart;
    private int dataLength;
    private byte[] fieldTypes;
    private int[] fieldOffsets;

    public PackedTable() {
        super();
        data = null;
        fieldTypes = null;
        fieldOffsets = null;
    }

    final void load(int resourceId) {
        data = UiRenderer.loadResourceBytes(resourceId);
        dataLength = data.length;
        int idx = 0;
        // A first byte of 1 selects the row-start table (rowStride -1); otherwise rows sit at a
        // fixed stride.
        boolean hasFixedRowWidth = (data[idx] == 1) ? true : false;
        idx += 1;
        int fieldsLen = ByteCodec.readUnsignedShort(data, 1);
        idx += 2;
        fieldTypes = new byte[fieldsLen];
        fieldOffsets = new int[fieldsLen + 1];
        fieldCount = 0;
        fieldOffsets[0] = 0;
        for (int i = 0; i < fieldsLen; i++) {
            byte type = (byte) ByteCodec.readByte(data, idx);
            idx += 1;
            int size;
            // Type -128 takes its size from the next two bytes, other types from their low four
            // bits; without bit 0x20 the size is in bytes and is turned into bits, with it the
            // size is already bits.
            if (type == -128) {
                size = ByteCodec.readUnsignedShort(data, idx);
                idx += 2;
            } else {
                size = (type & 15);
            }
            if ((type & (byte) 32) != (byte) 32) {
                size <<= 3;
            }
            fieldTypes[fieldCount] = type;
            // Example: types 1, 2 and 20 give bit offsets 0, 8, 24 and 56, so a fixed row is 56 /
            // 8 = 7 bytes.
            fieldOffsets[fieldCount + 1] = fieldOffsets[fieldCount] + size;
            fieldCount += 1;
            if (type == -127) {
                rowStride = -1;
            }
        }
        dataStart = idx;
        if (hasFixedRowWidth) {
            rowStride = -1;
        } else {
            rowStride = (fieldOffsets[fieldCount]) / 8;
        }
    }

    final int readField(int row, int col) {
        int ofs = computeOffset(row, col);
        // Types 1 and 2 are unsigned byte and short, 17 and 18 signed byte and short, 20 a 32-bit
        // int; any other type gives -9999.
        switch (fieldTypes[col]) {
            case 1:
                int result = (int) (data[ofs]);
                if (result < 0) {
                    return result + 256;
                }
                return result;
            case 2:
                return ByteCodec.readUnsignedShort(data, ofs);
            case 17:
                return (int) (data[ofs]);
            case 18:
                return ByteCodec.readShort(data, ofs);
            case 20:
                return ByteCodec.readInt(data, ofs);
        }
        return -9999;
    }

    private int computeOffset(int row, int col) {
        int ofs;
        if (rowStride == -1) {
            // Each row-start entry is an absolute position in data.
            ofs = ByteCodec.readShort(data, dataStart + (row << 1));
        } else {
            // Example: dataStart 10, stride 7, row 2 and column 2 give 10 + 14 + 3 = 27.
            ofs = dataStart + row * rowStride;
        }
        if (col > 0) {
            ofs += fieldOffsets[col] / 8;
        }
        return ofs;
    }

    final int readBits(int row, int col) {
        int ofs = computeOffset(row, col);
        // The bit position inside the byte is the column's offset modulo 8, and the width is the
        // type's low four bits.
        return (ByteCodec.readBits(data, ofs, fieldOffsets[col] % 8,
                fieldTypes[col] & 0xf));
    }

    final int readBitsWide(int row, int col) {
        int ofs = computeOffset(row, col);
        return (ByteCodec.readSignedBits(data, ofs, fieldOffsets[col] % 8,
                fieldTypes[col] & 0xf));
    }

    public static StringBuf newBuffer(String seed) {
        return new StringBuf(seed);
    }

    final int rowCount() {
        if (rowStride == -1) {
            // The first row start marks where the start table ends, and its last entry is the end
            // of the last row. Example: dataStart 5 and a first start of 15 give (15 - 2 - 5) / 2
            // = 4 rows.
            return (ByteCodec.readShort(data, dataStart) - 2 - dataStart) / 2;
        }
        int readLen = dataStart + 0 * rowStride;
        return (dataLength - readLen) / rowStride;
    }

    final int readUnsigned(int row, int col) {
        int ofs = computeOffset(row, col);
        switch (fieldTypes[col]) {
            case 1:
                if (data[ofs]<0) {
                    return (int) (data[ofs]) + 256;
                }
                return (int) (data[ofs]);
            case 2:
                return ByteCodec.readUnsignedShort(data, ofs);
            case 17:
                return (int) (data[ofs]);
            case 18:
                return ByteCodec.readShort(data, ofs);
            case 20:
                return ByteCodec.readInt(data, ofs);
        }
        return -9999;
    }

    final boolean hasField(int row, int col) {
        if (row < 0 || rowCount() <= row) {
            return false;
        }
        if (rowStride  != -1) {
            if (row >= rowCount() || col >= fieldCount) {
                return false;
            }
            return true;
        }
        // A column exists only if its byte lies before the next row's start, so rows in this
        // layout can end early.
        int rowOfs = fordOffset(row, col);
        if (rowOfs < fordOffset(row + 1, 0)) {
            return true;
        }
        return false;
    }

    private int fordOffset(int row, int col) {
        int ofs = ByteCodec.readShort(data, dataStart + (row << 1));
        ofs += fieldOffsets[col] / 8;
        return ofs;
    }
}
