/**
 * The header of a script file (MethodReader.load): its words, and the code offsets of its
 * methods and extra entries. exitLabel and abortLabel are where a battle sends its script when
 * the battle ends or is abandoned.
 */
final class Header {
	short firstWord;
	short secondWord;
	short thirdWord;
	short fifthWord;
	short seventhWord;
	short exitLabel;
	short abortLabel;
	byte methodCount;
	byte extraCount;
	short[] methodOffsets;
	short[] extraOffsets;
}
