package COM.pelnebex;

/**
 * Reset packet.
 */
public final class ResetPacket extends Message {

  // Static initialization -----------------------------------------------------

  // Packet sequence
  static private long sequence = 0;

  // Packet timestamp
  static private long timestamp = 0;

  /**
   * Sets the timestamp.
   *
   * @param t the timestamp to set
   */
  public static void setTimestamp(long t) {timestamp = t;}

  // Public interface ----------------------------------------------------------

  /**
   * @return 0, the flags of this packet
   */
  @Override
  public final long getFlags() {
    return 0L;
  }

  /**
   * @return the timestamp of this packet
   */
  @Override
  public final long getSequence() {
    return timestamp;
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
