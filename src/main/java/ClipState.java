/** A saved Clip blend setting. */
final class ClipState {
	int mode;
	int amount;
}
