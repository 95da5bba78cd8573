/**
 * An exchange of the item shop: the script flag that marks it done, the items it costs, the item
 * it gives, its icon, its rate in percent, and three texts: its name, its description, and the
 * description once done.
 */
public final class Exchange
{
  int flagId;
  int costItemId;
  int costCount;
  int rewardItemId;
  int rewardCount;
  int iconId;
  int percent;
  StringBuf tilesA;
  StringBuf tilesB;
  StringBuf tilesC;
}
