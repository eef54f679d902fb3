package COM.pelnebex;

/**
 * Reset packet.
 */
public final class ResetPacket extends Message {

  // Static initialization -----------------------------------------------------

  // Packet sequence
  static private long sequence = 0;

  // Packet delay
  static private long delay = 0;

  /**
   * Sets the delay.
   *
   * @param t the delay to set
   */
  public static void setDelay(long t) {delay = t;}

  // Public interface ----------------------------------------------------------

  /**
   * @return 0, the flags of this packet
   */
  @Override
  public final long getFlags() {
    return 0L;
  }

  /**
   * @return the delay of this packet
   */
  @Override
  public final long getDelay() {
    return delay;
  }

  /**
   * @return 203, the type of this packet
   */
  @Override
  public final int getType() {
    return 203;
  }

  /**
   * Resets the mode of this packet.
   */
  public final void resetMode() {
    // set the mode to 3
    mode = 3;
  }
}
