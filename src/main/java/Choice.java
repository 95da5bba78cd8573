/**
 * One row of the story scene's choice box: its text, and the value that picking it puts in the
 * script variable.
 */
final class Choice {
    int variable;
    int value;
    StringBuf text;
}
