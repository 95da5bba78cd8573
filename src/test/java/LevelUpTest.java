import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A unit at 100 experience levels up after the next action in the battle (QuestDialog): it
 * learns a skill level from its class's list (ItemMenu) and changes class when the class table
 * allows it.
 */
public class LevelUpTest {
	private static Ability member(int i) {
		return (Ability) Inventory.instance.items.getAt(i);
	}

	/** Ends the turn of the unit whose turn it is, by waiting. */
	private static void waitTurn() {
		GameDriver.key(GameDriver.FIRE);
		GameDriver.waitFor("the command menu", () -> GameState.current instanceof CommandMenu);
		GameDriver.key(GameDriver.UP);
		GameDriver.key(GameDriver.FIRE);
	}

	@Test
	public void theHeroLearnsASkillLevelAndChangesClass() {
		GameDriver.newGameToBattle();
		GameDriver.deployAll();
		Ability hero = member(0);
		int strength = hero.stats.current.strength;
		hero.stats.experience = 100;
		waitTurn();
		GameDriver.waitFor("the hero's turn", () -> GameDriver.battleState() == 22 && GameDriver.acting() == hero);
		waitTurn();
		GameDriver.waitFor("the level-up text", () -> GameState.current instanceof TextLabel && GameState.current.owner instanceof QuestDialog);
		assertEquals("艾伦/剑士\u0000\u0000请选择要学习的技能。", GameDriver.popup());
		GameDriver.key(GameDriver.FIRE);
		GameDriver.waitFor("the skills to learn", () -> GameState.current instanceof ItemMenu);
		ObjectList offered = (ObjectList) GameDriver.get(GameState.current, "items");
		assertEquals(1, offered.size());
		assertEquals(2, ((Unit) offered.getAt(0)).getLevel());
		GameDriver.key(GameDriver.FIRE);
		GameDriver.waitFor("the question", () -> GameState.current instanceof InfoPanel);
		GameDriver.key(GameDriver.FIRE);
		GameDriver.waitFor("the skill learnt", () -> GameDriver.popup() != null && GameDriver.popup().indexOf("学会了") > 0);
		assertEquals(2, hero.stats.abilityBook.findById(0).getLevel());
		GameDriver.key(GameDriver.FIRE);
		GameDriver.waitFor("the class change", () -> GameDriver.popup() != null && GameDriver.popup().indexOf("骑士") > 0);
		assertEquals(2, hero.typeId);
		GameDriver.key(GameDriver.FIRE);
		GameDriver.waitFor("the battle again", () -> GameState.current instanceof GameStateBattle);
		assertEquals(0, hero.stats.experience);
		assertTrue(hero.stats.current.strength > strength);
		// Class 2's row: 80 hit points and 6 a level in tier 2.
		assertEquals(110, hero.stats.current.defense);
	}
}
