package COM.pelnebex;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Packet carrying a node's settings ahead of its own fields.
 */
public abstract class ExtendedPacket extends Message {

  // Data members --------------------------------------------------------------

  // The settings, in constructor order
  private String[] settings = {"", "", "", "", "", "", "", "", "", "", ""};

  // Public interface ----------------------------------------------------------

  /**
   * Empty constructor.
   */
  public ExtendedPacket() {}

  /**
   * Constructor, from the parent name to the duplicate setting.
   */
  public ExtendedPacket(String parent, String name, String description,
      String url, String ipin, String ipout, String urlin, String urlout,
      String responseTimeout, String ssl, String duplicate) {
    settings = new String[] {parent, name, description, url, ipin, ipout,
        urlin, urlout, responseTimeout, ssl, duplicate};
  }

  /**
   * Writes the settings in mode 1.
   *
   * @param out the output stream
   * @exception IOException
   */
  @Override
  public void writeTo(DataOutputStream out) throws IOException {
    super.writeTo(out);
    if (mode == 1) {
      for (int i = 0; i < settings.length; i++) {
        out.writeUTF(settings[i]);
      }
    }
  }

  /**
   * Reads the settings in mode 1.
   *
   * @param in the input stream
   * @exception IOException
   */
  @Override
  public void readFrom(DataInputStream in) throws IOException {
    super.readFrom(in);
    if (mode == 1) {
      for (int i = 0; i < settings.length; i++) {
        settings[i] = in.readUTF();
      }
    }
  }
}
