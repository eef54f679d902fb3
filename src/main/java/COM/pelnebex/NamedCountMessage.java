/*
 * Sends a name with a count (mode 1) or a single flag (mode 4) as type 206, branching on the
 * inherited mode after the superclass part in both directions. setFlag switches the message to
 * mode 4.
 */
package COM.pelnebex;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class NamedCountMessage extends Message {
   private String name = "";
   private int count;
   private boolean flag;

   public NamedCountMessage() {
   }

   public NamedCountMessage(String theName, int theCount) {
      this.name = theName;
      this.count = theCount;
   }

   public final int getType() {
      return 206;
   }

   public final void setFlag(boolean value) {
      // In mode 4 only the flag goes on the wire; the name and count are left out.
      this.mode = 4;
      this.flag = value;
   }

   public final String getName() {
      return this.name;
   }

   public final int getCount() {
      return this.count;
   }

   public final boolean isFlag() {
      return this.flag;
   }

   public final void writeTo(DataOutputStream out) throws IOException {
      super.writeTo(out);
      switch(this.mode) {
      // Name, then count, and readFrom takes them back in this order.
      case 1:
         out.writeUTF(this.name);
         out.writeInt(this.count);
         break;
      case 2:
      case 3:
      default:
         break;
      case 4:
         out.writeBoolean(this.flag);
      }

   }

   public final void readFrom(DataInputStream in) throws IOException {
      super.readFrom(in);
      switch(this.mode) {
      case 1:
         this.name = in.readUTF();
         this.count = in.readInt();
         break;
      case 2:
      case 3:
      default:
         break;
      case 4:
         this.flag = in.readBoolean();
      }

   }
}
