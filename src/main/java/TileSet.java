/**
 * An animation: its type and its frames.
 */
final class TileSet
{
  Frame[] tiles;
  int type;
  int frameCount;
}
