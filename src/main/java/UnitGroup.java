/**
 * A kind-2 entity: an enemy squad. Its members are units on the map that act one after another
 * on the squad's turn. Orders: 0 idle, 1 about to act, 2 acting, 5 done, 6 beaten (the squad
 * leaves the turn list).
 */
class UnitGroup extends Actor {
	private static final Point[] NO_CELLS = { null };
	ObjectList members = new ObjectList();
	private int order;
	private Unit acting;

	Point[] shape() {
		return NO_CELLS;
	}

	UnitGroup getGroup() {
		return this;
	}

	final void setGroupId(int groupId) {
		this.id = groupId;
	}

	/** A new enemy of typeId at level on the free cell nearest the squad. */
	final void addMember(int typeId, int level, int groupId) {
		Unit member = (Unit) Actor.create(1, typeId, 0, level);
		member.faction = 2;
		member.group = this;
		member.setPosition(BaseScene.freeCellNear(member, this.position));
		EntityRegistry.instance.register(member);
		this.members.add(member);
	}

	/** The first member still standing, or null. */
	final Unit getLeader() {
		for (int i = 0; i < this.members.size(); i++) {
			Unit member = (Unit) this.members.getAt(i);
			if (member.alive) {
				return member;
			}
		}
		return null;
	}

	final boolean hasFinished() {
		return this.getLeader() == null;
	}

	final void setOrder(int order) {
		this.order = order;
		if (order == 6) {
			this.alive = false;
		}
	}

	final int getOrderState() {
		return this.order;
	}

	void startTurn() {
		super.startTurn();
		Unit leader = this.getLeader();
		this.stats.turnCount = leader == null ? 0 : leader.stats.current.speed;
	}

	/** While acting, starts each living member's turn in order and waits for it to end. */
	boolean update() {
		if (this.order == 2) {
			if (this.acting != null && this.acting.alive && this.acting.animState != 23) {
				return true;
			}
			if (this.acting != null) {
				this.acting.turnState = 1;
				this.acting.animState = 0;
			}
			int next = this.members.indexOfItem(this.acting) + 1;
			while (next < this.members.size() && !((Unit) this.members.getAt(next)).alive) {
				next++;
			}
			if (next >= this.members.size()) {
				this.acting = null;
				this.order = 5;
				return true;
			}
			this.acting = (Unit) this.members.getAt(next);
			this.acting.startTurn();
			BattleLogic.instance.setAction(this.acting, 29);
		}
		return true;
	}
}
