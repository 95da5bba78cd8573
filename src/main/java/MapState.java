/**
 * The loaded map and the view over it (TileMapManager.state). The tile buffer is a ring the size
 * of the view; bufferX/bufferY is where world viewX/viewY lands in it.
 */
final class MapState {
	int originX;
	int originY;
	int viewWidth;
	int viewHeight;
	int viewX;
	int viewY;
	int loadedId;
	int bufferX;
	int bufferY;
	int spanX;
	int spanY;
	int pixelWidth;
	int pixelHeight;
	int tileCols;
	int tileRows;
	int layers;
	int layerSize;
	int slotCount;
	/** The step the last scroll actually took. */
	short shiftX;
	short shiftY;
	byte[] tileKind;
	byte[] tileSlot;
	byte[] cellTiles;
	Clip sourceClip;
	Clip tileBuffer;
	Clip[][] tileSets = new Clip[3][];
	String mapName = "";
}
