/**
 * Holds one script's bytecode and the interpreter's program counter pc: load reads a type byte,
 * the code length, a header of words, exit and abort labels and two offset tables, then the code
 * itself. The read methods decode bytes at pc, and jumpTo and enterMethod move pc to a code
 * offset.
 */
public final class MethodReader {

    private byte[] code;

    int length;

    byte type;

    short pc;

    Header header;

    public MethodReader() {
        this.header = new Header();
        this.header.methodOffsets = null;
        this.header.extraOffsets = null;
    }

    final int currentByte() {
        // Reads the byte at pc as 0 to 255 without moving pc.
        int result = this.code[this.pc];
        if (result < 0) {
            return result + 256;
        }
        return result;
    }

    final int readUnsignedShort() {
        short value = (short) ByteCodec.readShort(this.code, this.pc);
        int result = value;
        // Example: a stored -2 comes back as 65534; pc then moves past both bytes.
        if (value < 0) {
            result = value + 65536;
        }
        this.pc = (short) (this.pc + 2);
        return result;
    }

    final boolean jumpTo(short address) {
        // An offset of 0 or below stops the interpreter through Script.instance.running and leaves
        // pc unchanged.
        if (address <= 0) {
            Script.instance.running = false;
            return false;
        }
        this.pc = address;
        return true;
    }

    final void enterMethod(int methodIndex) {
        // With methodCount 0 the one-slot table holds 0, so enterMethod(0) stops the script.
        jumpTo(this.header.methodOffsets[methodIndex]);
    }

    final void load(ByteReader scriptFile) {
        this.type = scriptFile.readByte();
        this.length = scriptFile.readShort();
        this.header.methodOffsets = null;
        this.header.extraOffsets = null;
        this.header.firstWord = scriptFile.readShort();
        this.header.secondWord = scriptFile.readShort();
        this.header.thirdWord = scriptFile.readShort();
        // The header words not kept are still read and dropped, so the stream stays in step.
        scriptFile.readShort();
        this.header.fifthWord = scriptFile.readShort();
        scriptFile.readShort();
        this.header.seventhWord = scriptFile.readShort();
        scriptFile.readShort();
        scriptFile.readShort();
        scriptFile.readShort();
        scriptFile.readShort();
        this.header.exitLabel = scriptFile.readShort();
        this.header.abortLabel = scriptFile.readShort();
        // The count is held in a byte, so counts of 128 to 255 turn negative and no offsets are
        // read for them.
        this.header.methodCount = (byte) scriptFile.readUnsignedByte();
        if (this.header.methodCount > 0) {
            this.header.methodOffsets = new short[this.header.methodCount];
        } else {
            this.header.methodOffsets = new short[1];
        }
        for (int i = 0; i < this.header.methodCount; i++) {
            this.header.methodOffsets[i] = scriptFile.readShort();
        }
        this.header.extraCount = (byte) scriptFile.readUnsignedByte();
        if (this.header.extraCount > 0) {
            this.header.extraOffsets = new short[this.header.extraCount];
        } else {
            this.header.extraOffsets = new short[1];
        }
        for (int i = 0; i < this.header.extraCount; i++) {
            this.header.extraOffsets[i] = scriptFile.readShort();
        }
        this.code = new byte[this.length];
        scriptFile.readInto(this.code, 0, this.length);
    }
}
