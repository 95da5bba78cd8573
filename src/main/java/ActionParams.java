/**
 * Two stat changes of a skill: StatUpdater's action type and amount each.
 */
final class ActionParams {
	int[] types = new int[2];
	int[] values = new int[2];
}
