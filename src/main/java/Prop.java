/**
 * A kind-0 entity: a chest with its content (closed until opened), or an obstacle.
 */
class Prop extends Actor {
	Item content;
	boolean unopened = true;

	/** Frees its cells. */
	final void detach() {
		TileGrid.instance.removeActor(this);
	}
}
