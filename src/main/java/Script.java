/**
 * The script interpreter and the script's variables and flags. A script is /res_data/<id> in
 * MethodReader's layout; BaseScene runs its code (see BaseScene.runScript for the opcodes).
 * Operands are 16-bit; a text operand is a text id.
 */
final class Script {
	static Script instance = new Script();

	MethodReader currentScript;
	int currentScriptId;
	boolean running;
	int stageId;
	boolean showSoftkeys;
	boolean showSkip;
	int mode;
	int[] vars = new int[64];
	int[] flags = new int[64];

	/** The script's place and variables, for a saved game. */
	final void writeTo(ByteWriter out) {
		out.writeInt(this.currentScript == null ? 0 : this.currentScriptId);
		out.writeShort(this.currentScript == null ? 0 : this.currentScript.pc);
		out.writeBoolean(this.running);
		out.writeInt(this.stageId);
		out.writeInt(this.mode);
		out.writeBoolean(this.showSoftkeys);
		out.writeBoolean(this.showSkip);
		out.writeInts(this.vars, 0, 64);
		out.writeInts(this.flags, 0, 64);
	}

	final void readFrom(ByteReader in) {
		int script = in.readInt();
		int pc = in.readShort();
		if (script != 0) {
			this.runScript(script, 0);
			this.currentScript.pc = (short) pc;
		}
		this.running = in.readBoolean();
		this.stageId = in.readInt();
		this.mode = in.readInt();
		this.showSoftkeys = in.readBoolean();
		this.showSkip = in.readBoolean();
		in.readInts(this.vars, 0, 64);
		in.readInts(this.flags, 0, 64);
	}

	/** Starts method entry of script fileId. */
	final void runScript(int fileId, int entry) {
		ByteReader file = new ByteReader();
		file.loadResource(fileId);
		this.currentScript = new MethodReader();
		this.currentScript.load(file);
		this.currentScriptId = fileId;
		this.running = true;
		this.currentScript.enterMethod(entry);
	}

	/** The next operand, a signed 16-bit value. */
	final int readInt() {
		return (short) this.currentScript.readUnsignedShort();
	}

	/** The text whose id is the next operand. */
	final StringBuf readString() {
		return GameData.getText(this.readInt());
	}

	final void skip(int bytes) {
		this.currentScript.pc += bytes;
	}

	final int get(int index) {
		return this.vars[index];
	}

	final void set(int index, int value) {
		this.vars[index] = value;
	}

	final int getFlag(int index) {
		return this.flags[index];
	}

	final void setFlag(int index, int value) {
		this.flags[index] = value;
	}

	final void stop() {
		this.running = false;
	}

	final void resume() {
		this.running = this.currentScript != null;
	}

	final boolean isIdle() {
		return !this.running;
	}

	final void setMode(int mode) {
		this.mode = mode;
	}

	/** Goes on from address of the script; an address of 0 or less stops it. */
	final void jumpTo(short address) {
		this.running = this.currentScript.jumpTo(address);
	}
}
