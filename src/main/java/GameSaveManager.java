public final class GameSaveManager
{
    static GameSaveManager instance;
    static Settings settings;
    boolean musicOn;
    private boolean sfxOn;
    static boolean paused;
    boolean dirty;
    private int slot;

    public GameSaveManager() {
        this.musicOn = true;
        this.sfxOn = true;
        this.dirty = false;
        final short[] array = { -1, 8020, 8021 };
    }

    final void loadGame() {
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
        final ByteReader byteReader2 = byteReader;
        final GameSaveManager gameSaveManager = this;
        gameSaveManager.sfxOn = byteReader2.readBoolean();
        GameSaveManager.settings.frameSpeed = byteReader2.readByte();
        gameSaveManager.musicOn = byteReader2.readBoolean();
        this.slot = byteReader2.readByte();
        GameSaveManager.settings.animationSpeed = byteReader2.readByte();
        GameSaveManager.settings.unlockedAll = byteReader2.readBoolean();
        GameSaveManager.settings.totalScore = byteReader2.readInt();
        GameSaveManager.settings.bestScore = byteReader2.readInt();
        GameSaveManager.settings.credits = byteReader2.readInt();
        GameSaveManager.settings.hintsShown = byteReader2.readBoolean();
        GameSaveManager.settings.difficulty = byteReader2.readByte();
        GameSaveManager.settings.speed = byteReader2.readByte();
        GameSaveManager.settings.speed = 3;
        byteReader2.readInto(GameSaveManager.settings.records, 0, GameSaveManager.settings.records.length);
        GameSaveManager.settings.vibrationOn = byteReader.readBoolean();
        final long long1 = byteReader.readLong();
        byteReader.reset();
        final RecordReader recordReader2 = recordReader;
        saveStore.close();
        // The save ends with a -1 marker; anything else means it is unusable and is replaced.
        if (long1 != -1L) {
            SaveStore.delete("");
            this.resetGame();
            GameSaveManager.settings.credits = 0;
            this.saveGame();
        }
    }

    private void resetGame() {
        for (int i = 0; i < GameSaveManager.settings.records.length; ++i) {
            GameSaveManager.settings.records[i] = -1;
        }
        GameSaveManager.settings.unlockedAll = false;
        setLevel(4);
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

    static int getLevel() {
        return GameSaveManager.settings.frameSpeed;
    }

    static void setLevel(final int h) {
        GameSaveManager.settings.frameSpeed = h;
        GameCanvas.instance.setFrameRate(h);
    }

    final void saveGame() {
        final ByteWriter byteWriter = new ByteWriter();
        byteWriter.allocate(1024);
        final ByteWriter byteWriter2 = byteWriter;
        final GameSaveManager gameSaveManager = this;
        byteWriter2.writeBoolean(gameSaveManager.sfxOn);
        byteWriter2.writeByte((byte)GameSaveManager.settings.frameSpeed);
        byteWriter2.writeBoolean(gameSaveManager.musicOn);
        byteWriter2.writeByte((byte)this.slot);
        byteWriter2.writeByte(GameSaveManager.settings.animationSpeed);
        byteWriter2.writeBoolean(GameSaveManager.settings.unlockedAll);
        byteWriter2.writeInt(GameSaveManager.settings.totalScore);
        byteWriter2.writeInt(GameSaveManager.settings.bestScore);
        byteWriter2.writeInt(GameSaveManager.settings.credits);
        byteWriter2.writeBoolean(GameSaveManager.settings.hintsShown);
        byteWriter2.writeByte(GameSaveManager.settings.difficulty);
        byteWriter2.writeByte(GameSaveManager.settings.speed);
        byteWriter2.writeBytes(GameSaveManager.settings.records, 0, GameSaveManager.settings.records.length);
        final ByteWriter byteWriter3 = byteWriter;
        byteWriter3.writeBoolean(GameSaveManager.settings.vibrationOn);
        final ByteWriter byteWriter4 = byteWriter3;
        byteWriter4.writeLong(-1L);
        final SaveStore saveStore = new SaveStore();
        saveStore.open("", 0);
        final SaveStore saveStore2 = saveStore;
        final byte[] data = byteWriter3.data;
        final ByteWriter byteWriter5 = byteWriter4;
        final ByteWriter byteWriter6 = byteWriter5;
        final int n = 0;
        final int position = byteWriter5.position;
        saveStore2.write(data, n, position);
        saveStore.close();
        byteWriter4.clear();
    }

    // Records are kept as triples; an existing matching triple has its value added to, otherwise the next free one is used.
    final void updateRecord(final int n, final int n2, int b) {
        int i = 0;
        while (GameSaveManager.settings.records[i] != -1) {
            if (GameSaveManager.settings.records[i] == n && GameSaveManager.settings.records[i + 1] == n2) {
                b += GameSaveManager.settings.records[i + 2];
                break;
            }
            i += 3;
            if (i >= GameSaveManager.settings.records.length) {
                break;
            }
        }
        if (i + 2 < GameSaveManager.settings.records.length) {
            GameSaveManager.settings.records[i] = (byte) n;
            GameSaveManager.settings.records[i + 1] = (byte) n2;
            GameSaveManager.settings.records[i + 2] = (byte) b;
        }
        this.saveGame();
    }

    static {
        GameSaveManager.instance = new GameSaveManager();
        GameSaveManager.settings = new Settings();
        GameSaveManager.paused = true;
    }
}
