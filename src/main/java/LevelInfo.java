/**
 * Level record holding size, offsets, type, flags and three tile strings.
 */
public final class LevelInfo
{
  int index;
  int width;
  int height;
  int offsetX;
  int offsetY;
  int type;
  int flags;
  StringBuf tilesA;
  StringBuf tilesB;
  StringBuf tilesC;
}
