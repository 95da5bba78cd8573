/**
 * Turns raw key codes into game input and delivers it to GameState.current each time flush runs.
 * press stores a pending key, mapping digits 0 to 9 through digitMap unless the state's inputMode
 * is 1, and queueKey marks a release. flush then sends keyPressed and keyAction, repeats keyAction
 * while the key is held, and sends keyReleased. lastKey keeps the raw code of the latest press or
 * release for compat and gameCode, and directionOf turns digits, or codes -1 to -4, into
 * directions 0 to 3.
 */
public final class KeyMapper
{
  static KeyMapper instance = new KeyMapper();

  /** Indexed by digit: 2, 8, 4 and 6 give the directions of up, down, left and right. */
  private byte[] digitDirections = { -1, -1, 0, -1, 2, -1, 3, -1, 1, -1 };

  /**
   * Indexed by code: -1 reads dirCodes[1] = 0 and -3 reads dirCodes[0] = 2, which match digits 2
   * and 4 in digitDirections.
   */
  private byte[] dirCodes = { 2, 0, 3, 1 };

  /**
   * Digit to code: 2, 8, 4 and 6 become -1, -2, -3 and -4, 5 becomes -5 and 0 becomes -7, while 1,
   * 3, 7 and 9 keep their own codes 49 to 57.
   */
  private int[] digitMap = { -7, 49, -1, 51, -3, -5, -4, 55, -2, 57 };
  /**
   * Indexed by lastKey minus 48: digits 1, 3, 7 and 9 give 0 to 3, and any other digit or key
   * gives -1.
   */
  private byte[] gameCodes = { -1, 0, -1, 1, -1, -1, -1, 2, -1, 3 };

  private int lastKey = -1;
  private int pendingKey;
  private int pendingMapped;
  private int repeatKey;
  private int repeatCount;
  private boolean hasPending;
  private boolean hasRelease;
  private boolean holding;

  final void reset()
  {
    this.repeatCount = 0;
    this.hasPending = false;
    this.hasRelease = false;
    this.holding = false;
  }

  /**
   * If the state is not ready, this returns at once. A screen switch resets the press it was
   * handling (GameState), so the new screen does not get it again.
   */
  final boolean flush()
  {
    GameState state = GameState.current;
    if (this.hasPending) {
      state.keyPressed(this.pendingKey);
      if (!GameState.isReady(state))
      {
        // Returning here leaves hasPending set, so the next flush sends keyPressed again for the
        // same key.
        return false;
      }

      if ((this.pendingKey == this.pendingMapped) && (this.repeatCount < 10) && (!GameState.isReady(state)))
      {
        return false;
      }

      state.keyAction(this.pendingKey);
      if (!GameState.isReady(state)) {
        return false;
      }

      // repeatCount reaches 2 later in this same call and rises once per flush, so while the key
      // is held keyAction repeats on every tenth flush after the press.
      this.repeatCount = 1;
      this.hasPending = false;
      this.holding = true;
      this.repeatKey = this.pendingKey;
    }

    if (this.hasRelease)
    {
      state.keyReleased();

      this.hasRelease = false;
      this.holding = false;
      this.hasPending = false;
    } else if (this.holding)
    {
      // a held key repeats after 10 frames, except the select key
      if ((this.repeatCount > 10) && (this.repeatKey != -5))
      {
        state.keyAction(this.repeatKey);
        this.repeatCount = 1;
      }

      this.repeatCount += 1;
    }

    return GameState.isReady(state);
  }

  final void queueKey(int key)
  {
    this.lastKey = key;
    // Digits map as in press and -5 becomes -7; the result is kept only in pendingMapped, for the
    // comparison in flush.
    if ((48 <= key) && (key <= 57))
      key = this.digitMap[(key - 48)];
    else if (-5 == key)
    {
      key = -7;
    }
    this.pendingMapped = key;
    this.hasRelease = true;
  }

  final void press(int key)
  {
    this.lastKey = key;

    if ((48 <= key) && (key <= 57)) {
      GameState state = GameState.current;
      if (state.inputMode != 1) {
        key = this.digitMap[(key - 48)];
      }
    }
    this.pendingKey = key;

    this.hasPending = true;
    this.hasRelease = false;
  }

  final void cancel(int key)
  {
    this.lastKey = -5;
  }

  final int compat()
  {
    return this.lastKey;
  }

  final int gameCode()
  {
    int i = this.lastKey - 48;
    if ((i >= 0) && (i < this.gameCodes.length)) {
      return this.gameCodes[i];
    }
    return -1;
  }

  static boolean isSelectKey(int key)
  {
    switch (key)
    {
    case -6:
    case -5:
      return true;
    }
    return false;
  }

  final int directionOf(int key)
  {
    if ((48 <= key) && (key <= 57))
      return this.digitDirections[(key - 48)];
    if ((-4 <= key) && (key < 0))
    {
      if (key == -1) {
        return this.dirCodes[1];
      }

      if (key == -2) {
        return this.dirCodes[3];
      }

      if (key == -3) {
        return this.dirCodes[0];
      }
      return this.dirCodes[2];
    }

    return -1;
  }
}
