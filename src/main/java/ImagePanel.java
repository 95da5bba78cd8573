/**
 * The story scene's pictures: the left image centred with its area, the right one at posX, posY,
 * and the fill colour behind them.
 */
public final class ImagePanel extends Bounds
{
    Clip leftImage;
    Clip rightImage;
    int  posX;
    int  posY;
    int  fillColor;
    
    public ImagePanel() {
        super();
        this.setBounds(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        this.fillColor = 0;
        this.rightImage = (this.leftImage = null);
    }
    
    /**
     * Centres a 176-wide area when leftImage is set; for example, a 240-wide screen gives 32.
     */
    final int getOffsetX() {
        int n = 0;
        if (this.leftImage != null) {
            n = (GameCanvas.screenWidth - 176) / 2;
        }
        return n;
    }
    
    /**
     * Centres a 158 + 55 = 213-high area; for example, a 320-high screen gives 53.
     */
    final int getOffsetY() {
        int n = 0;
        if (this.leftImage != null) {
            n = (GameCanvas.screenHeight - 158 - 55) / 2;
        }
        return n;
    }
    
    /**
     * Field order must match readFrom: super, posX, posY, fillColor, then for each image a presence
     * flag followed by its id.
     */
    final void writeTo(final ByteWriter byteWriter) {
        super.writeTo(byteWriter);
        byteWriter.writeInt(this.posX);
        byteWriter.writeInt(this.posY);
        byteWriter.writeInt(this.fillColor);
        if (byteWriter.writeBoolean(this.leftImage != null)) {
            byteWriter.writeInt(this.leftImage.id);
        }
        if (byteWriter.writeBoolean(this.rightImage != null)) {
            byteWriter.writeInt(this.rightImage.id);
        }
    }
    
    final void readFrom(final ByteReader byteReader) {
        super.readFrom(byteReader);
        this.posX = byteReader.readInt();
        this.posY = byteReader.readInt();
        this.fillColor = byteReader.readInt();
        this.leftImage = null;
        int id = 0;
        if (byteReader.readBoolean()) {
            id = byteReader.readInt();
            // Images are rebuilt from their saved ids.
            this.leftImage = UiRenderer.loadEntryImage(id);
        }
        this.rightImage = null;
        if (byteReader.readBoolean()) {
            this.rightImage = UiRenderer.loadEntryImage(byteReader.readInt());
        }
    }
}
