import java.util.Vector;

/**
 * An area of cells as offsets from a centre. A directional area lists its offsets in runs of
 * four, up, down, left, right; TrailWalker reports the direction of each.
 */
final class Area {
	Vector offsets = new Vector();
	private boolean directional;

	Area(boolean directional) {
		this.directional = directional;
	}

	final void add(int x, int y) {
		this.offsets.addElement(new Point(x, y));
	}

	final boolean hasNext() {
		return this.directional;
	}

	final Enumerator iterator() {
		ObjectList list = new ObjectList();
		for (int i = 0; i < this.offsets.size(); i++) {
			list.add(this.offsets.elementAt(i));
		}
		TrailWalker walker = new TrailWalker();
		walker.source = this;
		walker.inner = list.iterator();
		return walker;
	}

	/** 0 up, 1 down, 2 left, 3 right: the main axis of the offset. */
	final int directionOf(Point offset) {
		if (Math.abs(offset.y) >= Math.abs(offset.x)) {
			return offset.y < 0 ? 0 : 1;
		}
		return offset.x < 0 ? 2 : 3;
	}
}
