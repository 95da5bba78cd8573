/**
 * The rules of a unit's turn in battle. setAction moves a unit's action state (animState): 29
 * starts its turn (4: the player chooses; 10: the unit decides by itself), 30 and 31 show where it
 * can move, 32 aims its attack, 18 walks its path, 20 and 28 carry out its attack or skill on its
 * target, 22 ends its action (1 too: an effect keeps the unit from acting) and 23 its turn. Cell
 * flags it sets on TileGrid: 0x10 a cell the unit can move to, 0x20 an enemy it can reach from
 * one, 0x1000 a cell its skill can aim at, 0x80 the cell it hits.
 */
final class BattleLogic {
	static BattleLogic instance = new BattleLogic();
	private static final int MOVE = 0x10, REACH = 0x20, HIT = 0x80, AIM = 0x1000;
	/** Per cell of the last move range: the index + 1 of the cell it is reached from, 0 when out of reach. */
	private int[] from = new int[0];

	final void setAction(Unit unit, int code) {
		switch (code) {
		case 29:
			unit.animState = unit.faction == 1 ? 4 : 10;
			break;
		case 31:
			// The step back: a unit that has moved goes back to the cell it started from and may
			// move again.
			if (unit.moved) {
				unit.beginMove();
				unit.setPosition(unit.start);
				unit.finish();
				TileGrid.instance.placeActor(unit, null);
				unit.moved = false;
			}
		case 30:
			unit.skill = unit.stats.skillBook.findDefault();
			this.showMoveRange(unit);
			unit.animState = 4;
			break;
		case 32:
			unit.skill = unit.stats.skillBook.findDefault();
			aim(unit);
			break;
		case 18:
			unit.start = unit.getPosition(new Point(0, 0));
			unit.beginMove();
			unit.animState = 18;
			break;
		case 20:
		case 28:
			this.act(unit);
			unit.animState = code;
			unit.actionTime = 8;
			break;
		case 1:
		case 22:
			clearFlags(MOVE | REACH | AIM | HIT);
			unit.hasActed = true;
			unit.animState = 22;
			break;
		default:
			unit.animState = code;
		}
	}

	/** One update of a unit's action: its walk, the end of its attack and, for a unit that acts by itself, its choices. */
	final void step(Unit unit) {
		switch (unit.animState) {
		case 18:
			this.walk(unit);
			break;
		case 20:
		case 28:
			if (--unit.actionTime <= 0) {
				unit.animState = unit.faction == 1 ? 0 : 22;
			}
			break;
		case 10:
			this.decide(unit);
			break;
		case 19:
			Actor other = unit.target == null ? null : EntityRegistry.instance.objectAt(unit.target.x, unit.target.y);
			if (other != null && this.reaches(unit, unit.getPosition(new Point(0, 0)), unit.target)) {
				this.setAction(unit, 20);
			} else {
				unit.animState = 22;
			}
			break;
		case 22:
			if (unit.faction != 1) {
				this.setAction(unit, 22);
				unit.animState = 23;
			}
			break;
		}
	}

	/** Moves the unit one step along its path; at its end the unit takes its cell. */
	private void walk(Unit unit) {
		if (unit.motionState == 1) {
			Point cell = (Point) unit.path.first();
			int x = 8 + 16 * cell.x - TileMapManager.state.viewX;
			int y = 10 + 16 * cell.y - TileMapManager.state.viewY;
			if (NumUtil.abs(x - unit.pixelX) + NumUtil.abs(y - unit.pixelY) > 2) {
				return;
			}
			unit.setPixelPos(x, y);
			unit.motionState = 0;
			unit.setPosition(cell);
			unit.path.removeAt(0);
		}
		if (unit.path.isEmpty()) {
			unit.finishMove();
			unit.moved = true;
			unit.animState = unit.faction == 1 ? 0 : 19;
			return;
		}
		Point next = (Point) unit.path.first();
		unit.facing = unit.direction = next.y < unit.position.y ? 0 : next.y > unit.position.y ? 1 : next.x < unit.position.x ? 2 : 3;
		unit.walk(unit.direction);
	}

	/** A unit that acts by itself walks toward the nearest enemy and attacks it when it can reach it. */
	private void decide(Unit unit) {
		Point pos = unit.getPosition(new Point(0, 0));
		Unit foe = null;
		int best = 10000;
		for (int i = EntityRegistry.instance.size(); i-- > 0;) {
			Unit other = ((Actor) EntityRegistry.instance.getAt(i)).getUnit();
			int d;
			if (other != null && other.alive && other.isEnemyOf(unit.faction)
					&& (d = Metric.instance.distance(pos, other.getPosition(new Point(0, 0)))) < best) {
				best = d;
				foe = other;
			}
		}
		unit.skill = unit.stats.skillBook.findDefault();
		if (foe == null || unit.skill == null) {
			unit.animState = 22;
			return;
		}
		unit.target = foe.getPosition(new Point(0, 0));
		if (canMove(unit)) {
			this.showMoveRange(unit);
			Point goal = this.bestCell(unit, unit.target, false);
			clearFlags(MOVE | REACH);
			if (goal != null && !VectorMath.equalsVec(goal, pos)) {
				this.moveTo(unit, goal);
				this.setAction(unit, 18);
				return;
			}
		}
		unit.animState = 19;
	}

	/** The move range being shown, for a saved game. */
	final void writeTo(ByteWriter out) {
		out.writeInt(this.from.length);
		out.writeInts(this.from, 0, this.from.length);
	}

	final void readFrom(ByteReader in) {
		this.from = new int[in.readInt()];
		in.readInts(this.from, 0, this.from.length);
	}

	static boolean canMove(Unit unit) {
		return !unit.moved && unit.stats.current.range > 0;
	}

	/** Marks the cells the unit can walk to this turn (0x10) and the enemies it can then reach (0x20). */
	final void showMoveRange(Unit unit) {
		clearFlags(MOVE | REACH | AIM | HIT);
		int cols = TileMapManager.state.tileCols;
		int rows = TileMapManager.state.tileRows;
		this.from = new int[cols * rows];
		int[] steps = new int[cols * rows];
		int[] queue = new int[cols * rows];
		Point start = unit.getPosition(new Point(0, 0));
		int head = 0;
		int tail = 0;
		queue[tail++] = start.y * cols + start.x;
		this.from[start.y * cols + start.x] = -1;
		Point cell = new Point(0, 0);
		while (head < tail) {
			int at = queue[head++];
			if (steps[at] >= unit.stats.current.range) {
				continue;
			}
			for (int dir = 0; dir < 4; dir++) {
				cell.x = (short) (at % cols + VectorMath.DIRECTIONS[dir].x);
				cell.y = (short) (at / cols + VectorMath.DIRECTIONS[dir].y);
				int next = cell.y * cols + cell.x;
				if (TileGrid.instance.isInside(cell) && this.from[next] == 0 && (TileGrid.instance.cellAt(cell) & 0x41) == 0) {
					this.from[next] = at + 1;
					steps[next] = steps[at] + 1;
					queue[tail++] = next;
					TileGrid.instance.orCellAt(cell, MOVE);
				}
			}
		}
		for (int i = EntityRegistry.instance.size(); i-- > 0;) {
			Unit other = ((Actor) EntityRegistry.instance.getAt(i)).getUnit();
			if (other != null && unit.skill != null && other.isEnemyOf(unit.faction)) {
				Point at = other.getPosition(new Point(0, 0));
				if (this.bestCell(unit, at, true) != null) {
					TileGrid.instance.orCellAt(at, REACH);
				}
			}
		}
	}

	/**
	 * Of the cells in the move range and the unit's own, the nearest to the unit from which its skill
	 * reaches target; when none does and inReach is false, the one nearest to target.
	 */
	private Point bestCell(Unit unit, Point target, boolean inReach) {
		int cols = TileMapManager.state.tileCols;
		Point best = null;
		int bestScore = 100000;
		for (int i = 0; i < this.from.length; i++) {
			if (this.from[i] == 0) {
				continue;
			}
			Point cell = new Point(i % cols, i / cols);
			int score = this.reaches(unit, cell, target) ? Metric.instance.distance(unit.position, cell)
					: inReach ? -1 : 1000 + Metric.instance.distance(cell, target);
			if (score >= 0 && score < bestScore) {
				bestScore = score;
				best = cell;
			}
		}
		return best;
	}

	/** Whether the unit's skill reaches target from cell. */
	private boolean reaches(Unit unit, Point cell, Point target) {
		for (int i = 0; i < unit.skill.reach.offsets.size(); i++) {
			Point offset = (Point) unit.skill.reach.offsets.elementAt(i);
			if (cell.x + offset.x == target.x && cell.y + offset.y == target.y) {
				return true;
			}
		}
		return false;
	}

	/** Makes the path from the unit to cell, a cell of its move range. */
	final void moveTo(Unit unit, Point cell) {
		int cols = TileMapManager.state.tileCols;
		unit.path.clear();
		for (int at = cell.y * cols + cell.x; this.from[at] > 0; at = this.from[at] - 1) {
			unit.path.insertFirst(new Point(at % cols, at / cols), 0);
		}
	}

	/** Makes the path to the nearest cell from which the unit reaches its target. */
	final void prepareMove(Unit unit) {
		Point goal = this.bestCell(unit, unit.target, true);
		this.moveTo(unit, goal);
		markTarget(unit, unit.target, unit.targetIndex);
	}

	/** Shows where the unit's skill can aim (0x1000). */
	private static void aim(Unit unit) {
		clearFlags(MOVE | REACH | AIM | HIT);
		Point pos = unit.getPosition(new Point(0, 0));
		TileGrid.instance.orCells(pos, unit.skill.reach.iterator(), AIM);
	}

	/** Aims the skill or the item's skill the command menu picked. */
	final void openTargeting(Unit unit, GameStateBattle battle) {
		unit.skill = CommandMenu.current.picked;
		aim(unit);
		battle.initAttackCursor();
	}

	final boolean isInRange(Unit unit, Point cell) {
		return (TileGrid.instance.cellAt(cell) & AIM) != 0 && unit.canTarget(cell);
	}

	/** The next cell the skill can aim at in direction dir. */
	final Point nextTarget(Unit unit, Point from, int dir) {
		return TileGrid.instance.moveCursor(unit, unit.skill.reach, dir, from);
	}

	/** Shows the cell the skill will hit. */
	static void showTargets(Unit unit, Point cell, int dir) {
		clearFlags(HIT);
		TileGrid.instance.orCellAt(cell, HIT);
	}

	/** The skill will hit cell. */
	static void markTarget(Unit unit, Point cell, int dir) {
		unit.target = new Point(cell.x, cell.y);
		showTargets(unit, cell, dir);
	}

	static void clearMarks(Unit unit) {
		clearFlags(AIM | HIT);
	}

	private static void clearFlags(int flags) {
		Point cell = new Point(0, 0);
		for (cell.y = 0; cell.y < TileMapManager.state.tileRows; cell.y++) {
			for (cell.x = 0; cell.x < TileMapManager.state.tileCols; cell.x++) {
				TileGrid.instance.andCellAt(cell, ~flags);
			}
		}
	}

	/**
	 * The unit's skill on its target: an attack (kind 15) deals from attackMin to attackMax, a magic
	 * skill (kind 1) magicAttack, each times the skill's power in percent and cut by the target's
	 * guard (guard 100 halves it), at least 1, and puts on the skill's effect, if it has one;
	 * a healing skill (kind 2) gives back its power in hit points (to a beaten unit with its life),
	 * 121 in magic points, and 116-119 take off the effect they cure; any other kind puts its effect on
	 * the target. A skill costs its magic points, an item's skill the item. The unit gains 10
	 * experience, 30 when it beats the target.
	 */
	private void act(Unit unit) {
		Actor entity = EntityRegistry.instance.objectAt(unit.target.x, unit.target.y);
		Unit target = entity == null ? null : entity.getUnit();
		Skill skill = unit.skill;
		unit.hasActed = true;
		if (target == null || skill == null) {
			return;
		}
		int power = skill.valueOf(6, 100);
		if (skill.count == 0) {
			skill.consume();
		} else {
			unit.stats.mp -= skill.valueOf(7, 0);
		}
		ActorStats s = unit.stats;
		switch (skill.kind) {
		case 15:
		case 1: {
			int low = Math.min(s.current.attackMin, s.current.attackMax);
			int attack = skill.kind == 1 ? s.current.magicAttack
					: low + ByteCodec.instance.nextInt(Math.abs(s.current.attackMax - s.current.attackMin) + 1);
			int damage = Math.max(1, attack * power / (100 + target.stats.current.guard));
			target.stats.hp -= damage;
			target.applyChange(2, -damage);
			s.experience += 10;
			if (target.stats.hp <= 0) {
				s.experience += 20;
				target.die();
			} else if (skill.valueOf(8, -1) >= 0) {
				EffectManager.instance.addEffect(target, skill.valueOf(8, -1), skill.valueOf(9, 0), power, 0);
			}
			break;
		}
		case 2:
			if (skill.id >= 116 && skill.id <= 119) {
				EffectManager.instance.removeSecondary(target);
				StatUpdater.instance.recalculate(target);
			} else if (skill.id == 121) {
				target.stats.mp = ByteCodec.stepToward(0, target.stats.current.maxMp, target.stats.mp, power);
			} else {
				if (!target.alive) {
					target.alive = true;
					ItemList.instance.add(target);
				}
				int hp = target.stats.hp;
				target.stats.hp = ByteCodec.stepToward(0, target.stats.current.maxHp, hp, power);
				target.applyChange(2, target.stats.hp - hp);
			}
			s.experience += 10;
			break;
		default:
			EffectManager.instance.addEffect(target, skill.valueOf(8, -1), skill.valueOf(9, 0), power, 0);
			s.experience += 10;
		}
	}
}
