public final class ImagePanel extends Bounds
{
    Clip leftItem;
    Clip rightItem;
    int  posX;
    int  posY;
    int  level;
    
    public ImagePanel() {
        super();
        this.setBounds(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        this.level = 0;
        this.rightItem = (this.leftItem = null);
    }
    
    /**
     * Centres a 176-wide area when leftItem is set; for example, a 240-wide screen gives 32.
     */
    final int getOffsetX() {
        int n = 0;
        if (this.leftItem != null) {
            n = (GameCanvas.screenWidth - 176) / 2;
        }
        return n;
    }
    
    /**
     * Centres a 158 + 55 = 213-high area; for example, a 320-high screen gives 53.
     */
    final int getOffsetY() {
        int n = 0;
        if (this.leftItem != null) {
            n = (GameCanvas.screenHeight - 158 - 55) / 2;
        }
        return n;
    }
    
    /**
     * Field order must match readFrom: super, posX, posY, level, then for each item a presence
     * flag followed by its id.
     */
    final void writeTo(final ByteWriter byteWriter) {
        super.writeTo(byteWriter);
        byteWriter.writeInt(this.posX);
        byteWriter.writeInt(this.posY);
        byteWriter.writeInt(this.level);
        if (byteWriter.writeBoolean(this.leftItem != null)) {
            byteWriter.writeInt(this.leftItem.id);
        }
        if (byteWriter.writeBoolean(this.rightItem != null)) {
            byteWriter.writeInt(this.rightItem.id);
        }
    }
    
    final void readFrom(final ByteReader byteReader) {
        super.readFrom(byteReader);
        this.posX = byteReader.readInt();
        this.posY = byteReader.readInt();
        this.level = byteReader.readInt();
        this.leftItem = null;
        int id = 0;
        if (byteReader.readBoolean()) {
            id = byteReader.readInt();
            // Items are rebuilt from their saved ids.
            this.leftItem = UiRenderer.loadEntryImage(id);
        }
        this.rightItem = null;
        if (byteReader.readBoolean()) {
            this.rightItem = UiRenderer.loadEntryImage(byteReader.readInt());
        }
    }
}
