import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The rules BattleLogic rests on, on the first stage at the mage's first turn: whom a skill may
 * aim at, what an attack and a heal do, and a unit beaten.
 */
public class BattleRulesTest {
	@Test
	public void targetingDamageHealingAndDefeat() {
		GameDriver.newGameToBattle();
		GameDriver.deployAll();
		Unit mage = GameDriver.acting();
		Unit hero = (Unit) Party.instance.members.getAt(0);
		Unit soldier = (Unit) EntityRegistry.instance.objectAt(9, 11);
		Skill attack = mage.stats.skillBook.findDefault();
		Skill heal = mage.stats.skillBook.findById(113);
		assertTrue(mage.canTarget(attack.id, soldier, attack));
		assertFalse(mage.canTarget(attack.id, hero, attack));
		assertTrue(mage.canTarget(heal.id, hero, heal));
		assertFalse(mage.canTarget(heal.id, soldier, heal));

		// An attack: attackMin to attackMax, cut by the guard (guard g keeps 100 / (100 + g)).
		mage.skill = attack;
		mage.target = soldier.getPosition(new Point(0, 0));
		int hp = soldier.stats.hp;
		int most = Math.max(1, mage.stats.current.attackMax * 100 / (100 + soldier.stats.current.guard));
		int least = Math.max(1, mage.stats.current.attackMin * 100 / (100 + soldier.stats.current.guard));
		BattleLogic.instance.setAction(mage, 20);
		assertTrue(hp - soldier.stats.hp >= least && hp - soldier.stats.hp <= most);
		assertEquals(10, mage.stats.experience);
		assertTrue(mage.hasActed);

		// A heal does not go past the maximum.
		mage.skill = heal;
		mage.target = hero.getPosition(new Point(0, 0));
		hero.stats.hp = hero.stats.current.maxHp - 5;
		BattleLogic.instance.setAction(mage, 28);
		assertEquals(hero.stats.current.maxHp, hero.stats.hp);

		// A blow that takes the last hit points beats the unit: it frees its cell, and leaves the map
		// after the units' pass.
		mage.skill = attack;
		mage.target = soldier.getPosition(new Point(0, 0));
		soldier.stats.hp = 1;
		int exp = mage.stats.experience;
		BattleLogic.instance.setAction(mage, 20);
		assertFalse(soldier.alive);
		assertEquals(exp + 30, mage.stats.experience);
		assertEquals(0, TileGrid.instance.cellAt(new Point(9, 11)) & 0x40);
		GameDriver.waitFor("the soldier to leave the map", () -> EntityRegistry.instance.objectAt(9, 11) == null);
	}
}
