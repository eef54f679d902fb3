/*
 * Carries a room, a user and a target as type 216, always written first after the superclass part,
 * and the mode then selects an optional tail. setForwardDetails puts it in mode 2, which adds a
 * chat id, a sender name and a message. setReasonDetails puts it in mode 4, which adds the chat
 * id, a recipient name and a reason. Any other mode adds nothing, and readFrom mirrors the same
 * layout.
 */
package COM.pelnebex;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class RoomAccessMessage extends Message implements NamedMessage, Countable {
   private static long delay = 0L;
   private static long typeFlags = 0L;
   private int chatId;
   private String room = "";
   private String user = "";
   private String target = "";
   private String fromName = "";
   private String message = "";
   private String toName = "";
   private String reason = "";

   public static void setDelay(long delay) {
      RoomAccessMessage.delay = delay;
   }

   public final long getDelay() {
      return delay;
   }

   public final long getFlags() {
      return typeFlags;
   }

   public RoomAccessMessage() {
   }

   public RoomAccessMessage(String room, String user, String target) {
      this.room = room;
      this.user = user;
      this.target = target;
   }

   public final int getType() {
      return 216;
   }

   public final void setForwardDetails(int chatId, String user, String fromName, String msg) {
      // This setter also replaces the user, which sits in the fixed part ahead of the tail.
      this.mode = 2;
      this.chatId = chatId;
      this.user = user;
      this.fromName = fromName;
      this.message = msg;
   }

   public final void setReasonDetails(int chatId, String user, String toName, String reason) {
      this.mode = 4;
      this.chatId = chatId;
      this.user = user;
      this.toName = toName;
      this.reason = reason;
   }

   public final int getCount() {
      // getCount and getChatId return the same chat id.
      return this.chatId;
   }

   public final String getName() {
      return this.room;
   }

   public final String getUser() {
      return this.user;
   }

   public final String getTarget() {
      return this.target;
   }

   public final int getChatId() {
      return this.chatId;
   }

   public final String getSourceName() {
      // The source name is the user field and the target name is the target field, the same values
      // getUser and getTarget return.
      return this.user;
   }

   public final String getTargetName() {
      return this.target;
   }

   public final void writeTo(DataOutputStream out) throws IOException {
      super.writeTo(out);
      out.writeUTF(this.room);
      out.writeUTF(this.user);
      out.writeUTF(this.target);
      // There is no default branch, so with a mode other than 2 or 4 the stream ends after the
      // three names.
      switch(this.mode) {
      case 2:
         out.writeInt(this.chatId);
         out.writeUTF(this.fromName);
         out.writeUTF(this.message);
         break;
      case 4:
         out.writeInt(this.chatId);
         out.writeUTF(this.toName);
         out.writeUTF(this.reason);
      }

   }

   public final void readFrom(DataInputStream in) throws IOException {
      super.readFrom(in);
      this.room = in.readUTF();
      this.user = in.readUTF();
      this.target = in.readUTF();
      switch(this.mode) {
      case 2:
         this.chatId = in.readInt();
         this.fromName = in.readUTF();
         this.message = in.readUTF();
         break;
      case 4:
         this.chatId = in.readInt();
         this.toName = in.readUTF();
         this.reason = in.readUTF();
      }

   }
}
