/*
 * Asks for the room names that match a text, as type 203, and carries the answer back. A request
 * holds only the match. setNames turns the same object into a mode 4 reply, which writes an int
 * count and then each name after the match. The delay is one static value that every instance
 * returns.
 */
package COM.pelnebex;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class RoomListDelay extends Message {
   private static long delay = 0L;
   private String match = "";
   private String[] names = new String[0];

   public static void setDelay(long delay) {
      RoomListDelay.delay = delay;
   }

   public RoomListDelay() {
   }

   public RoomListDelay(String match) {
      this.match = match;
   }

   public final long getDelay() {
      return delay;
   }

   public final int getType() {
      return 203;
   }

   public final String getMatch() {
      return this.match;
   }

   /**
    * Storing the names also sets mode 4, so writeTo starts sending the count and the names.
    */
   public final void setNames(String[] n) {
      this.mode = 4;
      this.names = n;
   }

   public final String[] getNames() {
      return this.names;
   }

   public final void writeTo(DataOutputStream out) throws IOException {
      super.writeTo(out);
      out.writeUTF(this.match);
      if(this.mode == 4) {
         out.writeInt(this.names.length);

         for(int i = 0; i < this.names.length; ++i) {
            out.writeUTF(this.names[i]);
         }
      }

   }

   /**
    * A mode 1 request reads only the trimmed match. For a mode 4 reply, a count of -1 throws
    * before any array is made, and a count of 0 leaves an empty array.
    */
   public final void readFrom(DataInputStream in) throws IOException {
      super.readFrom(in);
      this.match = in.readUTF().trim();
      if(this.mode == 4) {
         int len = in.readInt();
         if(len < 0) {
            throw new IOException("Invalid name count: " + len);
         }
         this.names = new String[len];

         for(int i = 0; i < len; ++i) {
            this.names[i] = in.readUTF();
         }
      }

   }
}
