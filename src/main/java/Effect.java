/**
 * A kind-0 entity: a chest with its content, or an obstacle.
 */
class Effect extends Actor {
	Cell content;
}
