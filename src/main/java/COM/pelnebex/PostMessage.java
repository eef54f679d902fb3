/*
 * Carries one line said in a named room to a named member, as type 208. A client builds it from
 * the room, the recipient and the text. setSender then fills in the sender and switches it to mode
 * 2. writeTo and readFrom send the four strings after the mode, always in the order room, sender,
 * recipient, text.
 */
package COM.pelnebex;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class PostMessage extends Message implements NamedMessage {
   private String room = "";
   private String fromName = "";
   private String toName = "";
   private String text = "";

   public PostMessage() {
   }

   public PostMessage(String room, String toName, String text) {
      this.room = room;
      this.toName = toName;
      this.text = text;
   }

   public final int getType() {
      return 208;
   }

   /**
    * Naming the sender also sets mode 2, so the message then counts as a notice forwarded to
    * others.
    */
   public final void setSender(String name) {
      this.mode = 2;
      this.fromName = name;
   }

   public final String getName() {
      return this.room;
   }

   public final String getFromName() {
      return this.fromName;
   }

   public final String getToName() {
      return this.toName;
   }

   public final String getText() {
      return this.text;
   }

   public final void writeTo(DataOutputStream out) throws IOException {
      super.writeTo(out);
      out.writeUTF(this.room);
      out.writeUTF(this.fromName);
      out.writeUTF(this.toName);
      out.writeUTF(this.text);
   }

   /**
    * Fields are read in the order writeTo writes them, and each one is trimmed, so leading and
    * trailing spaces do not survive.
    */
   public final void readFrom(DataInputStream in) throws IOException {
      super.readFrom(in);
      this.room = in.readUTF().trim();
      this.fromName = in.readUTF().trim();
      this.toName = in.readUTF().trim();
      this.text = in.readUTF().trim();
   }
}
