/*
 * Wraps a character writer so that each character, array slice or string slice is printed to
 * standard output and then passed on to the wrapped writer.
 */
package COM.pelnebex;

import java.io.FilterWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * A writer which echoes anything written to System.out.
 **/
public final class EchoingWriter extends FilterWriter {

  public EchoingWriter(Writer out) {
    super(out);
  }

  public final void write(int c) throws IOException {
    // The echo comes first, so the text is printed even if the wrapped writer then throws.
    System.out.print((char) c);
    super.write(c);
  }

  public final void write(char[] cbuf, int off, int len) throws IOException {
    System.out.print(new String(cbuf, off, len));
    super.write(cbuf, off, len);
  }

  public final void write(String str, int off, int len) throws IOException {
    System.out.print(str.substring(off, off + len));
    super.write(str, off, len);
  }

}
