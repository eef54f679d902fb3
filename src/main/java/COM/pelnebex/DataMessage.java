/*
 * Carries either a short byte array (mode 1) or a result number with a list of strings (mode 4) as
 * type 205, choosing by the inherited mode after the superclass part. The constructor fills the
 * byte array, and setStringPayload switches to mode 4. readFrom mirrors writeTo field for field.
 */
package COM.pelnebex;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public final class DataMessage extends Message {
   private static long delay = 0L;
   private static long typeFlags = 0L;
   /**
    * Starts empty rather than null, so writeTo in mode 1 can always take its length.
    */
   private byte[] data = new byte[0];
   private int intPayload;
   private String[] stringPayload = new String[0];

   public static void setDelay(long delay) {
      DataMessage.delay = delay;
   }

   public final long getDelay() {
      return delay;
   }

   public final long getFlags() {
      return typeFlags;
   }

   public DataMessage() {
   }

   public DataMessage(byte[] signature) {
      this.data = signature;
   }

   public final int getType() {
      return 205;
   }

   public final int getResult() {
      return this.intPayload;
   }

   public final void setStringPayload(int payload, String[] strPayload) {
      this.mode = 4;
      // the int value is always 1; the argument is not used
      this.intPayload = 1;
      this.stringPayload = strPayload;
   }

   public final byte[] getData() {
      return this.data;
   }

   public final void writeTo(DataOutputStream out) throws IOException {
      super.writeTo(out);
      switch(this.mode) {
      case 1:
         // A single length byte, read back unsigned, so lengths 0 to 255 round-trip; a zero length
         // writes no data bytes.
         out.writeByte(this.data.length);
         if(this.data.length > 0) {
            out.write(this.data);
         }
      // Mode 1 falls through to this break, so nothing follows the data bytes.
      case 2:
      case 3:
      default:
         break;
      case 4:
         out.writeInt(this.intPayload);
         // The string count precedes the strings, so readFrom knows how many to read.
         out.writeInt(this.stringPayload.length);

         for(int len = 0; len < this.stringPayload.length; ++len) {
            out.writeUTF(this.stringPayload[len]);
         }
      }

   }

   public final void readFrom(DataInputStream in) throws IOException {
      super.readFrom(in);
      switch(this.mode) {
      case 1:
         int len = in.readUnsignedByte();
         this.data = new byte[len];
         if(len > 0) {
            in.readFully(this.data);
         }
      case 2:
      case 3:
      default:
         break;
      case 4:
         this.intPayload = in.readInt();
         int len1 = in.readInt();
         // A negative count is rejected before any string is read.
         if(len1 < 0) {
            throw new IOException("Invalid string count: " + len1);
         }
         ArrayList<String> strings = new ArrayList<String>();

         for(int i = 0; i < len1; ++i) {
            strings.add(in.readUTF());
         }
         this.stringPayload = strings.toArray(new String[strings.size()]);
      }

   }
}
