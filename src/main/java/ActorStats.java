/**
 * A unit's numbers: hp and mp are its hit and magic points, current.maxHp and current.maxMp
 * their maximums. slots hold the three status effects (id, or -1 for none), counters
 * their turns left, flags and records their two values.
 */
final class ActorStats {
	int tier;
	int skillLevels;
	int hp;
	int mp;
	int experience;
	int turnCount;
	int state;
	SkillBook skillBook;
	Block base = new Block();
	Block current = new Block();
	Points points = new Points();
	int[] flags = new int[3];
	int[] slots = { -1, -1, -1 };
	int[] counters = new int[3];
	int[] records = new int[3];

	/** The values from the tables (base) or after items, skills and effects (current). */
	static final class Block {
		int maxHp, maxMp, guard, recovery, strength, dexterity, intellect, willpower, vitality, speed, range;
		int level, progress, maxHpBonus, maxMpBonus;
		int attackMax, attackMin, shotMax, shotMin, regeneration, magicAttack, magicDefense, focus, tierBonus, tierRank;
	}

	/** The points a level-up hands out. */
	static final class Points {
		short total, free, skill, attribute;
	}
}
