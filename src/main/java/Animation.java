/**
 * An animation: its type and its frames.
 */
final class Animation
{
  Frame[] tiles;
  int type;
  int frameCount;
}
