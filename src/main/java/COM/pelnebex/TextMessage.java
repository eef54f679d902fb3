/*
 * Carries a text string in mode 1 or a single boolean in mode 4 as type 210, branching on the
 * inherited mode after the superclass part. clearFlag switches the message to mode 4.
 */
package COM.pelnebex;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class TextMessage extends Message {
   private String text = "";
   private boolean flag;

   public TextMessage() {
   }

   public TextMessage(String msg) {
      this.text = msg;
   }

   public final int getType() {
      return 210;
   }

   // The argument is not used; the flag is always cleared.
   public final void clearFlag(boolean b) {
      this.mode = 4;
      this.flag = false;
   }

   public final String getText() {
      return this.text;
   }

   public final boolean isFlag() {
      return this.flag;
   }

   public final void writeTo(DataOutputStream out) throws IOException {
      super.writeTo(out);
      switch(this.mode) {
      case 1:
         // In mode 1 only the text is sent; the flag is left out.
         out.writeUTF(this.text);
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
         this.text = in.readUTF();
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
