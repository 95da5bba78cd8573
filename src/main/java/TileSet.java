/**
 * Tile frames sharing one frame width and height.
 */
final class TileSet
{
  Frame[] tiles;
  int frameWidth;
  int frameHeight;
}
