/*
 * Holds a room status as type 212: an enabled flag, a count, a title, a subject and a body, always
 * written and read in that fixed order after the superclass part. Most setters also put the mode
 * to 2 and clearText puts it to 4, while enable and setTitleSilently change fields without
 * touching the mode. The encoding itself does not branch on the mode.
 */
package COM.pelnebex;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class StatusMessage extends Message implements NamedMessage, Countable {
   private static long delay = 0L;
   private static long typeFlags = 0L;
   /**
    * Only enable sets it, and only to true; readFrom can set it either way.
    */
   private boolean enabled;
   private int count;
   private String title = "";
   private String subject = "";
   private String body = "";

   public static void setDelay(long delay) {
      StatusMessage.delay = delay;
   }

   public final long getDelay() {
      return delay;
   }

   public final long getFlags() {
      return typeFlags;
   }

   public StatusMessage() {
   }

   public StatusMessage(String room, int c, String name, String text) {
      this.title = room;
      this.count = c;
      this.subject = name;
      this.body = text;
   }

   public final int getType() {
      return 212;
   }

   public final void resetMode() {
      this.mode = 2;
   }

   public final void clearText() {
      this.mode = 4;
      this.subject = "";
      this.body = "";
   }

   public final void setCountAndSubject(int c, String sub) {
      this.mode = 2;
      this.count = c;
      this.subject = sub;
   }

   public final void setTitle(String t) {
      this.mode = 2;
      this.title = t;
   }

   public final void setSubject(String sub) {
      this.mode = 2;
      this.subject = sub;
   }

   public final void enable() {
      this.enabled = true;
   }

   public final int getCount() {
      return this.count;
   }

   public final String getName() {
      // The name reported is the title, which the constructor fills from its room argument.
      return this.title;
   }

   public final void setTitleSilently(String t) {
      this.title = t;
   }

   public final String getSubject() {
      return this.subject;
   }

   public final String getBody() {
      return this.body;
   }

   public final void writeTo(DataOutputStream out) throws IOException {
      super.writeTo(out);
      out.writeBoolean(this.enabled);
      out.writeInt(this.count);
      out.writeUTF(this.title);
      out.writeUTF(this.subject);
      out.writeUTF(this.body);
   }

   public final void readFrom(DataInputStream in) throws IOException {
      super.readFrom(in);
      this.enabled = in.readBoolean();
      this.count = in.readInt();
      this.title = in.readUTF();
      // The subject and body are trimmed on reading; the title is not.
      this.subject = in.readUTF().trim();
      this.body = in.readUTF().trim();
   }
}
