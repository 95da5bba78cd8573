/**
 * Rectangle tests.
 */
final class Geometry {
	/** Whether inner lies wholly inside outer. */
	static boolean contains(Bounds outer, Bounds inner) {
		return inner.left >= outer.left && inner.top >= outer.top && inner.getRight() <= outer.getRight()
				&& inner.getBottom() <= outer.getBottom();
	}
}
