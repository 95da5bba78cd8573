import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A unit at 100 experience levels up after the next action in the battle (LevelUpDialog): it
 * learns a skill level from its class's list (ItemMenu) and changes class when the class table
 * allows it.
 */
public class LevelUpTest {
	private static Unit member(int i) {
		return (Unit) Party.instance.members.getAt(i);
	}

	/** In the line-up's first turns: unit gets 100 experience; both party units wait and the enemies' turn brings the level-up. */
	private static void levelUp(Unit unit) {
		unit.stats.experience = 100;
		GameDriver.waitTurn();
		GameDriver.waitFor("the second turn", () -> GameDriver.battleState() == 22 && GameDriver.acting() == member(0));
		GameDriver.waitTurn();
		GameDriver.waitFor("the level-up text", () -> GameState.current instanceof TextLabel && GameState.current.owner instanceof LevelUpDialog);
	}

	/** Takes the first skill offered and answers yes; returns the text that follows. */
	private static String learnFirst() {
		GameDriver.key(GameDriver.FIRE);
		GameDriver.waitFor("the skills to learn", () -> GameState.current instanceof ItemMenu);
		GameDriver.key(GameDriver.FIRE);
		GameDriver.waitFor("the question", () -> GameState.current instanceof InfoPanel);
		GameDriver.key(GameDriver.FIRE);
		GameDriver.waitFor("the skill learnt", () -> GameDriver.popup() != null && GameDriver.popup().indexOf("学会了") > 0);
		GameDriver.key(GameDriver.FIRE);
		GameDriver.waitFor("the text after it", () -> GameDriver.popup() != null || GameState.current instanceof GameStateBattle);
		return GameDriver.popup();
	}

	@Test
	public void theHeroLearnsASkillLevelAndChangesClassWhenTheTableAllows() {
		GameDriver.newGameToBattle();
		GameDriver.deployAll();
		Unit hero = member(0);
		hero.stats.skillBook.addLevel(0, 1);
		int strength = hero.stats.current.strength;
		levelUp(hero);
		assertEquals("艾伦/剑士\u0000\u0000请选择要学习的技能。", GameDriver.popup());
		String text = learnFirst();
		assertEquals(3, hero.stats.skillBook.findById(0).getLevel());
		// Class 2 needs skill 0 at level 3.
		assertTrue(text, text.indexOf("骑士") > 0);
		assertEquals(2, hero.typeId);
		GameDriver.key(GameDriver.FIRE);
		GameDriver.waitFor("the battle again", () -> GameState.current instanceof GameStateBattle);
		assertEquals(0, hero.stats.experience);
		assertTrue(hero.stats.current.strength > strength);
		// Class 2's row: 80 hit points and 6 a level in tier 2.
		assertEquals(110, hero.stats.current.maxHp);
	}

	@Test
	public void noClassChangeBeforeItsSkillLevel() {
		GameDriver.newGameToBattle();
		GameDriver.deployAll();
		Unit hero = member(0);
		levelUp(hero);
		learnFirst();
		GameDriver.waitFor("the battle again", () -> GameState.current instanceof GameStateBattle);
		assertEquals(2, hero.stats.skillBook.findById(0).getLevel());
		assertEquals(0, hero.typeId);
	}

	@Test
	public void learningPagesShowsTheDetailAndUsesUpTheItemThatLendsTheSkill() {
		GameDriver.newGameToBattle();
		GameDriver.deployAll();
		Unit mage = member(1);
		Item herbs = new Item();
		herbs.id = 1;
		herbs.count = 1;
		Bag.instance.addItem(herbs);
		levelUp(mage);
		GameDriver.key(GameDriver.FIRE);
		GameDriver.waitFor("the skills to learn", () -> GameState.current instanceof ItemMenu);
		final GameState list = GameState.current;
		ObjectList offered = (ObjectList) GameDriver.get(list, "items");
		assertEquals(2, offered.size());
		// Back is refused: a skill must be chosen.
		GameDriver.key(GameDriver.RIGHT_SOFT);
		assertEquals("请选择要学习的技能", GameDriver.popup());
		GameDriver.key(GameDriver.FIRE);
		GameDriver.waitFor("the list again", () -> GameState.current == list);
		GameDriver.key(GameDriver.DOWN);
		assertEquals(1, GameDriver.get(list, "selected"));
		GameDriver.key(GameDriver.LEFT_SOFT);
		assertEquals(3, GameDriver.get(list, "pageSize"));
		GameDriver.key(GameDriver.FIRE);
		GameDriver.waitFor("the question", () -> GameState.current instanceof InfoPanel);
		GameDriver.key(GameDriver.FIRE);
		GameDriver.waitFor("the skill learnt", () -> GameDriver.popup() != null && GameDriver.popup().indexOf("学会了") > 0);
		assertTrue(GameDriver.popup(), GameDriver.popup().endsWith("[治疗 2级]学会了!"));
		assertEquals(2, mage.stats.skillBook.findById(113).getLevel());
		assertTrue(Bag.listItems(3).isEmpty());
	}
}
