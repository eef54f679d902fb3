package COM.pelnebex;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Room packet.
 */
public final class ChatRoomPacket extends ExtendedPacket {

  // Data members --------------------------------------------------------------
  
  // The enabled flag
  private boolean enabled;

  // The secure flag
  private boolean secure;

  // The compressed flag
  private boolean compressed;

  // The room name
  private String name = "";

  // The room description
  private String description = "";

  // The room URL
  private String url = "";
  
  // Is the room active?
  private boolean active;

  // The token
  private String token = "";
  
  // The message
  private String message = "";

  // Public interface ----------------------------------------------------------
  
  /**
   * Empty constructor.
   */
  public ChatRoomPacket() {}

  /**
   * Constructor.
   *
   * @param parent the parent name
   * @param name the name
   * @param description the description
   * @param url the URL
   * @param ipin the IP in filter
   * @param ipout the IP out filter
   * @param urlin the URL in filter
   * @param urlout the URL out filter
   * @param responseTimeout the response timeout
   * @param ssl the SSL setting
   * @param duplicate the duplicate setting
   * @param enabled the enabled flag
   * @param secure the secure flag
   * @param compressed the compressed flag
   * @param rname the room name
   * @param rdescription the room description
   * @param rurl the room URL
   * @param active is the room active?
   * @param token the token
   */
  public ChatRoomPacket(String parent, String name, String description, 
      String url, String ipin, String ipout, String urlin, String urlout, 
      String responseTimeout, String ssl, String duplicate,
      boolean enabled, boolean secure, boolean compressed,
      String rname, String rdescription, String rurl, 
      boolean active, String token) {
    // call the superclass constructor
    super(parent, name, description, url, ipin, ipout, urlin, urlout, 
        responseTimeout, ssl, duplicate);
    // initialize data members
    this.enabled = enabled;
    this.secure = secure;
    this.compressed = compressed;
    this.name = rname;
    this.description = rdescription;
    this.url = rurl;
    this.active = active;
    this.token = token;
  }

  /**
   * @return 202, the type of this packet
   */
  @Override
  public final int getType() {
    return 202;
  }
  
  /**
   * @return the message
   */
  public final String getMessage() {
    return message;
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
    switch (mode) {
    case 1:
      // write data members
      out.writeBoolean(enabled);
      out.writeBoolean(secure);
      out.writeBoolean(compressed);
      out.writeUTF(name);
      out.writeUTF(description);
      out.writeUTF(url);
      out.writeBoolean(active);
      out.writeUTF(token);
      break;
    case 4:
      // write data members
      out.writeUTF(message);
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
    switch (mode) {
    case 1:
      // read data members
      enabled = in.readBoolean();
      secure = in.readBoolean();
      compressed = in.readBoolean();
      name = in.readUTF();
      description = in.readUTF();
      url = in.readUTF();
      active = in.readBoolean();
      token = in.readUTF();
      break;
    case 4:
      // read data members
      message = in.readUTF();
    }
  }
}
