/*
 * Pairs a room name with a member name as type 202, writing and reading both as UTF strings after
 * the superclass part. resetMode and both member-name setters put the mode to 2, but the encoding
 * itself never branches on the mode.
 */
package COM.pelnebex;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class CredentialsMessage extends Message implements NamedMessage {
   private static long delay = 0L;
   private static long typeFlags = 0L;
   /**
    * name and memberName have no default value, so they must be set, by the two-argument
    * constructor or by readFrom, before writeTo, since writeUTF cannot encode null.
    */
   private String name;
   private String memberName;

   public static void setDelay(long delay) {
      CredentialsMessage.delay = delay;
   }

   public final long getDelay() {
      return delay;
   }

   public final long getFlags() {
      return typeFlags;
   }

   public CredentialsMessage() {
   }

   public CredentialsMessage(String room, String memberName) {
      this.name = room;
      this.memberName = memberName;
   }

   public final int getType() {
      return 202;
   }

   public final void resetMode() {
      this.mode = 2;
   }

   public final void setMemberName(String memberName) {
      this.mode = 2;
      this.memberName = memberName;
   }

   public final void clearMemberName() {
      this.mode = 2;
      // Stores the empty string rather than null, so writeTo can still encode the field.
      this.memberName = "";
   }

   public final String getName() {
      return this.name;
   }

   public final String getMemberName() {
      return this.memberName;
   }

   public final void writeTo(DataOutputStream out) throws IOException {
      super.writeTo(out);
      out.writeUTF(this.name);
      out.writeUTF(this.memberName);
   }

   public final void readFrom(DataInputStream in) throws IOException {
      super.readFrom(in);
      this.name = in.readUTF();
      this.memberName = in.readUTF();
   }
}
