/**
 * Base with empty hooks for subclasses to override. A null from a getter means nothing to show.
 */
public class Persistent
{
    void readFrom(final ByteReader byteReader) {
    }
    
    void writeTo(final ByteWriter byteWriter) {
    }
    
    void onEvent(final int n, final int n2, final int n3) {
    }
    
    void onAction(final int n, final int n2, final int n3) {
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
