package COM.pelnebex;

import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;

/**
 * Strings read from this reader will be unescaped like a
 * <code>String</code> in Java source code.  For example the two
 * characters &quot;\n&quot; will be returned as a single newline character.
 **/
public final class UnescapingReader extends FilterReader {

  public UnescapingReader(Reader in) {
    super(in);
  }

  public final int read() throws IOException {
    int value;
    int digit;
    value = in.read();
    // A backslash always consumes the next character: "\q" returns 'q' and "\\" returns one
    // backslash.
    if (value == '\\') {
      value = in.read();
      switch (value) {
      case 'n':
        value = '\n';
        break;
      case 'r':
        value = '\r';
        break;
      case 't':
        value = '\t';
        break;
      case 'u':
        // Up to four hex digits; a non-hex character counts as zero.
        value = 0;
        for (int i = 0; i < 4 && value != -1; i++) {
          digit = in.read();
          switch (digit) {
          case '0': case '1': case '2': case '3': case '4':
          case '5': case '6': case '7': case '8': case '9':
            value = (value << 4) + (digit - '0');
            break;
          case 'a': case 'b': case 'c': case 'd': case 'e': case 'f':
            value = (value << 4) + 10 + (digit - 'a');
            break;
          case 'A': case 'B': case 'C': case 'D': case 'E': case 'F':
            value = (value << 4) + 10 + (digit - 'A');
            break;
          case -1:
            value = -1;
            break;
          default:
            value <<= 4;
          }
        }
        break;
      // A trailing backslash at end of stream is dropped and -1 returned.
      case -1:
        // Leave as is.
        break;
      default:
        // Leave the character after the backslash as is.
      }
    }
    return value;
  }

  /**
   * Keeps reading until len characters or end of stream, so it can block after the first
   * character; an IOException after that returns the partial count.
   */
  public final int read(char[] cbuf, int off, int len) throws IOException {
    int value;
    int count;

    if (len <= 0) {
      return 0;
    }

    value = read();
    if (value == -1) {
      return -1;
    }
    cbuf[off] = (char) value;
    count = 1;
    try {
      while (count < len && value != -1) {
        value = read();
        if (value != -1) {
          cbuf[off + count] = (char) value;
          count++;
        }
      }
    } catch (IOException e) {
      // Return what was read so far.
    }
    return count;
  }

}
