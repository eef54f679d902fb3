/*
 * Carries a room's member listing as a named message. A request holds only the room, and
 * setListing turns it into a reply with mode 4 that adds a result, a room mode, a key and rows of
 * five strings. One delay, set by setDelay, is shared by every instance and is read back through
 * getDelay.
 */
package COM.pelnebex;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class UserListDelay extends Message implements NamedMessage {
   private static long delay = 0L;
   private String room = "";
   private int result;
   private int roomMode;
   private String key = "";
   private String[][] entries = new String[0][0];

   public static void setDelay(long delay) {
      UserListDelay.delay = delay;
   }

   public UserListDelay() {
   }

   public UserListDelay(String room) {
      this.room = room;
   }

   public final long getDelay() {
      return delay;
   }

   public final int getType() {
      return 215;
   }

   /**
    * Keeps the array it is given. Each row must hold at least five non-null strings, because
    * writeTo writes exactly five per row with writeUTF.
    */
   public final void setListing(int res, int m, String k, String[][] e) {
      this.mode = 4;
      this.result = res;
      this.roomMode = m;
      this.key = k;
      this.entries = e;
   }

   public final String getName() {
      return this.room;
   }

   public final int getResult() {
      return this.result;
   }

   public final String[][] getEntries() {
      return this.entries;
   }

   public final void writeTo(DataOutputStream out) throws IOException {
      super.writeTo(out);
      out.writeUTF(this.room);
      if(this.mode == 4) {
         out.writeInt(this.result);
         out.writeInt(this.roomMode);
         out.writeUTF(this.key);
         out.writeInt(this.entries.length);

         for(int i = 0; i < this.entries.length; ++i) {
            for(int j = 0; j < 5; ++j) {
               out.writeUTF(this.entries[i][j]);
            }
         }
      }

   }

   public final void readFrom(DataInputStream in) throws IOException {
      super.readFrom(in);
      // The room name is trimmed on reading, so surrounding spaces never reach getName.
      this.room = in.readUTF().trim();
      if(this.mode == 4) {
         this.result = in.readInt();
         this.roomMode = in.readInt();
         this.key = in.readUTF();
         int len = in.readInt();
         // A negative count is refused before any array is allocated; a count of zero gives an
         // empty listing.
         if(len < 0) {
            throw new IOException("Invalid entry count: " + len);
         }
         this.entries = new String[len][5];

         for(int i = 0; i < len; ++i) {
            for(int j = 0; j < 5; ++j) {
               this.entries[i][j] = in.readUTF();
            }
         }
      }

   }
}
