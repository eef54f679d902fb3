package COM.pelnebex;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Quad-string message.<BR> 
 */
public final class QuadStringMessage extends Message
                                     implements MessageTypes
{
  /**
   * String 1.
   */
  private String first = "";
  /**
   * String 2.
   */
  private String second = "";
  /**
   * String 3.
   */
  private String third = "";
  /**
   * String 4.
   */
  private String fourth = "";

  /**
   * Get the message type.
   * @return 209.
   */
  public final int getType()
  {
    return 209;
  }

  /**
   * Get the first string.
   * @return first string.
   */
  public final String getFirst()
  {
    return first;
  }

  /**
   * Write the message.
   * @param stream output stream.
   */
  public final void writeTo(DataOutputStream stream)
                   throws IOException
  {
    super.writeTo(stream);
    stream.writeUTF(first);
    stream.writeUTF(second);
    stream.writeUTF(third);
    stream.writeUTF(fourth);
  }

  /**
   * Read the message.
   * @param stream input stream.
   */
  public final void readFrom(DataInputStream stream)
                  throws IOException
  {
    super.readFrom(stream);
    first = stream.readUTF();
    second = stream.readUTF();
    third = stream.readUTF();
    fourth = stream.readUTF();
  }
}
