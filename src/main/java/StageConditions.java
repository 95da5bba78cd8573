/**
 * The conditions of a stage for the conditions screen: the map's name, the win and lose texts.
 */
final class StageConditions {
	String title;
	StringBuf winCaption;
	StringBuf winText;
	StringBuf loseCaption;
	StringBuf loseText;
}
