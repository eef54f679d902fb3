/*
 * Extends the login message as type 217 and appends member details after everything AuthMessage
 * writes or reads. In mode 1 these are three role flags, a nickname, an email, a homepage, a
 * verified flag and an avatar URL; in mode 4 they are a single label string after the parent's
 * result fields. Because the parent handles its part first, the extra fields always sit at the end
 * of the stream. Both label setters go through the parent's payload setters, so they leave the
 * message in mode 4.
 */
package COM.pelnebex;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ExtendedAuthMessage extends AuthMessage {
   private boolean isAdminFlag;
   private boolean isModeratorFlag;
   private boolean isBannedFlag;
   private String nickname = "";
   private String email = "";
   private String homepage = "";
   private boolean verified;
   private String avatarUrl = "";
   private String extraLabel = "";

   public final int getType() {
      return 217;
   }

   public final void setBytePayloadAndLabel(int payload, byte[] bPayload, String extraInfo) {
      // The parent setter sets mode 4 and stores the result and bytes; only then is the label
      // stored.
      super.setBytePayload(payload, bPayload);
      this.extraLabel = extraInfo;
   }

   public final void setStringPayloadAndLabel(int payload, String[] strPayload, String extraInfo) {
      // Through AuthMessage.setStringPayload the existing byte array is kept alongside the new
      // strings.
      super.setStringPayload(payload, strPayload);
      this.extraLabel = extraInfo;
   }

   public final boolean isAdmin() {
      return this.isAdminFlag;
   }

   public final boolean isModerator() {
      return this.isModeratorFlag;
   }

   public final boolean isBanned() {
      return this.isBannedFlag;
   }

   public final String getNickname() {
      return this.nickname;
   }

   public final String getEmail() {
      return this.email;
   }

   public final String getHomepage() {
      return this.homepage;
   }

   public final boolean isVerified() {
      return this.verified;
   }

   public final String getAvatarUrl() {
      return this.avatarUrl;
   }

   public final void writeTo(DataOutputStream out) throws IOException {
      super.writeTo(out);
      // this.mode is the same value the parent just branched on, so both parts take matching
      // branches.
      switch(this.mode) {
      case 1:
         out.writeBoolean(this.isAdminFlag);
         out.writeBoolean(this.isModeratorFlag);
         out.writeBoolean(this.isBannedFlag);
         out.writeUTF(this.nickname);
         out.writeUTF(this.email);
         out.writeUTF(this.homepage);
         out.writeBoolean(this.verified);
         out.writeUTF(this.avatarUrl);
         break;
      case 2:
      case 3:
      default:
         break;
      case 4:
         // Written after the parent's result, strings and, without the access header, the byte
         // array.
         out.writeUTF(this.extraLabel);
      }

   }

   public final void readFrom(DataInputStream in) throws IOException {
      super.readFrom(in);
      switch(this.mode) {
      case 1:
         // Each boolean takes one byte, read in the order writeTo used.
         this.isAdminFlag = in.readBoolean();
         this.isModeratorFlag = in.readBoolean();
         this.isBannedFlag = in.readBoolean();
         this.nickname = in.readUTF();
         this.email = in.readUTF();
         this.homepage = in.readUTF();
         this.verified = in.readBoolean();
         this.avatarUrl = in.readUTF();
         break;
      case 2:
      case 3:
      default:
         break;
      case 4:
         this.extraLabel = in.readUTF();
      }

   }
}
