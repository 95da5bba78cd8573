/**
 * Plain holder for three ObjectList references and a StringBuf label, with no behavior of its own.
 */
final class Slot2
{
    ObjectList primary;
    ObjectList secondary;
    ObjectList tertiary;
    StringBuf label;
}
