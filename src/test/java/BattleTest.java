import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The first stage (script 9300) as a player plays it: the line-up, a turn, the enemies' turns,
 * the chest and the trigger, winning and losing, the conditions screen; a unit's turn (one move,
 * the step back, one action), the skills' and items' rules.
 */
public class BattleTest {
	private static Unit member(int i) {
		return (Unit) Party.instance.members.getAt(i);
	}

	private static Point at(Actor a) {
		return a.getPosition(new Point(0, 0));
	}

	/** Lets the other player units wait until it is unit's turn. */
	private static void turnOf(Unit unit) {
		nextTurn(null);
		while (GameDriver.acting() != unit) {
			Unit other = GameDriver.acting();
			GameDriver.waitTurn();
			nextTurn(other);
		}
	}

	/** Waits for a player turn of another unit than previous. */
	private static void nextTurn(final Unit previous) {
		GameDriver.waitFor("the next player turn", () -> GameState.current instanceof GameStateBattle
				&& GameDriver.battleState() == 22 && GameDriver.acting() != previous);
	}

	@Test
	public void conditionsScreenShowsTheWinAndLoseTexts() {
		GameDriver.newGameToConditions();
		assertSame(GameState.current.owner, BaseScene.current);
		assertEquals(9300, Script.instance.stageId);
		String text = GameDriver.popup();
		assertTrue(text, text.indexOf("胜利条件") >= 0 && text.indexOf("击败所有敌人") > text.indexOf("胜利条件"));
		assertTrue(text, text.indexOf("失败条件") > 0 && text.indexOf("我方全灭") > text.indexOf("失败条件"));
	}

	@Test
	public void lineUpRefusesAnEmptyStartPlacesOneUnitThenAll() {
		GameDriver.newGameToBattle();
		GameDriver.key('*');
		assertEquals("请先配置人物", GameDriver.popup());
		GameDriver.key(GameDriver.FIRE);
		GameDriver.waitFor("the line-up", () -> GameDriver.battleState() == 4);
		GameDriver.key(GameDriver.FIRE);
		assertEquals(3, GameDriver.battleState());
		GameDriver.key(GameDriver.FIRE);
		assertEquals(4, GameDriver.battleState());
		assertSame(member(0), EntityRegistry.instance.objectAt(3, 10));
		assertTrue(member(0).placed);
		assertNull(EntityRegistry.instance.find(member(1)));
		GameDriver.key('#');
		GameDriver.waitFor("the opening text", () -> "战斗开始!".equals(GameDriver.popup()));
		assertSame(member(1), EntityRegistry.instance.objectAt(3, 12));
	}

	@Test
	public void aPlayerTurnMovesWithinItsRangeAndAttacksAnEnemyInReach() {
		GameDriver.newGameToBattle();
		GameDriver.deployAll();
		final Unit mage = GameDriver.acting();
		assertSame(member(1), mage);
		// Four cells is the mage's range: (5, 11) is three steps away, round the chest.
		assertTrue((TileGrid.instance.cellAt(new Point(5, 11)) & 0x10) != 0);
		assertTrue((TileGrid.instance.cellAt(new Point(8, 12)) & 0x10) == 0);
		GameDriver.key(GameDriver.RIGHT);
		GameDriver.key(GameDriver.RIGHT);
		GameDriver.key(GameDriver.UP);
		GameDriver.key(GameDriver.FIRE);
		GameDriver.waitFor("the command menu", () -> GameState.current instanceof CommandMenu);
		assertEquals(5, at(mage).x);
		assertEquals(11, at(mage).y);
		assertTrue(mage.moved);
		// No enemy in reach: the attack is refused with text 193.
		GameDriver.key(GameDriver.FIRE);
		GameDriver.waitFor("the aim", () -> GameDriver.battleState() == 24);
		GameDriver.key(GameDriver.FIRE);
		assertEquals("不在范围内", GameDriver.popup());
		GameDriver.key(GameDriver.FIRE);
		GameDriver.key(GameDriver.RIGHT_SOFT);
		GameDriver.chooseWait();
		// The mage stands next to the chest: it opens.
		GameDriver.waitFor("the chest's message", () -> GameDriver.popup() != null);
		GameDriver.key(GameDriver.FIRE);
		nextTurn(mage);
		final Unit hero = GameDriver.acting();
		GameDriver.waitTurn();
		// The soldier walks up to the mage and hits it on its turn; the mage hits back on its next one.
		GameDriver.waitFor("the mage hit", () -> mage.stats.hp < mage.stats.current.maxHp);
		Unit soldier = (Unit) EntityRegistry.instance.objectAt(6, 11);
		assertEquals(8, soldier.typeId);
		nextTurn(null);
		if (GameDriver.acting() != mage) {
			GameDriver.waitTurn();
			nextTurn(hero);
		}
		assertSame(mage, GameDriver.acting());
		int hp = soldier.stats.hp;
		int exp = mage.stats.experience;
		GameDriver.key(GameDriver.FIRE);
		GameDriver.waitFor("the command menu", () -> GameState.current instanceof CommandMenu);
		GameDriver.key(GameDriver.FIRE);
		GameDriver.waitFor("the aim", () -> GameDriver.battleState() == 24);
		GameDriver.key(GameDriver.FIRE);
		GameDriver.waitFor("the attack", () -> soldier.stats.hp < hp);
		assertTrue(mage.stats.experience > exp);
	}

	@Test
	public void turnsGoByTheGaugesAndTheEnemiesMoveOnTheirOwnTurns() {
		GameDriver.newGameToBattle();
		GameDriver.deployAll();
		// All gauges start equal: the unit last in the turn list, the mage placed last, goes first.
		Unit mage = GameDriver.acting();
		assertSame(member(1), mage);
		assertEquals(mage.stats.current.speed, mage.stats.turnCount);
		Unit soldier = (Unit) EntityRegistry.instance.objectAt(9, 11);
		UnitGroup squad = EntityRegistry.instance.findGroup(1);
		Unit leader = squad.getLeader();
		int leaderX = at(leader).x;
		GameDriver.waitTurn();
		nextTurn(mage);
		assertSame(member(0), GameDriver.acting());
		GameDriver.waitTurn();
		nextTurn(null);
		assertTrue("the soldier came closer", at(soldier).x < 9);
		assertTrue("the squad came closer", at(leader).x < leaderX);
		assertEquals(1, squad.turnState);
	}

	@Test
	public void theChestGivesItsItemAndTheTriggerTalksWhereItStands() {
		GameDriver.newGameToBattle();
		GameDriver.deployAll();
		ObjectList bag = Bag.listItems(3);
		int herbsBefore = bag.isEmpty() ? 0 : ((Item) bag.getAt(0)).count;
		Unit mage = GameDriver.acting();
		GameDriver.key(GameDriver.RIGHT);
		GameDriver.key(GameDriver.FIRE);
		GameDriver.chooseWait();
		GameDriver.waitFor("the chest's message", () -> GameDriver.popup() != null);
		assertEquals("获得了2个\u0000[药草]", GameDriver.popup());
		ObjectList herbs = Bag.listItems(3);
		assertEquals(1, ((Item) herbs.getAt(0)).id);
		assertEquals(herbsBefore + 2, ((Item) herbs.getAt(0)).count);
		GameDriver.key(GameDriver.FIRE);
		nextTurn(mage);
		// The hero ends its action on (6, 11), the trigger's cell.
		GameDriver.key(GameDriver.RIGHT);
		GameDriver.key(GameDriver.RIGHT);
		GameDriver.key(GameDriver.RIGHT);
		GameDriver.key(GameDriver.DOWN);
		GameDriver.key(GameDriver.FIRE);
		GameDriver.chooseWait();
		GameDriver.waitFor("the trigger's text", () -> "前方似乎有什么东西。".equals(GameDriver.popup()));
		// Then its script places a glow on the chest's cell (5, 12) that plays for 60 passes.
		GameDriver.key(GameDriver.FIRE);
		GameDriver.waitFor("the glow", () -> Body.current instanceof MapObject);
		assertEquals(5 * 16 + 8 - TileMapManager.state.viewX, Body.current.posX);
		assertEquals(12 * 16 + 10 - TileMapManager.state.viewY, Body.current.posY);
		GameDriver.waitFor("the glow to end", () -> Body.current == null);
	}

	@Test
	public void beatingEveryEnemyWinsAndTheStoryGoesOn() {
		// Every enemy beaten, the unit waits: the victory banner, fire ends it, and the story goes
		// on with 9401, which opens the item shop after its text.
		GameDriver.winToShop();
		assertSame(BaseScene.current, GameState.current.owner);
		assertTrue(BaseScene.current instanceof GameScene);
		assertEquals(9401, Script.instance.currentScriptId);
		// The settings count the stage won: (stage 0, difficulty 0) once.
		assertEquals(0, GameSaveManager.settings.records[0]);
		assertEquals(0, GameSaveManager.settings.records[1]);
		assertEquals(1, GameSaveManager.settings.records[2]);
	}

	@Test
	public void losingThePartyToTheEnemiesBlowsTakesTheDefeatPath() {
		java.io.ByteArrayOutputStream log = new java.io.ByteArrayOutputStream();
		java.io.PrintStream err = System.err;
		System.setErr(new java.io.PrintStream(log, true));
		GameDriver.newGameToBattle();
		GameDriver.deployAll();
		// The hero is beaten; the mage, at one hit point, falls to the first blow, in the units' pass.
		member(0).die();
		member(1).stats.hp = 1;
		while (!"我方全灭了……".equals(GameDriver.popup())) {
			if (GameState.current instanceof GameStateBattle && GameDriver.battleState() == 22) {
				GameDriver.waitTurn();
			}
			GameDriver.pause(50);
		}
		System.setErr(err);
		assertEquals("", log.toString());
		assertEquals(16646150, (int) (Integer) GameDriver.get(GameState.current.owner, "state"));
		GameDriver.key(GameDriver.FIRE);
		GameDriver.waitFor("the title menu", () -> GameState.current instanceof TitleScreen);
	}

	@Test
	public void aUnitMovesOnceStepsBackActsOnceAndWaits() {
		GameDriver.newGameToBattle();
		GameDriver.deployAll();
		Unit mage = GameDriver.acting();
		Unit hero = member(0);
		// A move to (3, 11), then back in the command menu: the mage stands on (3, 12) again, and
		// its four cells of range count from there.
		GameDriver.key(GameDriver.UP);
		GameDriver.key(GameDriver.FIRE);
		GameDriver.waitFor("the command menu", () -> GameState.current instanceof CommandMenu);
		assertEquals(11, at(mage).y);
		GameDriver.key(GameDriver.RIGHT_SOFT);
		GameDriver.waitFor("the move range", () -> GameState.current instanceof GameStateBattle && GameDriver.battleState() == 22);
		assertSame(mage, EntityRegistry.instance.objectAt(3, 12));
		assertNull(EntityRegistry.instance.objectAt(3, 11));
		assertTrue((TileGrid.instance.cellAt(new Point(3, 16)) & 0x10) != 0);
		// It moves to (3, 11) once more and waits.
		GameDriver.key(GameDriver.RIGHT_SOFT);
		GameDriver.key(GameDriver.RIGHT_SOFT);
		GameDriver.key(GameDriver.UP);
		GameDriver.key(GameDriver.FIRE);
		command(0);
		nextTurn(mage);
		GameDriver.waitTurn();
		// Next to the hero it heals it first: then the menu offers only waiting, and it may still move.
		turnOf(mage);
		hero.stats.hp = 10;
		int mp = mage.stats.mp;
		GameDriver.key(GameDriver.FIRE);
		skill(2);
		use();
		GameDriver.waitFor("the heal", () -> hero.stats.hp == 40);
		assertEquals(mp - 8, mage.stats.mp);
		GameDriver.waitFor("the move after the heal", () -> GameDriver.battleState() == 23);
		GameDriver.key(GameDriver.FIRE);
		GameDriver.waitFor("the command menu", () -> GameState.current instanceof CommandMenu);
		assertEquals(1, GameDriver.get(GameState.current, "count"));
		GameDriver.key(GameDriver.RIGHT_SOFT);
		GameDriver.key(GameDriver.DOWN);
		GameDriver.key(GameDriver.FIRE);
		nextTurn(mage);
		assertEquals(12, at(mage).y);
	}

	/** In the command menu: down to entry (2 attack, 3 skill, 4 item, 0 wait), then fire. */
	private static void command(int entry) {
		GameDriver.waitFor("the command menu", () -> GameState.current instanceof CommandMenu);
		int[] entries = (int[]) GameDriver.get(GameState.current, "entries");
		while (entries[(Integer) GameDriver.get(GameState.current, "cursor")] != entry) {
			GameDriver.key(GameDriver.DOWN);
		}
		GameDriver.key(GameDriver.FIRE);
	}

	/** From the command menu, the skill at index of the unit's list (by id) picked; aims it at the first target. */
	private static void skill(int index) {
		command(3);
		GameDriver.waitFor("the skill list", () -> GameState.current instanceof ItemMenu);
		for (int i = 0; i < index; i++) {
			GameDriver.key(GameDriver.DOWN);
		}
		GameDriver.key(GameDriver.FIRE);
	}

	/** The aimed skill, or the list's pick, is refused with text 182; back to the command menu. */
	private static void refused(boolean aimed) {
		if (aimed) {
			use();
		}
		assertEquals("没有效果", GameDriver.popup());
		GameDriver.key(GameDriver.FIRE);
		GameDriver.key(GameDriver.RIGHT_SOFT);
	}

	/** The aimed skill is used on the first target. */
	private static void use() {
		GameDriver.waitFor("the aim", () -> GameState.current instanceof GameStateBattle && GameDriver.battleState() == 21);
		GameDriver.key(GameDriver.FIRE);
	}

	@Test
	public void skillsAndItemsKeepTheirRulesAndFireOpensOnTheTriggersCell() {
		GameDriver.newGameToBattle();
		GameDriver.deployAll();
		Unit mage = GameDriver.acting();
		Unit hero = member(0);
		// Only the soldier stays, so no blow keeps a unit of the party from its turn.
		for (int i = EntityRegistry.instance.size(); i-- > 0;) {
			Unit m = ((Actor) EntityRegistry.instance.getAt(i)).getUnit();
			if (m != null && m.typeId == 9) {
				m.die();
			}
		}
		// The mage's list by id: attack, fire, heal, cure, restore, revive. Fire needs level 6.
		GameDriver.key(GameDriver.FIRE);
		skill(1);
		refused(false);
		// It walks to the trigger's cell (6, 11), which raises it to level 6.
		GameDriver.key(GameDriver.RIGHT_SOFT);
		GameDriver.waitFor("the move range", () -> GameState.current instanceof GameStateBattle && GameDriver.battleState() == 22);
		GameDriver.key(GameDriver.RIGHT);
		GameDriver.key(GameDriver.RIGHT);
		GameDriver.key(GameDriver.RIGHT);
		GameDriver.key(GameDriver.UP);
		GameDriver.key(GameDriver.FIRE);
		command(0);
		GameDriver.waitFor("the trigger's text", () -> GameDriver.popup() != null);
		GameDriver.key(GameDriver.FIRE);
		GameDriver.waitFor("the level", () -> mage.stats.base.level == 6);
		// The hero steps next to it, by the chest, which gives two herbs.
		nextTurn(mage);
		GameDriver.key(GameDriver.RIGHT);
		GameDriver.key(GameDriver.RIGHT);
		GameDriver.key(GameDriver.DOWN);
		GameDriver.key(GameDriver.FIRE);
		command(0);
		GameDriver.waitFor("the chest's message", () -> GameDriver.popup() != null);
		GameDriver.key(GameDriver.FIRE);
		turnOf(mage);
		hero.stats.hp = hero.stats.current.maxHp;
		// Fire is offered now; the revive, the cure, the restore and the heal refuse a living, healthy hero.
		GameDriver.key(GameDriver.FIRE);
		skill(1);
		GameDriver.waitFor("the aim", () -> GameState.current instanceof GameStateBattle && GameDriver.battleState() == 21);
		GameDriver.key(GameDriver.RIGHT_SOFT);
		for (int i = 5; i >= 2; i--) {
			skill(i);
			refused(true);
		}
		// A skill above the mage's magic points is refused in the list; the restore costs none.
		mage.stats.mp = 3;
		skill(2);
		refused(false);
		hero.stats.mp = 0;
		skill(4);
		use();
		GameDriver.waitFor("the restore", () -> hero.stats.mp == hero.stats.current.maxMp);
		assertEquals(3, mage.stats.mp);
		GameDriver.waitFor("the move after it", () -> GameDriver.battleState() == 23);
		GameDriver.key(GameDriver.RIGHT_SOFT);
		// The hero's herb lends it the heal: the herb is spent, not its magic points.
		turnOf(hero);
		mage.stats.hp = 10;
		int mp = hero.stats.mp;
		GameDriver.key(GameDriver.FIRE);
		command(4);
		GameDriver.waitFor("the bag", () -> GameState.current instanceof ItemMenu);
		GameDriver.key(GameDriver.FIRE);
		use();
		GameDriver.waitFor("the herb's heal", () -> mage.stats.hp == 40);
		assertEquals(mp, hero.stats.mp);
		assertEquals(1, ((Item) Bag.listItems(3).getAt(0)).count);
		GameDriver.waitFor("the move after it", () -> GameDriver.battleState() == 23);
		GameDriver.key(GameDriver.RIGHT_SOFT);
		// The revive brings the beaten hero back; the cure takes effect 11 off it.
		turnOf(mage);
		mage.stats.mp = mage.stats.current.maxMp;
		hero.die();
		GameDriver.key(GameDriver.FIRE);
		skill(5);
		use();
		GameDriver.waitFor("the revive", () -> hero.alive);
		assertEquals(20, hero.stats.hp);
		GameDriver.waitFor("the move after it", () -> GameDriver.battleState() == 23);
		// Effect 11 keeps the hero from acting: its turn passes by itself.
		assertTrue(EffectManager.instance.addEffect(hero, 11, 3, 0, 0));
		GameDriver.key(GameDriver.RIGHT_SOFT);
		turnOf(mage);
		GameDriver.key(GameDriver.FIRE);
		skill(3);
		use();
		GameDriver.waitFor("the cure", () -> !EffectManager.instance.hasEffect(hero, 11));
		assertFalse(hero.disabled);
	}
}
