package COM.pelnebex;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Connection packet.
 */
public final class ConnectionPacket extends Message {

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

  // The host name
  private String host = "";

  // The user name
  private String username = "";
  
  // The password
  private String password = "";
  
  // The database
  private String database = "";

  // The port
  private int port = 1;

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
   * @return 205, the type of this packet
   */
  @Override
  public final int getType() {
    return 205;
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
    out.writeUTF(host);
    out.writeUTF(username);
    out.writeUTF(password);
    out.writeUTF(database);
    out.writeInt(port);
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
    host = in.readUTF();
    username = in.readUTF();
    password = in.readUTF();
    database = in.readUTF();
    port = in.readInt();
  }
}
