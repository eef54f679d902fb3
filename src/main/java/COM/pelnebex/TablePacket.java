package COM.pelnebex;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Table packet.
 */
public final class TablePacket extends Message {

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

  // The version
  private int version;

  // The page size
  private int pageSize;

  // The title
  private String title = "";

  // The rows
  private String[][] rows = new String[0][];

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
   * @return 207, the type of this packet
   */
  @Override
  public final int getType() {
    return 207;
  }

  /**
   * @return the version of this packet
   */
  public final int getVersion() {
    return version;
  }

  /**
   * @return the title of this packet
   */
  public final String getTitle() {
    return title;
  }

  /**
   * @return the rows of this packet
   */
  public final String[][] getRows() {
    return rows;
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
    switch (mode) {
    case 4:
      // write data members
      out.writeInt(version);
      out.writeInt(pageSize);
      out.writeUTF(title);
      out.writeInt(rows.length);
      for (int i = 0; i < rows.length; i++) {
        out.writeUTF(rows[i][0]);
        out.writeUTF(rows[i][1]);
        out.writeUTF(rows[i][2]);
        out.writeUTF(rows[i][3]);
        out.writeUTF(rows[i][4]);
      }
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
    switch (mode) {
    case 4:
      // read data members
      version = in.readInt();
      pageSize = in.readInt();
      title = in.readUTF();
      int count = in.readInt();
      rows = new String[count][5];
      for (int i = 0; i < count; i++) {
        rows[i][0] = in.readUTF();
        rows[i][1] = in.readUTF();
        rows[i][2] = in.readUTF();
        rows[i][3] = in.readUTF();
        rows[i][4] = in.readUTF();
      }
    }
  }
}
