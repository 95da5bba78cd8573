/**
 * Base iterator that yields nothing: hasNext and isLast return false and next returns null, so
 * subclasses such as ObjectIterator supply the real behavior.
 */
public class Enumerator
{
    boolean hasNext() {
        return false;
    }

    Object next()
    {
        return null;
    }

    boolean isLast() {
        return false;
    }
}
