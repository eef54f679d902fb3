package COM.pelnebex;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Login packet.
 */
public final class LoginPacket extends Message {

  // Data members --------------------------------------------------------------
  
  // The username
  private String username = "";
  
  // The password
  private String password = "";
  
  // The nickname
  private String nickname = "";

  // The email
  private String email = "";

  // Public interface ----------------------------------------------------------

  /**
   * @return 213, the type of this packet
   */
  @Override
  public final int getType() {
    return 213;
  }

  /**
   * @return the username
   */
  public final String getUsername() {
    return username;
  }

  /**
   * @return the password
   */
  public final String getPassword() {
    return password;
  }

  /**
   * @return the email
   */
  public final String getEmail() {
    return email;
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
    out.writeUTF(username);
    out.writeUTF(password);
    out.writeUTF(nickname);
    out.writeUTF(email);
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
    username = in.readUTF();
    password = in.readUTF();
    nickname = in.readUTF();
    email = in.readUTF();
  }
}
