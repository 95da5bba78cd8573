/**
 * Base of the scenes that run a script: the story scene (GameScene, type 4) and the battle
 * (GameStateBattle, type 2). Each pass it steps the running tasks (Task.tasks) and, while no
 * active task runs, the script.
 */
class BaseScene extends GameState {
	static BaseScene current;

	int sceneType;
	/** What isReady answers while a task holds the script. */
	boolean done = true;
	/** The effect object the script placed last (extended command 217). */
	MapObject effect;

	BaseScene() {
		current = this;
	}

	/** Drops the tasks of the scene that is left. */
	static void releaseShared() {
		Task.tasks.clear();
	}

	/** Clears the tasks and sets up an empty map and grid for the view above the soft-key band. */
	void reset() {
		Task.tasks.clear();
		TileMapManager.instance.initMap(GameCanvas.screenWidth, GameCanvas.screenHeight - 38);
		TileGrid.instance.reset();
	}

	/** True while no task the script waits for is running. */
	final boolean isIdle() {
		for (int i = 0; i < Task.tasks.size(); i++) {
			if (((Task) Task.tasks.getAt(i)).active) {
				return false;
			}
		}
		return true;
	}

	void draw() {
		this.paint();
	}

	void paint() {
	}

	void tick() {
		super.tick();
		for (int i = 0; i < Task.tasks.size();) {
			Task task = (Task) Task.tasks.getAt(i);
			task.update();
			if (task.isDone()) {
				task.active = false;
				Task.tasks.removeAt(i);
			} else {
				i++;
			}
		}
		// The effect playing over the map ends when its time is up.
		if (Body.current != null) {
			Body.current.update();
			if (!Body.current.tick()) {
				Body.current.stop();
			}
		}
		this.runScript();
	}

	/**
	 * Runs the script until a command yields, a task holds it, or another screen takes over.
	 * An instruction is a 16-bit opcode. With the top bit clear it is a command, handed to
	 * executeCommand with five 16-bit operands after it; with the top bit set the low bits are an
	 * extended command, handed to executeExtCommand, which reads the operands it has. The
	 * subclasses handle their own opcodes; these are the ones every scene runs:
	 *   extended 200 end: the script stops
	 *   extended 201 jump m: goes on at method m of the script
	 *   extended 202 set v, n: variable v = n
	 *   extended 203 if v, n, m: goes on at method m when variable v is n
	 *   extended 204 scene type, value: a new story scene (type 4; value 1 plays the opening
	 *       scroll first) or the battle of the stage 208 chose (type 2; value the story script
	 *       that follows it)
	 *   extended 206 wait n: the script waits n passes
	 *   extended 207 title: back to the title menu
	 *   extended 208 stage n: the title card of stage n (LevelTable row n, script variable 1)
	 *   extended 209 map event type, value, frames: TileMapManager.addEvent (shakes, fades, ...)
	 *   extended 210 join t: a unit of type t joins the party
	 *   extended 211 spawn t, level, side, x, y: a unit on the map, by the free cell nearest x, y
	 *   extended 212 map id, x, y: loads the map, the camera at x, y
	 *   extended 213 say t: text t in a popup
	 *   extended 214 shop s: the item shop stocked as shop s
	 *   extended 215 ending: the ending text, then the title menu
	 *   extended 217 effect s, a, u, n, k: an effect object of kind k, sprite s playing animation
	 *       a, that follows unit u and plays for n passes (8388607 until the battle ends)
	 *   extended 218 effect event type, subtype, p3, p4: an event for that effect object; type 5
	 *       places and shows it (MapObject.handleEvent), others go on to the unit it follows
	 * Any other command skips its operands.
	 */
	private void runScript() {
		Script script = Script.instance;
		while (script.running && GameState.current == this && this.isIdle()) {
			int op = script.currentScript.readUnsignedShort();
			boolean goOn = (op & 0x8000) != 0 ? this.executeExtCommand(op & 0x7FFF) : this.executeCommand(op);
			if (!goOn) {
				break;
			}
		}
	}

	boolean executeCommand(int command) {
		Script.instance.skip(10);
		return true;
	}

	boolean executeExtCommand(int command) {
		Script script = Script.instance;
		switch (command) {
		case 200:
			script.stop();
			return false;
		case 201:
			script.currentScript.enterMethod(script.readInt());
			return true;
		case 202: {
			int index = script.readInt();
			script.set(index, script.readInt());
			return true;
		}
		case 203: {
			int index = script.readInt();
			int value = script.readInt();
			int method = script.readInt();
			if (script.get(index) == value) {
				script.currentScript.enterMethod(method);
			}
			return true;
		}
		case 204: {
			// The scene type: 4 the story scene (the value is its intro), 2 the battle of the stage
			// 208 chose (the value is the story script that follows it).
			int type = script.readInt();
			int value = script.readInt();
			if (type == 2) {
				App.pending = new Integer(value);
				script.stageId = 9300 + script.get(1);
				change(new GameStateBattle());
				script.runScript(script.stageId, 0);
				return false;
			}
			NumUtil.storyMode = value;
			NumUtil.introScroll = 0;
			change(new GameScene());
			return false;
		}
		case 206: {
			CountdownTask wait = new CountdownTask();
			wait.remaining = script.readInt();
			Task.tasks.add(wait);
			return false;
		}
		case 207:
			script.stop();
			SceneManager.instance.finish();
			return false;
		case 208:
			script.set(1, script.readInt());
			this.open(new StageCardScreen());
			return false;
		case 209: {
			int type = script.readInt();
			int value = script.readInt();
			TileMapManager.instance.addEvent(type, value, script.readInt());
			return true;
		}
		case 210:
			Party.instance.addMember(script.readInt());
			return true;
		case 212: {
			// The map the scene plays on, the camera at x, y.
			TileMapManager.instance.loadMap(script.readInt());
			int x = script.readInt();
			TileMapManager.instance.setCameraPosition(x, script.readInt());
			return true;
		}
		case 213:
			this.open(script.readString());
			return false;
		case 215:
			// The end of the story: the game is cleared (which opens the hard difficulty), and
			// GameCanvas scrolls the ending text.
			GameSaveManager.settings.totalScore++;
			GameSaveManager.instance.saveGame();
			script.stop();
			GameCanvas.scrollY = 0;
			GameCanvas.state = 1;
			return false;
		case 214:
			// The item shop stocked as shop (operand) is.
			ShopStock.load(script.readInt());
			this.open(new ItemShopScreen());
			return false;
		case 217: {
			MapObject effect = new MapObject();
			effect.load(script.readInt(), true);
			effect.setAction(script.readInt());
			effect.owner = new EntityRef();
			effect.owner.set(EntityRegistry.instance.findById(script.readInt()));
			effect.timer = script.readInt();
			effect.kind = script.readInt();
			this.effect = effect;
			return true;
		}
		case 218:
			this.effect.handleEvent(script.readInt(), script.readInt(), script.readInt(), script.readInt());
			return true;
		case 211: {
			// A unit of type (operand 1) at a level, on a side, on the free cell nearest x, y.
			Unit unit = (Unit) Actor.create(1, script.readInt(), 0, script.readInt());
			unit.faction = script.readInt();
			int x = script.readInt();
			unit.setPosition(freeCellNear(unit, new Point(x, script.readInt())));
			EntityRegistry.instance.register(unit);
			ItemList.instance.add(unit);
			return true;
		}
		}
		return true;
	}

	/** An effect object of typeId on cell x, y. */
	static void spawnItem(int typeId, int action, int x, int y, int level) {
		Actor item = Actor.create(0, typeId, action, level);
		item.setPosition(new Point(x, y));
		EntityRegistry.instance.register(item);
	}

	/** cell, or the free cell nearest it where actor fits. */
	static Point freeCellNear(Actor actor, Point cell) {
		for (int r = 0; r < 10; r++) {
			for (int dy = -r; dy <= r; dy++) {
				for (int dx = -r; dx <= r; dx++) {
					if (TileGrid.instance.canPlace(cell.x + dx, cell.y + dy, actor, 0x41)) {
						return new Point(cell.x + dx, cell.y + dy);
					}
				}
			}
		}
		return cell;
	}

	/** The soft keys while the player picks where a unit goes: menu and back. */
	final void drawOverlay() {
		UiRenderer.drawSoftkeys(GameCanvas.getString(3413), GameCanvas.getString(3412));
	}

	/** The left soft key opens the in-game menu. */
	void keyPressed(int key) {
		if (key == -6) {
			this.open(new MenuScreen());
		}
	}

	/** Writes the effect object playing over the map, if any. */
	boolean save(ByteWriter out) {
		if (out.writeBoolean(Body.current instanceof MapObject)) {
			Body.current.writeTo(out);
		}
		return true;
	}

	boolean load(ByteReader in) {
		if (in.readBoolean()) {
			this.effect = new MapObject();
			this.effect.readState(in);
			this.effect.activate();
		}
		return true;
	}
}
