/*
 * Sends a list of room names as type 211: one count byte, then each name as a UTF string. The
 * count is read unsigned, so 0 to 255 names, and any name longer than 127 characters is refused.
 */
package COM.pelnebex;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class RoomListMessage extends Message {
   private String[] roomNames = new String[0];

   public final int getType() {
      return 211;
   }

   public final String[] getRoomNames() {
      return this.roomNames;
   }

   public final void writeTo(DataOutputStream out) throws IOException {
      super.writeTo(out);
      out.writeByte(this.roomNames.length);

      for(int i = 0; i < this.roomNames.length; ++i) {
         out.writeUTF(this.roomNames[i]);
      }

   }

   public final void readFrom(DataInputStream in) throws IOException {
      super.readFrom(in);
      int len = in.readUnsignedByte();
      this.roomNames = new String[len];

      for(int i = 0; i < len; ++i) {
         this.roomNames[i] = in.readUTF();
         // The check runs as each name is read, so reading stops at the first name that is too
         // long.
         if(this.roomNames[i].length() > 127) {
            throw new IOException("Room name length exceeds 127");
         }
      }

   }
}
