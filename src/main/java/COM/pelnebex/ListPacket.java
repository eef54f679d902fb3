package COM.pelnebex;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Room list packet.
 */
public final class ListPacket extends Message {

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

  // Data members --------------------------------------------------------------
  
  // The name
  private String name = "";

  // The items
  private String[] items = new String[0];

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
   * @return 212, the type of this packet
   */
  @Override
  public final int getType() {
    return 212;
  }

  /**
   * @return the items of this packet
   */
  public final String[] getItems() {
    return items;
  }

  /** 
   * Writes this packet.
   *
   * @param out the output stream
   * @exception IOException
   */
  @Override
  public final void writeTo(DataOutputStream out) throws IOException {
    super.writeTo(out);
    // write data members
    out.writeUTF(name);
    out.writeInt(items.length);
    for (int i = 0; i < items.length; i++) {
      out.writeUTF(items[i]);
    }
  }

  /** 
   * Reads this packet.
   *
   * @param in the input stream
   * @exception IOException
   */
  @Override
  public final void readFrom(DataInputStream in) throws IOException {
    super.readFrom(in);
    // read data members
    name = in.readUTF();
    int count = in.readInt();
    items = new String[count];
    for (int i = 0; i < count; i++) {
      items[i] = in.readUTF();
    }
  }
}
