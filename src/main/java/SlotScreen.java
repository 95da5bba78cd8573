import javax.microedition.lcdui.Graphics;

/**
 * The save-slot screen. Mode 0 comes from the title: fire on a slot with a saved game asks whether
 * to go on with it (no starts a new game), and on an empty slot starts a new game (the start
 * options, StartOptionsScreen). Modes 1 (save) and 4 (load) come from the in-game menu. Up/down pick a
 * slot; the right soft key goes back. A slot is the record store "slot1" to "slot3".
 */
final class SlotScreen extends GameState {
	static final int SLOTS = 3;
	private static final String[] TITLES = { "开始游戏", "保存进度", "", "", "读取进度" };
	private int mode;
	private int choice;
	private Bounds frame;
	/** Set while the question on a saved game (mode 0) is open. */
	private boolean asking;

	SlotScreen(int mode) {
		this.mode = mode;
	}

	final void init() {
		this.frame = new Bounds(12, 53, GameCanvas.screenWidth - 24, 150);
		this.choice = 0;
	}

	/** Back from the question on a saved game: yes goes on with it, no starts a new game. */
	final void start() {
		if (this.asking) {
			this.asking = false;
			if (InfoPanel.result == 0) {
				load("slot" + (this.choice + 1));
			} else {
				this.open(new StartOptionsScreen());
			}
		}
	}

	final void keyAction(int key) {
		switch (key) {
		case -1:
			this.choice = ByteCodec.cycle(0, SLOTS - 1, this.choice, -1);
			break;
		case -2:
			this.choice = ByteCodec.cycle(0, SLOTS - 1, this.choice, 1);
			break;
		case -5:
			String slot = "slot" + (this.choice + 1);
			if (this.mode == 1) {
				save(slot);
				this.open(new StringBuf("存档" + (this.choice + 1) + "已保存"));
			} else if (SaveStore.exists(slot)) {
				if (this.mode == 0) {
					this.asking = true;
					InfoPanel ask = new InfoPanel();
					ask.setup(GameData.getText(13), 2, 0, GameData.getText(16), GameData.getText(17));
					this.open(ask);
				} else {
					load(slot);
				}
			} else if (this.mode == 0) {
				this.open(new StartOptionsScreen());
			} else {
				this.open(TextLabel.newSelected(new StringBuf("存档" + (this.choice + 1) + "是空的")));
			}
			break;
		case -7:
			this.close();
			break;
		}
	}

	/**
	 * Writes the running game: the scene's type, the session, the script, the money and items, the
	 * party, the map and its grid, in a battle the entities on the map, the turn list and the move
	 * range shown, and the scene itself.
	 */
	static void save(String slot) {
		ByteWriter out = new ByteWriter();
		out.allocate(32768);
		BaseScene scene = BaseScene.current;
		out.writeInt(scene.sceneType);
		out.writeInt(App.session.difficulty);
		out.writeInt(App.session.stage);
		out.writeInt(App.session.turn);
		out.writeInt(App.pending == null ? -1 : App.pending.intValue());
		Script.instance.writeTo(out);
		out.writeInt(Bag.coins);
		out.writeInt(Bag.instance.items.size());
		for (int i = 0; i < Bag.instance.items.size(); i++) {
			Item item = (Item) Bag.instance.items.getAt(i);
			out.writeInt(item.id);
			out.writeInt(item.count);
		}
		Party.instance.writeTo(out);
		TileMapManager.instance.saveState(out);
		TileGrid.instance.saveToBytes(out);
		if (scene.sceneType == 2) {
			EntityRegistry map = EntityRegistry.instance;
			out.writeInt(map.size());
			for (int i = 0; i < map.size(); i++) {
				Actor entity = (Actor) map.getAt(i);
				int member = Party.instance.members.indexOfItem(entity);
				out.writeInt(member);
				if (member < 0) {
					entity.writeTo(out);
					out.writeInt(entity.group == null ? -1 : map.indexOfItem(entity.group));
					if (entity instanceof Prop) {
						Prop chest = (Prop) entity;
						out.writeBoolean(chest.unopened);
						out.writeInt(chest.content == null ? -1 : chest.content.id);
						out.writeInt(chest.content == null ? 0 : chest.content.count);
					}
				}
			}
			out.writeInt(ItemList.instance.size());
			for (int i = 0; i < ItemList.instance.size(); i++) {
				out.writeInt(map.indexOfItem(ItemList.instance.getAt(i)));
			}
			BattleLogic.instance.writeTo(out);
		}
		scene.save(out);
		SaveStore store = new SaveStore();
		store.open(slot, 0);
		store.write(out.data, 0, out.position);
		store.close();
	}

	/** Reads back a game save wrote and goes on with it. */
	static void load(String slot) {
		SaveStore store = new SaveStore();
		store.open(slot, 1);
		RecordReader record = new RecordReader();
		record.load(store);
		store.close();
		ByteReader in = new ByteReader();
		in.load(record);
		int type = in.readInt();
		// The game left is released first; then everything is read into the new scene's world.
		BaseScene scene = type == 2 ? (BaseScene) new GameStateBattle() : new GameScene();
		GameState.change(scene);
		App.session = new GameSession();
		App.session.difficulty = in.readInt();
		App.session.stage = in.readInt();
		App.session.turn = in.readInt();
		int pending = in.readInt();
		App.pending = pending < 0 ? null : new Integer(pending);
		Script.instance = new Script();
		Script.instance.readFrom(in);
		Bag.coins = in.readInt();
		Bag.instance.items.clear();
		for (int n = in.readInt(); n-- > 0;) {
			Item item = new Item();
			item.id = in.readInt();
			item.count = in.readInt();
			Bag.instance.items.add(item);
		}
		Party.instance.releaseAll();
		Party.instance.readFrom(in);
		NumUtil.storyMode = 2;
		scene.reset();
		scene.init();
		scene.needsInit = false;
		TileMapManager.instance.loadState(in);
		TileGrid.instance.loadFromBytes(in);
		if (type == 2) {
			EntityRegistry map = EntityRegistry.instance;
			map.clear();
			ItemList.instance.clear();
			int[] groups = new int[in.readInt()];
			for (int i = 0; i < groups.length; i++) {
				int member = in.readInt();
				Actor entity = member >= 0 ? (Actor) Party.instance.members.getAt(member) : Actor.read(in);
				groups[i] = member >= 0 ? -1 : in.readInt();
				if (entity instanceof Prop) {
					Prop chest = (Prop) entity;
					chest.unopened = in.readBoolean();
					int content = in.readInt();
					int count = in.readInt();
					if (content >= 0) {
						chest.content = new Item();
						chest.content.id = content;
						chest.content.count = count;
					}
					chest.setAction(chest.unopened ? 0 : 1);
				}
				entity.finish();
				map.add(entity);
			}
			for (int i = 0; i < groups.length; i++) {
				if (groups[i] >= 0) {
					Actor member = (Actor) map.getAt(i);
					member.group = (UnitGroup) map.getAt(groups[i]);
					member.group.members.add(member);
				}
			}
			for (int n = in.readInt(); n-- > 0;) {
				ItemList.instance.add(map.getAt(in.readInt()));
			}
			BattleLogic.instance.readFrom(in);
		}
		scene.load(in);
	}

	final void draw() {
		this.drawBackground();
		WindowPainter.instance.drawFrame(this.frame);
		UiRenderer.setColor(0xffff00);
		Draw.drawString(new StringBuf(TITLES[this.mode]), GameCanvas.halfWidth, this.frame.top + 8, Graphics.HCENTER);
		for (int i = 0; i < SLOTS; i++) {
			UiRenderer.setColor(i == this.choice ? 0xffff00 : 0xffffff);
			Draw.drawString(new StringBuf("存档" + (i + 1)), GameCanvas.halfWidth, this.frame.top + 40 + i * 30, Graphics.HCENTER);
		}
		UiRenderer.drawSoftkeys(GameCanvas.getString(3412), null);
	}
}
