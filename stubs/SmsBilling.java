/**
 * Stand-in for the operator's SMS billing service, which can't be had here: it refuses every
 * message, so no purchase is ever paid.
 */
class SmsBilling {
	static SmsBilling instance = new SmsBilling();

	/** Sends one purchase message for the product; true when it was paid. */
	boolean send(int product) {
		return false;
	}
}
