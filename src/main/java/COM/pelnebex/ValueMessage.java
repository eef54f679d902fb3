/*
 * Addresses a room and a recipient as type 214 and can also carry a sender name, set through
 * setFromName, which puts the mode to 2. All three names are written and read in one fixed order
 * after the superclass part, whatever the mode.
 */
package COM.pelnebex;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ValueMessage extends Message implements NamedMessage {
   private static long delay = 0L;
   private static long typeFlags = 0L;
   private String name = "";
   /**
    * Stays empty unless setFromName or readFrom fills it, and no getter returns it.
    */
   private String fromName = "";
   private String toName = "";

   public static void setDelay(long delay) {
      ValueMessage.delay = delay;
   }

   public final long getDelay() {
      return delay;
   }

   public final long getFlags() {
      return typeFlags;
   }

   public ValueMessage() {
   }

   public ValueMessage(String room, String toName) {
      this.name = room;
      this.toName = toName;
   }

   public final int getType() {
      return 214;
   }

   public final void setFromName(String fromName) {
      this.mode = 2;
      this.fromName = fromName;
   }

   public final String getName() {
      return this.name;
   }

   public final String getToName() {
      return this.toName;
   }

   public final void writeTo(DataOutputStream out) throws IOException {
      super.writeTo(out);
      out.writeUTF(this.name);
      // On the wire the sender name sits between the room and the recipient.
      out.writeUTF(this.fromName);
      out.writeUTF(this.toName);
   }

   public final void readFrom(DataInputStream in) throws IOException {
      super.readFrom(in);
      this.name = in.readUTF();
      this.fromName = in.readUTF();
      this.toName = in.readUTF();
   }
}
