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

  // Packet timestamp
  static private long timestamp = 0;

  /**
   * Sets the timestamp.
   *
   * @param t the timestamp to set
   */
  public static void setTimestamp(long t) {timestamp = t;}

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
   * @return the timestamp of this packet
   */
  @Override
  public final long getSequence() {
    return timestamp;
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
