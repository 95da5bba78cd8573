/**
 * Loads one sprite resource into flat int arrays and draws from them. The constructor reads image
 * ids, a table of image regions (parts), groups that place parts and carry rectangle lists, and
 * animations made of frames, recording where each group and animation starts. drawPart resolves a
 * part's image, loading it into a GameCanvas.images slot on first use, and draws it plain,
 * mirrored or with a Clip effect; drawGroup draws every part of a group at its offset. The read
 * methods build Frame, Animation, Bounds and Box objects from the arrays, and release drops the
 * arrays and empties the image slots.
 */
public final class SpriteData {

    public int spriteId;
    public int partCount;
    private int[] imageIds;
    private SpriteImage[] printArray;
    private int[] partData;
    private int[] groupData;
    int[] animationData;
    private int[] animData;

    int[] animOffsets;
    int animCount;

    SpriteData(int sprId) {
        this.spriteId = sprId;
        this.partCount = 0;
        ByteReader file = new ByteReader();
        file.loadResource(this.spriteId);
        file.skip(2);

        byte imageCount = file.readByte();
        this.imageIds = new int[imageCount];
        this.printArray = new SpriteImage[imageCount];
        for(int i=0; i<imageCount; i++) {
            this.imageIds[i] = (int) file.readShort();
            if (this.imageIds[i] < 0) {

                this.imageIds[i] += 1<<16;
            }
            int style;
            int id;
            // The top two bits are a draw style and the low 14 bits the image id. Example: 0x8000
            // plus 1500 gives style 0x8000 and id 1500.
            if ((style=this.imageIds[i]&0xC000) != 0) {
                id = this.imageIds[i] & 0x3FFF;
            } else {
                id = this.imageIds[i];
            }
            this.printArray[i] = new SpriteImage();
            // Ids from 2000 to 3999 other than 2066 stand for image id - 2000 drawn mirrored, so
            // 2150 uses image 150.
            if (2066 != id && 2000 <= id && id <4000) {
                id = id - 2000;
                this.printArray[i].mirrored = 1;
            }

            // The slot indexes GameCanvas.images, where drawPart loads the image on first use.
            this.printArray[i].slot = ByteCodec.imageSlot(id);
        }

        int partTotal = file.readShort();
        System.out.println(new StringBuffer("g3SpriteData.g3SpriteData() Part count : ").append(partTotal).toString());
        // Each part takes five ints: source x, y, width, height and an index into imageIds, so
        // part i starts at i * 5.
        this.partData = new int[partTotal*5];

        int idx = 0;
        for(int i=0; i<partTotal; i++) {
            this.partData[idx++] = file.readShort();
            this.partData[idx++] = file.readShort();
            this.partData[idx++] = file.readShort();
            this.partData[idx++] = file.readShort();
            this.partData[idx++] = file.readUnsignedByte();
        }

        // The first short is the group count and the second the total ints for groupData;
        // animData[g] records where group g starts.
        int xLength = file.readShort();
        this.groupData = new int[file.readShort()];
        this.animData = new int[xLength];

        idx = 0;
        for(int i=0; i<xLength; i++) {
            this.animData[i] = idx;
            // A group starts with four box values read by readPartInfo, then a part count and, per
            // part, x and y offsets and a part index.
            this.groupData[idx++] = file.readShort();
            this.groupData[idx++] = file.readShort();
            this.groupData[idx++] = file.readShort();
            this.groupData[idx++] = file.readShort();

            int partCount = file.readUnsignedByte();
            this.groupData[idx++] = (short) partCount;
            for(int j=0; j<partCount; j++) {
                this.groupData[idx++] = file.readShort();
                this.groupData[idx++] = file.readShort();
                this.groupData[idx++] = file.readShort();
            }

            // Three lists follow, each a count and four values per entry. Example: two parts and
            // lists of 1, 0 and 0 entries take 4 + 1 + 6 + 1 + 4 + 1 + 1 = 18 ints.
            byte listCount = file.readByte();
            this.groupData[idx++] = (short) listCount;
            for(int j=0; j<listCount; j++) {
                this.groupData[idx++] = file.readShort();
                this.groupData[idx++] = file.readShort();
                this.groupData[idx++] = file.readShort();
                this.groupData[idx++] = file.readShort();
            }
            
            listCount = file.readByte();
            this.groupData[idx++] = (short) listCount;
            for(int j=0; j<listCount; j++) {
                this.groupData[idx++] = file.readShort();
                this.groupData[idx++] = file.readShort();
                this.groupData[idx++] = file.readShort();
                this.groupData[idx++] = file.readShort();
            }

            listCount = file.readByte();
            this.groupData[idx++] = (short) listCount;
            for(int j=0; j<listCount; j++) {
                this.groupData[idx++] = file.readShort();
                this.groupData[idx++] = file.readShort();
                this.groupData[idx++] = file.readShort();
                this.groupData[idx++] = file.readShort();
            }
        }

        // Animation count, then the total ints for animationData; animOffsets[a] records where
        // animation a starts.
        int len = file.readUnsignedByte();
        this.animationData = new int[file.readShort()];
        this.animOffsets = new int[len];
        this.animCount = len;
        idx = 0;
        for(int i=0; i<len; i++) {
            this.animOffsets[i] = idx;
            // An animation holds its type and frame count, then per frame offset x and y, group
            // index, a byte the readers skip, duration and part count, followed by four values per
            // frame part.
            this.animationData[idx++] = file.readUnsignedByte();
            byte temp = file.readByte();
            this.animationData[idx++] = temp;
            for(int j=0; j<temp; j++) {
                this.animationData[idx++] = file.readByte();
                this.animationData[idx++] = file.readByte();
                this.animationData[idx++] = file.readShort();
                this.animationData[idx++] = file.readByte();
                this.animationData[idx++] = file.readUnsignedByte();
                int count = this.animationData[idx++] = file.readByte();
                while(count-->0) {
                    byte packed = file.readByte();
                    // Masking after the shift drops the sign bits, so the packed byte 0xA5 gives
                    // low nibble 5 and high nibble 10.
                    this.animationData[idx++] = packed&0x0F;
                    this.animationData[idx++] = packed>>4&0x0F;
                    this.animationData[idx++] = file.readByte();
                    this.animationData[idx++] = file.readShort();
                }
            }
        }
    }

    final void release() {
        this.animationData = null;
        this.animOffsets = null;

        this.groupData = null;
        this.animData = null;
        this.partData = null;
        if (this.printArray != null) {
            int len = this.printArray.length;
            for(int i=0; i<len; i++) {
                int idx;
                // Each image slot this sprite used is emptied, and the entry's slot is set to -1.
                if(GameCanvas.images[idx = this.printArray[i].slot] != null) {
                    GameCanvas.images[idx] = null;
                }
                this.printArray[i].slot = -1;
                this.printArray[i] = null;
            }
        }
        this.printArray = null;
    }

    // ------------------------------------------------------------------------
    // Drawing part code

    public final void drawPart(int partIndex, int x, int y) {
        // Five ints per part, in the order the constructor stored them.
        int idx = partIndex*5;
        DrawRect coord;
        (coord = new DrawRect()).srcX = this.partData[idx];
        coord.srcY = this.partData[idx+1];
        coord.width = this.partData[idx+2];
        coord.height = this.partData[idx+3];
        coord.imageIndex = this.partData[idx+4];

        int style, id;
        style = this.imageIds[coord.imageIndex]&0xC000;
        // These ids are compared on the stored value, style bits included, and are never loaded or
        // drawn.
        if (
            ((id=this.imageIds[coord.imageIndex]) == 4012) || 
            id == 4244 || 
            id == 1945 || 
            id == 1946 || 
            id == 4004
        ) return;
        
        // Style and mirroring are decoded again from imageIds, as in the constructor.
        if ((style=this.imageIds[coord.imageIndex]&0xC000) != 0) {
            id = this.imageIds[coord.imageIndex]&0x3FFF;
        } else {
            id = this.imageIds[coord.imageIndex];
        }
        if (2066 != id && 2000<=id && id<4000) {
            id -= 2000;
            this.printArray[coord.imageIndex].mirrored = 1;
        }
        // The load runs only while the slot is empty, on the id returned by UiRenderer.remapId.
        // For the ids skipped here the slot stays empty and the check below returns; 1944 and 4084
        // load from /img/ with tint values 35 and 15, and other ids load by the name id.png.
        if (GameCanvas.images[this.printArray[coord.imageIndex].slot] == null) {
            id = UiRenderer.remapId(id);
            if (id == 1100 || id == 1101 || id == 1997 || id == 1943 || id == 1927 || 
            id == 1935 || id == 1949 || id == 1931 || id == 1993 || id == 1970 || id == 1988 || id == 1989 ||id == 1977||id == 1978||
            id == 1979 || id == 1925) {
                // these ids are not loaded here
            } else if (id == 1943 || id == 1944){
                GameCanvas.images[this.printArray[coord.imageIndex].slot] = UiRenderer.loadTintedImage(new StringBuffer("/img/").append(id).append(".png").toString(), 35);
            } else if (id == 4084){
                GameCanvas.images[this.printArray[coord.imageIndex].slot] = UiRenderer.loadTintedImage(new StringBuffer("/img/").append(id).append(".png").toString(), 15);
            } else {
                GameCanvas.images[this.printArray[coord.imageIndex].slot] = UiRenderer.loadImage(new StringBuffer().append(id).append(".png").toString());
            }
        }

        // Stops when the slot is still empty after the load step.
        if (GameCanvas.images[this.printArray[coord.imageIndex].slot] == null) {
            return;
        }
        if (style != 0) {
            // An id whose low 14 bits are 0 always uses effect 3; styles 0x4000, 0x8000 and 0xC000
            // select Clip effects 3, 2 and 4.
            if ((id & 0x3FFF) == 0) {
                style = 0x4000;
            }
            switch(style) {
                case 0x4000:
                    Clip.setEffect(3, 0);
                    break;
                case 0x8000:
                    Clip.setEffect(2, 0);
                    break;
                case 0xc000:
                    Clip.setEffect(4, 0);
                    break;
                default:
                    break;
            }
        }

        if (this.printArray[coord.imageIndex].mirrored == 1) {
            // The source x is reflected across the image width. Example: a 100 pixel wide image
            // with srcX 10 and width 20 gives 100 - 10 - 20 = 70. Anchor 20 is TOP | LEFT.
            int bx = GameCanvas.images[this.printArray[coord.imageIndex].slot].getWidth() - coord.srcX - coord.width;
            UiRenderer.drawImageRegion(GameCanvas.graphics, x, y, GameCanvas.images[this.printArray[coord.imageIndex].slot], bx, coord.srcY, coord.width, coord.height, 0, 20);
        } else 
            UiRenderer.drawImageAlpha(GameCanvas.graphics, x, y, GameCanvas.images[this.printArray[coord.imageIndex].slot], coord.srcX, coord.srcY, coord.width, coord.height, 20);

        if (style != 0) {
            // The effect is reset only when one was set above.
            Clip.setEffect(0, 0);
        }
    }
    

    public final void drawGroup(int groupIndex, int x, int y) {
        if (groupIndex < 0) return;
        // The + 4 skips the group's box to reach its part count; each entry is x offset, y offset,
        // part index. A negative group index draws nothing.
        int idx = this.animData[groupIndex]+4;

        int count = this.groupData[idx++];
        for (int i=0; i<count; i++) {
            drawPart(this.groupData[idx+2], x+this.groupData[idx], y+this.groupData[idx+1]);
            idx += 3;
        }
    }

    public final boolean isEmpty(int animationIndex){
        // frameFlags returns the animation's frame count, so an animation with 0 frames counts as
        // empty.
        if (this.frameFlags(animationIndex) == 0) {
            return true;
        }
        return false;
    }


    public final int frameFlags(int animationIndex) {
        return this.animationData[this.animOffsets[animationIndex]+1];
    }

    public final Bounds readBounds(Bounds rect, int groupIndex) {
        // Skips the box, the part count and three ints per part to land on the first list's count.
        // Example: a group with 2 parts gives start + 4 + 1 + 6 = start + 11. Only the first entry
        // is read; an empty list gives null.
        int idx = this.animData[groupIndex]+4 + 1 + this.groupData[animData[groupIndex]+4]*3;

        if (this.groupData[idx] > 0) {
            idx++;
            rect.left = this.groupData[idx++];
            rect.top = this.groupData[idx++];
            rect.width = this.groupData[idx++];
            rect.height = this.groupData[idx];
            return rect;
        }
        return null;
    }

    final Frame readFrame(int animationIndex) {
        // animationIndex is a position in animationData at a frame record, not an animation
        // number; animation a's first frame starts at animOffsets[a] + 2.
        int idx = animationIndex;
        Frame frame;
        (frame = new Frame()).offsetX = this.animationData[idx++];
        frame.offsetY = this.animationData[idx++];
        frame.groupIndex = this.animationData[idx++];
        // Skips the byte stored between group index and duration.
        idx++;
        frame.duration = this.animationData[idx++];
        frame.partCount = this.animationData[idx++];
        
        frame.parts = new FramePart[frame.partCount];
        for(int i=0; i<frame.partCount; i++) {
            frame.parts[i] = new FramePart();
            frame.parts[i].lowNibble = this.animationData[idx++];
            frame.parts[i].highNibble = this.animationData[idx++];
            frame.parts[i].byteValue = this.animationData[idx++];
            frame.parts[i].shortValue = this.animationData[idx++];
        }
        return frame;
    }

    final Box readPartInfo(int groupIndex) {
        Box coord = new Box();
        int idx = this.animData[groupIndex];
        coord.x = this.groupData[idx++];
        coord.y = this.groupData[idx++];
        coord.width = this.groupData[idx++];
        coord.height = this.groupData[idx];
        return coord;
    }

    /** Gets an animation */
    final Animation readAnimation(int animationIndex) {
        Animation data;
        (data = new Animation()).type = this.animationData[this.animOffsets[animationIndex]];

        data.frameCount = this.animationData[this.animOffsets[animationIndex]+1];
        data.tiles = new Frame[data.frameCount];
        // Frames follow the type and the frame count, in the same layout readFrame reads.
        int idx = this.animOffsets[animationIndex]+1+1;
        for(int i=0; i<data.frameCount; i++) {
            data.tiles[i] = new Frame();
            data.tiles[i].offsetX = this.animationData[idx++];
            data.tiles[i].offsetY = this.animationData[idx++];
            data.tiles[i].groupIndex = this.animationData[idx++];
            idx++;
            data.tiles[i].duration = this.animationData[idx++];
            data.tiles[i].partCount = this.animationData[idx++];
            data.tiles[i].parts = new FramePart[data.tiles[i].partCount];
            for(int j=0; j<data.tiles[i].partCount; j++) {
                data.tiles[i].parts[j] = new FramePart();
                data.tiles[i].parts[j].lowNibble = this.animationData[idx++];
                data.tiles[i].parts[j].highNibble = this.animationData[idx++];
                data.tiles[i].parts[j].byteValue = this.animationData[idx++];
                data.tiles[i].parts[j].shortValue = this.animationData[idx++];
            }
        }
        return data;
    }
}
