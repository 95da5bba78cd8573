/*
 * Loads a tile map resource into the shared static MapState, keeps a screen-sized wrap-around tile
 * buffer in step with a scrolling view, and copies that buffer out each frame together with timed
 * effects. loadMap packs every map tile into 304x16 strip Clips of 19 tiles each, then rewrites
 * tileKind/tileSlot to point at those strips. setCameraPosition and redrawTiles fill the whole
 * buffer, while scrollBy redraws only the newly exposed edge strips through drawTileRegion.
 * renderTiles reads the event list built by addEvent for shakes, blends and fill overlays, and
 * pruneEvents counts those events down. initMap must run first, since it creates state and the
 * event list that every other method uses.
 */
import javax.microedition.lcdui.Image;

public final class TileMapManager
{
	static TileMapManager instance = new TileMapManager();
	/**
	 * Shared by the instance and the static helpers; null until the first initMap call.
	 */
	static MapState state = null;
	/**
	 * Pending MapEvent effects; value is each event's remaining count and total its starting
	 * count.
	 */
	private ObjectList events = null;

	final void initMap(int screenW, int screenH)
	{
		// state is created once and reused; later calls only reset its fields.
		if (state == null)
			state = new MapState();
		state.originX = 0;
		state.originY = 0;
		state.viewWidth = screenW;
		state.viewHeight = screenH;
		// -1 means no map is loaded, so the next loadMap with any real id does a full load.
		state.loadedId = -1;
		// One-element placeholders until loadMap allocates arrays sized from the map header.
		state.tileKind = new byte[1];
		state.tileSlot = new byte[1];
		state.cellTiles = new byte[1];
		state.sourceClip = Clip.blank;
		state.tileBuffer = new Clip();
		state.tileBuffer.setSize(GameCanvas.screenWidth, GameCanvas.screenHeight);
		events = new ObjectList();
		events.mode = 2;
	}

	/**
	 * The argument named ext_y goes into offsetPoint's x slot, so the second argument is the x
	 * offset; entityToScreen relies on this by passing pixelX second. The view-shifted point is
	 * then scaled down by 16 on each axis, giving tile units.
	 */
	final Point toScreenPoint(Point worldpoint, int ext_y, int ext_x) {
		return VectorMath.divide(offsetPoint(worldpoint, ext_y, ext_x), 16, 16);
	}

	/**
	 * Writes into and returns the same Point, truncating to short; e.g. viewX 32 and ext_x 40 give
	 * x 72.
	 */
	static Point offsetPoint(Point worldpoint, int ext_x, int ext_y) {
		worldpoint.x = (short)(state.viewX + ext_x);
		worldpoint.y = (short)(state.viewY + ext_y);
		return worldpoint;
	}

	/**
	 * Turns a tile cell into a pixel point 8 right and 10 down from the cell's top-left, made
	 * relative to the view; cell (3,2) with view (32,0) gives setPixelPos(24,42).
	 */
	final void placeEntity(Actor act, int visite_x, int visite_y) {
		int _thisx = 8 + ((16) * visite_x);
		int _thisy = 10 + ((16) * visite_y);
		act.setPixelPos(_thisx - state.viewX, _thisy - state.viewY);
	}

	/**
	 * Adds the view origin back to the actor's view-relative position to find the tile under it;
	 * in the placeEntity example 24+32=56, which over 16 lands in column 3.
	 */
	final Point entityToScreen(Point worldpoint, Actor entity) {
		return toScreenPoint(worldpoint, entity.pixelX, entity.pixelY);
	}

	/**
	 * Overwrites tilePosition with converPos and returns that tile's top-left pixel relative to
	 * the view; tile (3,2) with view (32,0) gives (16,32).
	 */
	static Point toViewPoint(Point tilePosition, Point converPos) {
		tilePosition.x = converPos.x;
		tilePosition.y = converPos.y;
		return VectorMath.subtract(VectorMath.multiply(tilePosition, 16, 16), state.viewX, state.viewY);
	}

	/**
	 * Clears every pending effect and leaves one type-4 event with value 1, which the next
	 * pruneEvents call removes.
	 */
	final void queueWait() {
		this.addEvent(4, 0, 0);
	}

	/**
	 * World pixel to view-relative pixel; toLocalY does the same for y.
	 */
	static int toLocalX(int localX) {
		return localX - state.viewX;
	}

	static int toLocalY(int localY) {
		return localY - state.viewY;
	}

	/**
	 * The caller's value goes into param, and param seeds both total and value, so value counts
	 * down under pruneEvents while total keeps the start. A duration of 0 leaves value at 0, which
	 * pruneEvents never removes.
	 */
	final void addEvent(int type, int value, int param) {
		MapEvent temp = new MapEvent();
		temp.type = type;
		temp.param = value;
		temp.total = param;
		temp.value = param;
		switch (type) {

		// type 4 replaces all pending events
		case 4:
			// Value 1 makes this event last for exactly one pruneEvents call.
			temp.value = 1;
			events.clear();
			break;
		}
		events.insertFirst(temp, 0);
	}

	/**
	 * Draws one frame of tiles into sourceClip, limited to the rectangle
	 * (startX,startY)-(endX,endY), then any fill overlay over the whole view. Events are read from
	 * the last index down to 0: for fill types the one read last wins, and for shakes the first
	 * nonzero offset on each axis wins.
	 */
	final void renderTiles(int startX, int startY, int endX, int endY) {
		MapEvent currentEvent;

		short lastScrollX = 0, lastScrollY = 0;
		int scrollX = 0, scrollY = 0;

		int fillProgress = 0;

		int fillMap = -1;
		int _idmap = 0;
		int fillWordX = 0;
		int fillWordY = 0;

		ClipState currentFX = new ClipState();

		int size = events.size();
		while (size-- > 0) {
			currentEvent = (MapEvent) events.getAt(size);
			switch (currentEvent.type) {

			case 8:
				fillWordX = currentEvent.param;
				// Fades out as value counts down: total 10, value 5 gives 50. total must be
				// nonzero or the division throws.
				fillProgress = (100 * currentEvent.value) / currentEvent.total;
				break;

			case 9:
				fillWordX = currentEvent.param;
				// Mirror of type 8, rising as value counts down: total 10 gives 0 at value 10 and
				// 90 at value 1.
				fillProgress = (100 * (currentEvent.total - currentEvent.value)) / currentEvent.total;
				break;

			case 2:
				fillWordX = currentEvent.param;
				// Blinks: odd value gives 100, even gives 0.
				fillProgress = (100 * (currentEvent.value % 2));
				break;
			case 3:
				fillWordX = currentEvent.param;
				fillProgress = 100;
				break;
			case 10:
				fillWordX = currentEvent.param;
				// total is used directly as the overlay strength in percent.
				fillProgress = currentEvent.total;
				break;
			case 0:
				// Alternates between two offsets as value counts down: param 6 gives -3 on even
				// values and +3 on odd ones.
				if (scrollY == 0)
					scrollY = (-currentEvent.param / 2) + (currentEvent.param * (currentEvent.value % 2));
				break;
			case 1:
				if (scrollX == 0)
					scrollX = (-currentEvent.param / 2) + (currentEvent.param * (currentEvent.value % 2));
				break;
			case 11:
				// Selects a blend for the tile copy from the decoded param.
				fillMap = 11;
				_idmap = currentEvent.param;
				break;
			case 12:
				fillMap = 12;
				fillWordY = currentEvent.param;
				break;
			}
		}

		// The view is shifted only for this frame; shiftX/shiftY hold the move actually made after
		// clamping, so the undo below restores the view exactly, even near the map edge.
		if (scrollX != 0 || scrollY != 0) {
			scrollBy(scrollX, scrollY);
			lastScrollX = state.shiftX;
			lastScrollY = state.shiftY;
		}

		// copy the wrapped tile buffer to the screen, clipped to the given rectangle
		if (fillProgress < 100) {

			// At 100 the tile copy is skipped and only the overlay is drawn.
			if (fillMap == 11) {
				currentFX = Clip.setBlend(5, ByteCodec.decode(_idmap));
			} else if (fillMap == 12) {
				currentFX = Clip.setBlend(6, fillWordY);
			}

			// screen area [0, spanX) x [0, spanY)
			{
				// Buffer column bufferX holds world column viewX, so screen [0,spanX) comes from
				// buffer [bufferX,viewWidth) and the rest from [0,bufferX); with viewWidth 240 and
				// bufferX 100, screen 0..139 reads buffer 100..239 and screen 140..239 reads
				// 0..99. Rows split the same way at spanY.
				int x1 = 0, y1 = 0;
				int x2 = 0 + state.spanX, y2 = 0 + state.spanY;
				int srcX = state.bufferX, srcY = state.bufferY;

				if (startX > 0) {
					srcX += startX;
					x1 = startX;
				}
				if (startY > 0) {
					srcY += startY;
					y1 = startY;
				}

				if (x2 > endX)
					x2 = endX;
				if (y2 > endY)
					y2 = endY;

				// Pieces with no width or height, such as the second column block when bufferX is
				// 0, are skipped.
				if (x2 - x1 != 0 && y2 - y1 != 0) {
					Clip.copyRegion(state.tileBuffer, state.sourceClip, x1, y1, x2 - x1, y2 - y1, srcX, srcY);
				}
			}
			// screen area [spanX, spanX + bufferX) x [0, spanY)
			{
				int x1 = state.spanX, y1 = 0;
				int x2 = x1 + state.bufferX, y2 = 0 + state.spanY;
				int srcX = 0, srcY = state.bufferY;

				if (x1 < startX) {
					srcX = 0 + (startX - x1);
					x1 = startX;
				}
				if (startY > 0) {
					srcY += startY;
					y1 = startY;
				}

				if (x2 > endX)
					x2 = endX;
				if (y2 > endY)
					y2 = endY;

				if (x2 - x1 != 0 && y2 - y1 != 0) {
					Clip.copyRegion(state.tileBuffer, state.sourceClip, x1, y1, x2 - x1, y2 - y1, srcX, srcY);
				}
			}
			// screen area [0, spanX) x [spanY, spanY + bufferY)
			{
				int x1 = 0, y1 = state.spanY;
				int x2 = 0 + state.spanX, y2 = y1 + state.bufferY;
				int srcX = state.bufferX, srcY = 0;

				if (startX > 0) {
					srcX += startX;
					x1 = startX;
				}
				if (y1 < startY) {
					srcY = 0 + (startY - y1);
					y1 = startY;
				}

				if (x2 > endX)
					x2 = endX;
				if (y2 > endY)
					y2 = endY;

				if (x2 - x1 != 0 && y2 - y1 != 0) {
					Clip.copyRegion(state.tileBuffer, state.sourceClip, x1, y1, x2 - x1, y2 - y1, srcX, srcY);
				}
			}
			// screen area [spanX, spanX + bufferX) x [spanY, spanY + bufferY)
			{
				int x1 = state.spanX, y1 = state.spanY;
				int x2 = x1 + state.bufferX, y2 = y1 + state.bufferY;
				int srcX = 0, srcY = 0;

				if (x1 < startX) {
					srcX = 0 + (startX - x1);
					x1 = startX;
				}
				if (y1 < startY) {
					srcY = 0 + (startY - y1);
					y1 = startY;
				}

				if (x2 > endX)
					x2 = endX;
				if (y2 > endY)
					y2 = endY;

				if (x2 - x1 != 0 && y2 - y1 != 0) {
					Clip.copyRegion(state.tileBuffer, state.sourceClip, x1, y1, x2 - x1, y2 - y1, srcX, srcY);
				}
			}

			// dispose current fx effect
			if (fillMap == 11 || fillMap == 12) {
				// Restores the state returned by setBlend.
				Clip.restoreEffect(currentFX);
			}
		}

		// Undoes the shake so the stored view position does not drift between frames.
		if (lastScrollX != 0 || lastScrollY != 0) {
			scrollBy(-lastScrollX, -lastScrollY);
		}

		// draw the fill overlay over the whole view
		if (fillProgress > 0) {
			// The decoded fillWordX is passed to drawAt, blended at the fill strength.
			int _tmp = ByteCodec.decode(fillWordX);
			currentFX = Clip.setBlend(1, fillProgress);

			UiRenderer.drawAt(0, 0, state.viewWidth, state.viewHeight, _tmp, fillProgress);
			Clip.restoreEffect(currentFX);
		}

	}

	/**
	 * Moves the view by a relative amount, clamped to the map's pixel size, and redraws only the
	 * buffer strips that come into view. A step that would cross the buffer's edge is split into
	 * two recursive calls at the wrap point.
	 */
	final void scrollBy(int targetX, int targetY) {
		targetX += state.viewX;
		targetY += state.viewY;

		UiRenderer.setScreenState(100);

		if (targetX < 0)
			targetX = 0;
		else if (targetX + state.viewWidth > state.pixelWidth)
			targetX = state.pixelWidth - state.viewWidth;

		// dx is the clamped move, which may be smaller than requested or 0.
		int dx = targetX - state.viewX;

		if (targetY < 0)
			targetY = 0;
		else if (targetY + state.viewHeight > state.pixelHeight)
			targetY = state.pixelHeight - state.viewHeight;

		int dy = targetY - state.viewY;

		int scrollX = 0;

		if (dx > 0) {
			// World column viewX+viewWidth maps to the same buffer column as viewX, so the new
			// strip is drawn at bufferX, in two row pieces matching the vertical wrap, before the
			// view advances.
			if (state.bufferX + dx <= state.viewWidth) {

				drawTileRegion(state.bufferX, state.bufferY, dx, state.spanY, state.viewX + state.viewWidth, state.viewY);
				drawTileRegion(state.bufferX, 0, dx, state.bufferY, state.viewX + state.viewWidth, state.viewY + state.spanY);

				state.viewX += dx;
				state.bufferX += dx;
			} else {
				// Example: viewWidth 240, bufferX 200, dx 60 scrolls 40 to reach the edge,
				// restarts at column 0, then scrolls the remaining 20.
				scrollX = state.viewWidth - state.bufferX;
				scrollBy(scrollX, 0);
				state.bufferX = 0;
				scrollBy(dx - scrollX, 0);
			}
		} else if (dx < 0) {
			// Moving left, the view moves first so the strip drawn is the newly exposed world
			// columns at the new viewX.
			if (state.bufferX + dx >= 0) {
				state.viewX += dx;
				state.bufferX += dx;

				drawTileRegion(state.bufferX, state.bufferY, -dx, state.spanY, state.viewX, state.viewY);
				drawTileRegion(state.bufferX, 0, -dx, state.bufferY, state.viewX, state.viewY + state.spanY);
			} else {
				// Example: bufferX 10, dx -30 scrolls -10 to column 0, treats it as column
				// viewWidth, then scrolls -20, ending at bufferX 220.
				scrollX = -state.bufferX;
				scrollBy(scrollX, 0);
				state.bufferX = state.viewWidth;
				scrollBy(dx - scrollX, 0);
			}
		}

		// Recomputes bufferX from viewX, which also folds a bufferX of viewWidth back to 0.
		if (dx != 0)
			updateTileOffsets();

		int scrollY = 0;

		if (dy > 0) {
			// Same scheme as the x axis, drawing new rows in two column pieces split at spanX.
			if (state.bufferY + dy <= state.viewHeight) {
				drawTileRegion(state.bufferX, state.bufferY, state.spanX, dy, state.viewX, state.viewY + state.viewHeight);
				drawTileRegion(0, state.bufferY, state.bufferX, dy, state.viewX + state.spanX, state.viewY + state.viewHeight);

				state.viewY += dy;
				state.bufferY += dy;

			} else {
				scrollY = state.viewHeight - state.bufferY;
				scrollBy(0, scrollY);
				state.bufferY = 0;
				scrollBy(0, dy - scrollY);
			}
		} else if (dy < 0) {
			if (state.bufferY + dy >= 0) {
				state.viewY += dy;
				state.bufferY += dy;
				drawTileRegion(state.bufferX, state.bufferY, state.spanX, -dy, state.viewX, state.viewY);
				drawTileRegion(0, state.bufferY, state.bufferX, -dy, state.viewX + state.spanX, state.viewY);
			} else {
				scrollY = -state.bufferY;
				scrollBy(0, scrollY);
				state.bufferY = state.viewHeight;
				scrollBy(0, dy - scrollY);
			}
		}
		if (dy != 0)
			updateTileOffsets();

		// The outer call sets these last, so values left by the split steps are replaced by the
		// full move.
		state.shiftX = (short) dx;
		state.shiftY = (short) dy;
	}

	/**
	 * viewX 100 with viewWidth 240 gives bufferX 100 and spanX 140, the width left before the
	 * buffer wraps.
	 */
	private static void updateTileOffsets() {
		state.bufferX = state.viewX % state.viewWidth;
		state.bufferY = state.viewY % state.viewHeight;

		state.spanX = state.viewWidth - state.bufferX;
		state.spanY = state.viewHeight - state.bufferY;
	}

	/**
	 * Fills the buffer rectangle at (destX,destY) with world pixels from (worldX,worldY), trimmed
	 * at the map's far edges. Only the first row and column can start inside a tile (offset world
	 * % 16); later steps are whole 16-pixel tiles and the last is cut to fit. Layers are copied in
	 * order, so later layers land over earlier ones.
	 */
	private static void drawTileRegion(int destX, int destY, int width, int height, int worldX, int worldY) {
		if (worldX + width > state.pixelWidth)
			width = state.pixelWidth - worldX;
		if (worldY + height > state.pixelHeight)
			height = state.pixelHeight - worldY;

		int endX = destX + width;
		int endY = destY + height;

		int curDestY = destY;
		int curWorldY = worldY;
		while (curDestY < endY) {
			int yofs = (curDestY == destY) ? curWorldY % 16 : 0;
			int h = 16 - yofs;
			if (curDestY + h > endY)
				h = endY - curDestY;

			int curDestX = destX;
			int curWorldX = worldX;

			while (curDestX < endX) {

				int xofs = (curDestX == destX) ? curWorldX % 16 : 0;
				int w = 16 - xofs;
				if (curDestX + w > endX)
					w = endX - curDestX;

				int xIndex = curWorldX / 16;
				int yIndex = curWorldY / 16;

				for (int layer = 0; layer < state.layers; layer++) {

					// Cells are stored layer by layer, each layer row-major with tileCols per row.
					int tileIndex = state.cellTiles[layer * state.layerSize + yIndex * state.tileCols + xIndex];

					// Bytes are signed; adding 256 maps -1 to 255.
					if (tileIndex < 0)
						tileIndex += 256;

					// 0xFF marks an empty cell
					if (0xFF != tileIndex) {

						int bmpid = state.tileKind[tileIndex]; // tile set index
						// Slots lie 19 per 304-pixel strip: slot 25 with xofs 4 is pixel 404,
						// which is strip 1 at x 100.
						int tilebufferID = (((state.tileSlot[tileIndex] & 0xFF) << 4) + xofs) / 304; // strip inside the tile set
						Clip.copyRegion(state.tileSets[bmpid][tilebufferID], state.tileBuffer, curDestX, curDestY, w, h, (((state.tileSlot[tileIndex] & 0xFF) << 4) + xofs) % 304, yofs);
					}
				}

				curWorldX += w;
				curDestX += w;
			}
			curWorldY += h;
			curDestY += h;
		}
	}

	/**
	 * Reads the header, source image list, tile kind and slot tables, layered cell grid and one
	 * flag bit per cell for TileGrid. Returns false without loading for -1 or for the id already
	 * loaded; the view is not repositioned here.
	 */
	final boolean loadMap(int resourceID) {
		int tmp = 0;
		System.out.println("Map.Map_init()                                            _s resourceID : " + resourceID);

		if (resourceID == 7030)
			Engine.saveMapDelay = 2;
		if (resourceID == -1) {
			state.loadedId = -1;
			return false;
		}

		if (resourceID == state.loadedId)
			return false;
		
		UiRenderer.clipTo(0, 0, 30000, 30000);
		state.loadedId = resourceID;
		new LoadingScreen(14);
		LoadingScreen.drawLoadingProgress();
		ByteReader nmap;
		nmap = new ByteReader();

		nmap.loadResource(resourceID);
		LoadingScreen.drawLoadingProgress();
		nmap.skip(20);
		StringBuf name;

		// The name text is looked up by the id's offset from 7000.
		name = GameData.getText(82 + (state.loadedId - 7000));
		setMapName(name);

		state.tileCols = nmap.readByte();
		state.tileRows = nmap.readByte();
		state.pixelWidth = state.tileCols << 4;
		state.pixelHeight = state.tileRows << 4;
		nmap.skip(1);
		byte slotCount = nmap.readByte(); // number of source images
		state.layers = nmap.readByte();
		nmap.readByte(); // skip one byte

		state.layerSize = state.tileCols * state.tileRows;

		LoadingScreen.drawLoadingProgress();

		// Each image entry is a short id followed by 2 unused bytes.
		short[] imageIDs = new short[slotCount];
		for (int i = 0; i < slotCount; i++) {
			imageIDs[i] = nmap.readShort();
			nmap.skip(2);
		}

		LoadingScreen.drawLoadingProgress();

		// Read unsigned; tiles outside the base group count as alt tiles, at least 1 so group 1
		// always gets a strip.
		int totalkindSlots = (nmap.readByte() & 0xff);
		int baseSlots = (nmap.readByte() & 0xff);
		state.slotCount = baseSlots;
		int altSlots = totalkindSlots - baseSlots;
    if (altSlots == 0)
      altSlots = 1;

		LoadingScreen.drawLoadingProgress();

		for (int i = 0; i < 3; i++)
			state.tileSets[i] = null;

		// 40 base tiles need 640 pixels; 640/304 is 2, so 3 strips are made.
		int baseSetCount = (baseSlots << 4) / 304 + 1;
		state.tileSets[0] = new Clip[baseSetCount];
		for (int i = 0; i < baseSetCount; i++) {
			state.tileSets[0][i] = null;
			state.tileSets[0][i] = new Clip();
			state.tileSets[0][i].setSize(304, 16);
		}

		int altSetCount = (altSlots << 4) / 304 + 1;
		state.tileSets[1] = new Clip[altSetCount];
		for (int i = 0; i < altSetCount; i++) {
			state.tileSets[1][i] = null;
			state.tileSets[1][i] = new Clip();
			state.tileSets[1][i].setSize(304, 16);
		}

		state.tileSets[2] = null;
		state.tileSets[2] = new Clip[1];
		state.tileSets[2][0] = new Clip();
		// Group 2 is a single strip with room for 5 tiles.
		state.tileSets[2][0].setSize(80, 16);

		state.tileSlot = null;
		state.tileKind = null;

		state.tileKind = new byte[totalkindSlots];
		state.tileSlot = new byte[totalkindSlots];

		nmap.readInto(state.tileKind, 0, totalkindSlots);
		nmap.readInto(state.tileSlot, 0, totalkindSlots);

		LoadingScreen.drawLoadingProgress();

		Clip clip = new Clip();
		clip.setSize(1, 1);

		int svsize = 0;
		int tileSpring = 0;
		int spindex = 0;
		int altIndex = 0;

		LoadingScreen.drawLoadingProgress();
		int lastIndex = -1;

		LoadingScreen.drawLoadingProgress();

		// Copies each tile from its source image into the next free slot of its group, then
		// rewrites tileSlot and tileKind in place to that slot and group index, which
		// drawTileRegion reads.
		for (int i = 0; i < totalkindSlots; i++) {

			// Low 6 bits pick the source image; bit 0x40 sends the tile to group 1.
			boolean global = (state.tileKind[i] & 0x40) != 0;
			// The image is reloaded only when it differs from the previous entry's, so consecutive
			// tiles from one image share a load.
			if (lastIndex != (state.tileKind[i] & 0x3F)) {
				lastIndex = (state.tileKind[i] & 0x3F);
				clip.release();

				short imageId = imageIDs[lastIndex];

				tmp = UiRenderer.remapId(imageId);

				// Remapped ids below 7000 load as a PNG named by the id; others go through
				// loadFromId.
				if (tmp < 7000) {
					clip.image = UiRenderer.loadImage(String.valueOf(tmp) + ".png");
					clip.width = clip.image.getWidth();
					clip.height = clip.image.getHeight();
				} else
					clip.loadFromId(tmp);

				svsize = clip.width / 16; // tiles per row in the source image
			}

			if (tmp == 6172 && state.tileSlot[i] != 0) {

				// Source position in tiles per row: with 8 per row, slot 11 is at (48,16).
				Clip.copyRegion(clip, state.tileSets[2][0], (tileSpring << 4), 0, 16, 16, (((state.tileSlot[i] & 0xFF) % svsize) << 4), (((state.tileSlot[i] & 0xFF) / svsize) << 4));
				{
					state.tileSlot[i] = (byte) tileSpring;
					state.tileKind[i] = 2;
					tileSpring++;
				}
			} else {
				if (!global) {
					Clip.copyRegion(clip, state.tileSets[0][(spindex << 4) / 304], (spindex << 4) % 304, 0, 16, 16, (((state.tileSlot[i] & 0xFF) % svsize) << 4), (((state.tileSlot[i] & 0xFF) / svsize) << 4));
					{
						state.tileSlot[i] = (byte) spindex;
						state.tileKind[i] = 0;
						spindex++;
					}
				} else {
					Clip.copyRegion(clip, state.tileSets[1][(altIndex << 4) / 304], (altIndex << 4) % 304, 0, 16, 16, (((state.tileSlot[i] & 0xFF) % svsize) << 4), (((state.tileSlot[i] & 0xFF) / svsize) << 4));

					{
						state.tileSlot[i] = (byte) altIndex;
						state.tileKind[i] = 1;
						altIndex++;
					}
				}

			}
		}

		LoadingScreen.drawLoadingProgress();

		// Key colours become transparent only after every strip is filled.
		for (int j = 0; j < (((baseSlots << 4) / 304) + 1); j++) {
			state.tileSets[0][j].image = makeColorTransparent(state.tileSets[0][j].image);
		}

		LoadingScreen.drawLoadingProgress();

		for (int j = 0; j < (((altSlots << 4) / 304) + 1); j++) {
			state.tileSets[1][j].image = makeColorTransparent(state.tileSets[1][j].image);
		}

		LoadingScreen.drawLoadingProgress();

		state.tileSets[2][0].image = null;

		LoadingScreen.drawLoadingProgress();

		// Preset to -1, the empty marker drawTileRegion skips.
		state.cellTiles = new byte[state.layers * state.tileCols * state.tileRows];

		for (int i = 0; i < state.cellTiles.length; i++) {
			state.cellTiles[i] = (byte) -1;
		}

		nmap.readInto(state.cellTiles, 0, state.layers * state.tileCols * state.tileRows);

		LoadingScreen.drawLoadingProgress();
		TileFlags tilefg = new TileFlags();

		tilefg.allocate(state.tileCols * state.tileRows);
		tilefg.read(nmap);

		TileGrid.instance.setSize(state.tileCols, state.tileRows);

		for (int y = 0; y < state.tileRows; ++y) {
			for (int x = 0; x < state.tileCols; ++x) {
				if (tilefg.isSet(state.tileCols * y + x))
					TileGrid.instance.putCell(x, y, 1);
				else
					TileGrid.instance.putCell(x, y, 0);
			}
		}

		LoadingScreen.drawLoadingProgress();
		// A further table of one byte per cell is skipped before the reader is reset.
		nmap.skip(state.tileCols * state.tileRows);
		nmap.reset();

		return true;
	}

	/**
	 * Builds a new alpha image in which pixels whose RGB matches one of three magenta key values
	 * become fully transparent; alpha is ignored in the match.
	 */
	private static Image makeColorTransparent(Image image) {
		int[] rgb = new int[image.getWidth() * image.getHeight()];
		image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		for (int i = 0; i < rgb.length; i++) {
			if (((rgb[i] & 0xffffff) == 0xf800f8 || (rgb[i] & 0xffffff) == 0xfc00fc || (rgb[i] & 0xffffff) == 0xff00ff))
				rgb[i] = 0;
		}
		image = Image.createRGBImage(rgb, image.getWidth(), image.getHeight(), true);
		return image;
	}

	static void setMapName(StringBuf name) {
		state.mapName = name.text;
	}

	/**
	 * Only the far edges are clamped; offsets are then recomputed and the whole buffer redrawn.
	 */
	final void setCameraPosition(int x, int y) {
		if (state.pixelWidth - state.viewWidth < x)
			x = state.pixelWidth - state.viewWidth;
		if (state.pixelHeight - state.viewHeight < y)
			y = state.pixelHeight - state.viewHeight;

		state.viewX = x;
		state.viewY = y;
		updateTileOffsets();
		redrawTiles();
	}

	/**
	 * Fills the four quadrants in the layout renderTiles reads: the one at (bufferX,bufferY) gets
	 * the world from the view origin, the others the parts past spanX and spanY.
	 */
	final void redrawTiles() {
		UiRenderer.setScreenState(100);
		drawTileRegion(state.bufferX, state.bufferY, state.spanX, state.spanY, state.viewX, state.viewY);
		drawTileRegion(0, state.bufferY, state.bufferX, state.spanY, state.viewX + state.spanX, state.viewY);
		drawTileRegion(state.bufferX, 0, state.spanX, state.bufferY, state.viewX, state.viewY + state.spanY);
		drawTileRegion(0, 0, state.bufferX, state.bufferY, state.viewX + state.spanX, state.viewY + state.spanY);
	}

	static void resetTileBuffer() {
		state.tileBuffer.setOrigin(0, 0);
	}

	/**
	 * Writes shorts for two zeros, view size, map id, buffer offsets, spans and view position,
	 * then slotCount and the event count as ints, five ints per event from the last index down,
	 * then the name; loadState reads in this order.
	 */
	final void saveState(ByteWriter stream) {
		MapEvent e;
		int size = events.size();

		stream.writeShort(0);
		stream.writeShort(0);
		stream.writeShort(state.viewWidth);
		stream.writeShort(state.viewHeight);

		stream.writeShort(state.loadedId);

		stream.writeShort(state.bufferX);
		stream.writeShort(state.bufferY);
		stream.writeShort(state.spanX);
		stream.writeShort(state.spanY);

		stream.writeShort(state.viewX);
		stream.writeShort(state.viewY);

		stream.writeInt(state.slotCount);

		stream.writeInt(size);

		while (size-- > 0) {
			e = (MapEvent) events.getAt(size);
			stream.writeInt(e.type);
			stream.writeInt(e.value);
			stream.writeInt(e.param);
			stream.writeInt(e.total);
			stream.writeInt(e.extra);
		}

		String name = state.mapName;
		byte[] bytes = null;
		try {
			bytes = name.getBytes("UTF-8");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// the map name takes a fixed 320-byte slot
		System.arraycopy(bytes, 0, stream.data, stream.position, bytes.length);
		// The name slot always takes 320 bytes whatever the name's length.
		stream.position += 320;
	}

	/**
	 * Reloads the saved map unless it is already loaded, then restores view, slotCount (replacing
	 * loadMap's value), events and name.
	 */
	final void loadState(ByteReader stream) {
		MapEvent e;

		// The zero shorts and saved view size are read only to advance the reader.
		int b = stream.readShort();
		int i = stream.readShort();
		int w = stream.readShort();
		int h = stream.readShort();
		loadMap(stream.readShort());

		// Read only to advance the reader; setCameraPosition recomputes these from the view.
		int sx = stream.readShort();
		int sy = stream.readShort();
		int spansw = stream.readShort();
		int spansh = stream.readShort();

		state.viewX = stream.readShort();
		state.viewY = stream.readShort();
		state.slotCount = stream.readInt();

		events.clear();

		int loop = stream.readInt();
		while (loop-- > 0) {
			e = new MapEvent();
			e.type = stream.readInt();
			e.value = stream.readInt();
			e.param = stream.readInt();
			e.total = stream.readInt();
			e.extra = stream.readInt();
			events.insertFirst(e, 0);
		}

		state.mapName = stream.readString(state.mapName);

		setCameraPosition(state.viewX, state.viewY);
		redrawTiles();
	}

	/**
	 * Advances each event one tick: value above 1 is decremented, value 1 is removed, value 0 or
	 * less stays. Walking downward keeps a removal from disturbing lower indices still to visit.
	 * Returns whether any event remains.
	 */
	final boolean pruneEvents() {
		int size = events.size();
		MapEvent e;

		for (int i = size - 1; i >= 0; --i) {
			e = (MapEvent) events.getAt(i);
			if (e.value > 1) {
				--e.value;
			} else if (e.value == 1) {
				events.removeAt(i);
			}
		}

		return events.size() > 0;
	}
}
