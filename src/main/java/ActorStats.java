/**
 * A unit's numbers. shownDefense and shownRate are its hit and magic points, current.defense and
 * current.rate their maximums. slots hold the three status effects (id, or -1 for none), counters
 * their turns left, flags and records their two values.
 */
final class ActorStats {
	int tier;
	int abilityValue;
	int shownDefense;
	int shownRate;
	int experience;
	int turnCount;
	int state;
	AbilityBook abilityBook;
	Block base = new Block();
	Block current = new Block();
	Points points = new Points();
	int[] flags = new int[3];
	int[] slots = { -1, -1, -1 };
	int[] counters = new int[3];
	int[] records = new int[3];

	/** The values from the tables (base) or after items, skills and effects (current). */
	static final class Block {
		int defense, rate, guard, recovery, strength, dexterity, intellect, willpower, vitality, speed, range;
		int level, progress, defenseBonus, rateBonus;
		int attackMax, attackMin, shotMax, shotMin, regeneration, magicAttack, magicDefense, focus, tierBonus, tierRank;
	}

	/** The points a level-up hands out. */
	static final class Points {
		short total, free, skill, attribute;
	}
}
