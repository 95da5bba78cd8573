/**
 * A kind-2 entity: an enemy squad.
 */
class UnitGroup extends Actor {
}
