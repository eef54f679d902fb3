package COM.pelnebex;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class CredentialsMessage extends Message implements NamedMessage {
   private static long delay = 0L;
   private static long typeFlags = 0L;
   private String name;
   private String secret;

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

   public CredentialsMessage(String accountName, String key) {
      this.name = accountName;
      this.secret = key;
   }

   public final int getType() {
      return 202;
   }

   public final void resetMode() {
      this.mode = 2;
   }

   public final void setSecret(String key) {
      this.mode = 2;
      this.secret = key;
   }

   public final void clearSecret() {
      this.mode = 2;
      this.secret = "";
   }

   public final String getName() {
      return this.name;
   }

   public final String getSecret() {
      return this.secret;
   }

   public final void writeTo(DataOutputStream out) throws IOException {
      super.writeTo(out);
      out.writeUTF(this.name);
      out.writeUTF(this.secret);
   }

   public final void readFrom(DataInputStream in) throws IOException {
      super.readFrom(in);
      this.name = in.readUTF();
      this.secret = in.readUTF();
   }
}
