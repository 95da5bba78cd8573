/**
 * Base type whose hooks all do nothing: byte-stream read and write, two callbacks taking x, y and
 * an anchor, and three getters returning null unless a subclass overrides them.
 */
public class Persistent
{
    void readFrom(final ByteReader byteReader) {
    }
    
    void writeTo(final ByteWriter byteWriter) {
    }
    
    void onEvent(final int x, final int y, final int anchor) {
    }
    
    void onAction(final int x, final int y, final int anchor) {
    }
    
    StringBuf getOverlay() {
        return null;
    }
    
    StringBuf getMenu() {
        return null;
    }
    
    StringBuf getPanel() {
        return null;
    }
}
