package COM.pelnebex;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ClientInfoMessage extends Message implements NamedMessage {
   private static long delay = 0L;
   private static long typeFlags = 0L;
   private String clientName = "";
   private String clientVersion = "";
   private String clientOs = "";
   private String clientLanguage = "";
   private int port = 1;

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

   // A monitor's request: the target name travels in clientOs, the mode number in port.
   public ClientInfoMessage(String room, String targetName, int mode) {
      this.clientName = room;
      this.clientOs = targetName;
      this.port = mode;
   }

   public final int getType() {
      return 204;
   }

   public final String getName() {
      return this.clientName;
   }

   public final String getClientVersion() {
      return this.clientVersion;
   }

   public final String getClientOs() {
      return this.clientOs;
   }

   public final String getClientLanguage() {
      return this.clientLanguage;
   }

   public final int getPort() {
      return this.port;
   }

   public final void writeTo(DataOutputStream out) throws IOException {
      super.writeTo(out);
      out.writeUTF(this.clientName);
      out.writeUTF(this.clientVersion);
      out.writeUTF(this.clientOs);
      out.writeUTF(this.clientLanguage);
      out.writeInt(this.port);
   }

   public final void readFrom(DataInputStream in) throws IOException {
      super.readFrom(in);
      this.clientName = in.readUTF();
      this.clientVersion = in.readUTF();
      this.clientOs = in.readUTF();
      this.clientLanguage = in.readUTF();
      this.port = in.readInt();
   }
}
