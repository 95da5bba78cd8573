/**
 * Plain data holder whose constructor preallocates a 256-entry int table and a three-byte array.
 */
final class  ImageFrame {
	String name;
	int width;
	int height;
	int depth;
	boolean interlaced;
	byte rgbBytes[];
	long offset;
	long imageData;
	int colorTable[];
	
	ImageFrame() {
		colorTable = new int[256];
		rgbBytes = new byte[3];
	}
}
