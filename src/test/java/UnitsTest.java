import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A new game's party: its units, their stats from the tables (29111 rule rows, 29115 tier
 * bonuses, 29093 starting skills, 29114 ratios), a unit's save round trip, and a status effect
 * counting down over its turns.
 */
public class UnitsTest {
	private static Unit member(int i) {
		return (Unit) Party.instance.members.getAt(i);
	}

	@Test
	public void newGamePartyHasTheTableStatsAndAUnitSavesAndLoadsBack() {
		GameDriver.startToTitle(false);
		GameDriver.newGameToStory();
		assertEquals(2, Party.instance.members.size());
		Unit hero = member(0);
		assertEquals(0, hero.typeId);
		assertEquals(5, hero.stats.base.level);
		assertEquals(1, hero.stats.tier);
		// 60 hit points of the row and 4 a level in tier 1.
		assertEquals(80, hero.stats.current.maxHp);
		assertEquals(80, hero.stats.hp);
		// 14 strength, 1 a level, 2 of the passive skill 0; the first member of the party gets 50
		// more once it is recalculated in the party.
		assertEquals(21, hero.stats.current.strength);
		StatUpdater.instance.recalculate(hero);
		assertEquals(71, hero.stats.current.strength);
		assertEquals(56, hero.stats.current.attackMin);
		assertEquals(85, hero.stats.current.attackMax);
		// Type 1: 6 strength and 1 a level; its book holds the attack, fire, heal, restore, revive and cure.
		assertEquals(11, member(1).stats.current.strength);
		assertEquals(6, member(1).stats.skillBook.count());

		ByteWriter out = new ByteWriter();
		out.allocate(1024);
		hero.writeTo(out);
		ByteReader in = new ByteReader();
		in.data = out.data;
		in.length = out.position;
		Actor copy = Actor.read(in);
		assertNotSame(hero, copy);
		assertEquals(out.position, in.position);
		assertEquals(hero.typeId, copy.typeId);
		assertEquals(hero.stats.base.level, copy.stats.base.level);
		assertEquals(71, copy.stats.current.strength);
		assertEquals(80, copy.stats.hp);
		assertEquals(2, copy.stats.skillBook.count());
		assertEquals(1, copy.stats.skillBook.findById(0).getLevel());
	}

	@Test
	public void aStatusEffectCountsDownOverTurnsAndChangesStatsWhileItLasts() {
		GameDriver.startToTitle(false);
		GameDriver.newGameToStory();
		Unit hero = member(0);
		int speed = hero.stats.current.speed;
		assertTrue(EffectManager.instance.addEffect(hero, 15, 2, -3, 0));
		assertEquals(speed - 3, hero.stats.current.speed);
		assertFalse("the same effect twice", EffectManager.instance.addEffect(hero, 15, 2, -3, 0));
		hero.startTurn();
		assertTrue(EffectManager.instance.hasEffect(hero, 15));
		assertEquals(speed - 3, hero.stats.current.speed);
		hero.startTurn();
		assertFalse(EffectManager.instance.hasEffect(hero, 15));
		assertEquals(speed, hero.stats.current.speed);
	}

	@Test
	public void tierZeroAddsNoBonusAndATypeWithoutARuleRowKeepsItsStats() {
		GameDriver.startToTitle(false);
		GameDriver.newGameToStory();
		// Type 8 at level 3 (tier 1): 45 hit points and 4 a level; tier 0 adds no bonus.
		Actor soldier = Actor.create(1, 8, 0, 3);
		assertEquals(57, soldier.stats.current.maxHp);
		soldier.stats.tier = 0;
		StatUpdater.instance.recalculate(soldier);
		assertEquals(45, soldier.stats.current.maxHp);
		// Type 20 has no row in 29111: the base stats keep what they held.
		soldier.typeId = 20;
		soldier.stats.base.maxHp = 33;
		StatUpdater.instance.recalculate(soldier);
		assertEquals(33, soldier.stats.current.maxHp);
	}
}
