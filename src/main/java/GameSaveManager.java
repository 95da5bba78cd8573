/**
 * Persists player settings and a table of record triples to one save store, and restores them.
 * loadGame reads fields in exactly the order saveGame writes them, ending with a long -1 marker,
 * so any field added to or removed from one must be mirrored in the other. With no save present,
 * loadGame applies defaults without writing anything. With a bad marker, it deletes the save,
 * resets, zeroes credits and writes a fresh one. Most state lives in the static settings object;
 * sfxOn, musicOn and slot are per instance. updateRecord merges a triple into the table and saves
 * at once.
 */
public final class GameSaveManager
{
    static GameSaveManager instance = new GameSaveManager();
    static Settings settings = new Settings();
    boolean musicOn;
    private boolean sfxOn;
    static boolean paused = true;
    boolean dirty;
    private int slot;

    public GameSaveManager() {
        this.musicOn = true;
        this.sfxOn = true;
        this.dirty = false;
    }

    final void loadGame() {
        // A missing save leaves the defaults only in memory until something calls saveGame.
        if (!SaveStore.exists("")) {
            this.resetGame();
            return;
        }
        final SaveStore saveStore = new SaveStore();
        saveStore.open("", 1);
        final RecordReader recordReader = new RecordReader();
        recordReader.load(saveStore);
        final ByteReader byteReader = new ByteReader();
        byteReader.load(recordReader);
        this.sfxOn = byteReader.readBoolean();
        GameSaveManager.settings.frameSpeed = byteReader.readByte();
        this.musicOn = byteReader.readBoolean();
        this.slot = byteReader.readByte();
        GameSaveManager.settings.animationSpeed = byteReader.readByte();
        GameSaveManager.settings.unlockedAll = byteReader.readBoolean();
        GameSaveManager.settings.totalScore = byteReader.readInt();
        GameSaveManager.settings.bestScore = byteReader.readInt();
        GameSaveManager.settings.credits = byteReader.readInt();
        GameSaveManager.settings.hintsShown = byteReader.readBoolean();
        GameSaveManager.settings.difficulty = byteReader.readByte();
        GameSaveManager.settings.speed = byteReader.readByte();
        // The stored speed byte must still be read to keep later fields aligned, but the loaded
        // value is replaced with 3.
        GameSaveManager.settings.speed = 3;
        // Fills the whole records array, so its length must equal the number of record bytes
        // saveGame wrote.
        byteReader.readInto(GameSaveManager.settings.records, 0, GameSaveManager.settings.records.length);
        GameSaveManager.settings.vibrationOn = byteReader.readBoolean();
        final long end = byteReader.readLong();
        byteReader.reset();
        saveStore.close();
        // The save ends with a -1 marker; anything else means it is unusable and is replaced.
        if (end != -1L) {
            SaveStore.delete("");
            this.resetGame();
            // resetGame sets credits to 5; a rejected save overrides that to 0 before the fresh
            // save is written.
            GameSaveManager.settings.credits = 0;
            this.saveGame();
        }
    }

    private void resetGame() {
        for (int i = 0; i < GameSaveManager.settings.records.length; ++i) {
            // -1 marks a free slot, and updateRecord stops scanning at the first -1 it meets.
            GameSaveManager.settings.records[i] = -1;
        }
        GameSaveManager.settings.unlockedAll = false;
        // Goes through setFrameSpeed so the canvas frame rate changes too, which needs
        // GameCanvas.instance to exist.
        setFrameSpeed(4);
        this.slot = 0;
        this.sfxOn = true;
        this.musicOn = true;
        GameSaveManager.paused = true;
        GameSaveManager.settings.difficulty = 0;
        GameSaveManager.settings.bestScore = 0;
        GameSaveManager.settings.hintsShown = false;
        GameSaveManager.settings.totalScore = 0;
        GameSaveManager.settings.credits = 5;
        GameSaveManager.settings.animationSpeed = 0;
    }

    static int getFrameSpeed() {
        return GameSaveManager.settings.frameSpeed;
    }

    static void setFrameSpeed(final int speed) {
        GameSaveManager.settings.frameSpeed = speed;
        GameCanvas.instance.setFrameRate(speed);
    }

    final void saveGame() {
        final ByteWriter byteWriter = new ByteWriter();
        // Only the first position bytes of the 1024-byte buffer reach the store.
        byteWriter.allocate(1024);
        byteWriter.writeBoolean(this.sfxOn);
        // Int values are narrowed to a byte, so anything outside -128..127 wraps; a frameSpeed of
        // 200 is stored as -56.
        byteWriter.writeByte((byte)GameSaveManager.settings.frameSpeed);
        byteWriter.writeBoolean(this.musicOn);
        byteWriter.writeByte((byte)this.slot);
        byteWriter.writeByte(GameSaveManager.settings.animationSpeed);
        byteWriter.writeBoolean(GameSaveManager.settings.unlockedAll);
        byteWriter.writeInt(GameSaveManager.settings.totalScore);
        byteWriter.writeInt(GameSaveManager.settings.bestScore);
        byteWriter.writeInt(GameSaveManager.settings.credits);
        byteWriter.writeBoolean(GameSaveManager.settings.hintsShown);
        byteWriter.writeByte(GameSaveManager.settings.difficulty);
        byteWriter.writeByte(GameSaveManager.settings.speed);
        byteWriter.writeBytes(GameSaveManager.settings.records, 0, GameSaveManager.settings.records.length);
        byteWriter.writeBoolean(GameSaveManager.settings.vibrationOn);
        byteWriter.writeLong(-1L);
        final SaveStore saveStore = new SaveStore();
        saveStore.open("", 0);
        saveStore.write(byteWriter.data, 0, byteWriter.position);
        saveStore.close();
        byteWriter.clear();
    }

    // Records are kept as triples; an existing matching triple has its value added to, otherwise the next free one is used.
    final void updateRecord(final int first, final int second, int value) {
        // Example: with records starting 2,5,7,-1, updateRecord(2,5,4) matches at i=0 and rewrites
        // 2,5,11. updateRecord(3,1,4) passes that triple, stops at i=3 on -1 and writes 3,1,4
        // there.
        int i = 0;
        while (GameSaveManager.settings.records[i] != -1) {
            if (GameSaveManager.settings.records[i] == first && GameSaveManager.settings.records[i + 1] == second) {
                value += GameSaveManager.settings.records[i + 2];
                break;
            }
            i += 3;
            if (i >= GameSaveManager.settings.records.length) {
                break;
            }
        }
        // If the table is full, i reaches the array length and nothing is stored, yet the save
        // still happens. Sums above 127 wrap when cast to byte.
        if (i + 2 < GameSaveManager.settings.records.length) {
            GameSaveManager.settings.records[i] = (byte) first;
            GameSaveManager.settings.records[i + 1] = (byte) second;
            GameSaveManager.settings.records[i + 2] = (byte) value;
        }
        this.saveGame();
    }
}
