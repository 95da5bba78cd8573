/**
 * Plain data holder with no behavior. No field is checked here.
 */
final class Slot {
  
    int slotIndex;
    int slotCount;
    StringBuf slotTarget;
}
