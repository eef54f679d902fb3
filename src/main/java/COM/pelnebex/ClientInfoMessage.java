/*
 * Holds a request about a member in a room, sent as type 204: the room, client version, target
 * name, client language and a kick type number. writeTo and readFrom handle the superclass part
 * first, then these five fields in one fixed order, with no branch on the mode.
 */
package COM.pelnebex;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ClientInfoMessage extends Message implements NamedMessage {
   private static long delay = 0L;
   private static long typeFlags = 0L;
   private String room = "";
   private String clientVersion = "";
   private String targetName = "";
   private String clientLanguage = "";
   /**
    * Defaults to 1; in KickMessage the numbers 1, 2 and 3 render as remove, disconnect and ban.
    */
   private int kickType = 1;

   public static void setDelay(long delay) {
      ClientInfoMessage.delay = delay;
   }

   public final long getDelay() {
      return delay;
   }

   public final long getFlags() {
      return typeFlags;
   }

   public ClientInfoMessage() {
   }

   // A monitor's request to remove, kick or ban a member.
   public ClientInfoMessage(String room, String targetName, int kickType) {
      this.room = room;
      this.targetName = targetName;
      this.kickType = kickType;
   }

   public final int getType() {
      return 204;
   }

   /**
    * The name this class reports is the room.
    */
   public final String getName() {
      return this.room;
   }

   public final String getClientVersion() {
      return this.clientVersion;
   }

   public final String getTargetName() {
      return this.targetName;
   }

   public final String getClientLanguage() {
      return this.clientLanguage;
   }

   public final int getKickType() {
      return this.kickType;
   }

   public final void writeTo(DataOutputStream out) throws IOException {
      super.writeTo(out);
      out.writeUTF(this.room);
      out.writeUTF(this.clientVersion);
      out.writeUTF(this.targetName);
      out.writeUTF(this.clientLanguage);
      out.writeInt(this.kickType);
   }

   public final void readFrom(DataInputStream in) throws IOException {
      super.readFrom(in);
      this.room = in.readUTF();
      this.clientVersion = in.readUTF();
      this.targetName = in.readUTF();
      this.clientLanguage = in.readUTF();
      // kickType travels as a full int, so any value round-trips, not only the three that
      // KickMessage names.
      this.kickType = in.readInt();
   }
}
