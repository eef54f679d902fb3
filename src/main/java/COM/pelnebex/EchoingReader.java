/*
 * Wraps a character reader so that characters returned by either read method are also printed to
 * standard output as they are consumed.
 */
package COM.pelnebex;

import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;

/**
 * A reader which echoes anything read to System.out.
 **/
public final class EchoingReader extends FilterReader {

  public EchoingReader(Reader in) {
    super(in);
  }

  public final int read() throws IOException {
    int value;
    value = super.read();
    if (value != -1) {
      System.out.print((char) value);
    }
    return value;
  }

  public final int read(char[] cbuf, int off, int len) throws IOException {
    int count;
    count = super.read(cbuf, off, len);
    // A count of -1 marks end of stream and prints nothing.
    if (count != -1) {
      System.out.print(new String(cbuf, off, count));
    }
    return count;
  }

}
