/*
 * Sends a chat id and a user name as type 201 after the superclass part, with the same fixed
 * layout whatever the mode. requestJoin and setUserName both put the mode to 2, and only
 * setUserName also changes the name.
 */
package COM.pelnebex;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class UserJoinMessage extends Message implements Countable {
   private static long delay = 0L;
   private static long typeFlags = 0L;
   private int chatId;
   private String userName = "";

   public static void setDelay(long delay) {
      UserJoinMessage.delay = delay;
   }

   public final long getDelay() {
      return delay;
   }

   public final long getFlags() {
      return typeFlags;
   }

   public UserJoinMessage() {
   }

   public UserJoinMessage(int chatId, String name) {
      this.chatId = chatId;
      this.userName = name;
   }

   public final int getType() {
      return 201;
   }

   public final void requestJoin() {
      this.mode = 2;
   }

   public final void setUserName(String name) {
      this.mode = 2;
      this.userName = name;
   }

   /**
    * getCount reports the chat id.
    */
   public final int getCount() {
      return this.chatId;
   }

   public final void writeTo(DataOutputStream out) throws IOException {
      super.writeTo(out);
      // The id goes as a four-byte int before the name, and readFrom reads them in the same order.
      out.writeInt(this.chatId);
      out.writeUTF(this.userName);
   }

   public final void readFrom(DataInputStream in) throws IOException {
      super.readFrom(in);
      this.chatId = in.readInt();
      this.userName = in.readUTF();
   }
}
