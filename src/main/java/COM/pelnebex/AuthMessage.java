/*
 * Carries a login exchange on the wire: the sending side fills the account, password and client
 * details, and a reply carries a result number, a list of strings and a challenge byte array.
 * writeTo and readFrom mirror each other field for field, and both branch on the mode inherited
 * from Message after the superclass part, so reader and writer must agree on the mode. Any payload
 * setter switches the mode to 4, which replaces the login fields with the reply fields. When the
 * access header is on, the header text precedes everything and the byte array is left out.
 */
package COM.pelnebex;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class AuthMessage extends Message {
   /**
    * Static, so it is shared by every instance: setDelay changes the value that getDelay reports
    * for all of them.
    */
   private static long delay = 0L;
   /**
    * Never assigned in this class, so getFlags always returns 0.
    */
   private static long typeFlags = 0L;
   /**
    * Decides both the type number (17 rather than 1) and whether the header text and the byte
    * array appear on the wire.
    */
   private boolean useAccessHeader = false;
   private String accountName = "";
   private String password = "";
   private String hostName = "";
   private String clientName = "";
   private String clientAddress = "";
   private String clientVersion = "";
   private String clientOs = "";
   private String clientLanguage = "";
   private String clientInfo = "";
   private String serverName = "";
   private String serverInfo = "";
   private int intPayload;
   private String[] stringPayload = new String[0];
   private byte[] bytePayload = new byte[0];

   public static void setDelay(long delay) {
      AuthMessage.delay = delay;
   }

   public final long getDelay() {
      return delay;
   }

   public final long getFlags() {
      return typeFlags;
   }

   public AuthMessage() {
      this.useAccessHeader = false;
   }

   // The argument is not used; this constructor always enables the access header.
   public AuthMessage(boolean useHdr) {
      this.useAccessHeader = true;
   }

   // Access with a password, as the admin tools send it.
   public AuthMessage(String password) {
      this.password = password;
   }

   // Access as the applet sends it: member name, password and client details.
   public AuthMessage(String account, String password, String name, String version, String os, String language) {
      this.accountName = account;
      this.password = password;
      this.clientName = name;
      this.clientVersion = version;
      this.clientOs = os;
      this.clientLanguage = language;
   }

   public int getType() {
      return this.useAccessHeader?17:1;
   }

   public final void setIntPayload(int payload) {
      // Mode 4 makes writeTo and readFrom carry the result, string list and byte array instead of
      // the login fields.
      this.mode = 4;
      this.intPayload = payload;
   }

   public final void setBytePayload(int payload, byte[] bPayload) {
      this.setIntPayload(payload);
      this.bytePayload = bPayload;
   }

   public final void setStringPayload(int payload, String[] strPayload) {
      // Passes the current byte array back in, so a challenge set earlier is kept while the mode
      // and result are updated.
      this.setBytePayload(payload, this.bytePayload);
      this.stringPayload = strPayload;
   }

   public final int getResult() {
      return this.intPayload;
   }

   public final byte[] getChallenge() {
      return this.bytePayload;
   }

   public final String getAccountName() {
      return this.accountName;
   }

   public final String getPassword() {
      return this.password;
   }

   public final String getHostName() {
      return this.hostName;
   }

   public final String getClientName() {
      return this.clientName;
   }

   public final String getClientAddress() {
      return this.clientAddress;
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

   public final String getClientInfo() {
      return this.clientInfo;
   }

   public final String getServerName() {
      return this.serverName;
   }

   public final String getServerInfo() {
      return this.serverInfo;
   }

   public void writeTo(DataOutputStream out) throws IOException {
      if(this.useAccessHeader) {
         // writeBytes emits one byte per char, so this 19-character text takes the 19 bytes that
         // readFrom skips without checking them.
         out.writeBytes("COM.pelnebex.Access");
      }

      super.writeTo(out);
      switch(this.mode) {
      case 1:
         // Login fields go in a fixed order, and readFrom reads them back in exactly this order.
         out.writeUTF(this.accountName);
         out.writeUTF(this.password);
         out.writeUTF(this.hostName);
         out.writeUTF(this.clientName);
         out.writeUTF(this.clientAddress);
         out.writeUTF(this.clientVersion);
         out.writeUTF(this.clientOs);
         out.writeUTF(this.clientLanguage);
         out.writeUTF(this.clientInfo);
         out.writeUTF(this.serverName);
         out.writeUTF(this.serverInfo);
      // Case 1 falls through to this break, so nothing follows the login fields.
      case 2:
      case 3:
      default:
         break;
      case 4:
         out.writeInt(this.intPayload);
         // The count goes first as a full int so the reader knows how many UTF strings follow; for
         // two strings the stream holds 2, then each string.
         out.writeInt(this.stringPayload.length);

         for(int len = 0; len < this.stringPayload.length; ++len) {
            out.writeUTF(this.stringPayload[len]);
         }

         if(!this.useAccessHeader) {
            // The length is a single byte and readFrom reads it unsigned, so lengths 0 to 255
            // round-trip; the data bytes follow only when the array is non-empty.
            out.writeByte(this.bytePayload.length);
            if(this.bytePayload.length > 0) {
               out.write(this.bytePayload);
            }
         }
      }

   }

   public void readFrom(DataInputStream in) throws IOException {
      if(this.useAccessHeader) {
         // skip the 19-byte "COM.pelnebex.Access" header
         byte[] i = new byte[19];
         in.readFully(i);
      }

      // The superclass part is read first, because the branch below depends on this.mode as it
      // stands once that part is read.
      super.readFrom(in);
      switch(this.mode) {
      case 1:
         // Only the account name is trimmed; spaces around the password and the other fields are
         // kept.
         this.accountName = in.readUTF().trim();
         this.password = in.readUTF();
         this.hostName = in.readUTF();
         this.clientName = in.readUTF();
         this.clientAddress = in.readUTF();
         this.clientVersion = in.readUTF();
         this.clientOs = in.readUTF();
         this.clientLanguage = in.readUTF();
         this.clientInfo = in.readUTF();
         this.serverName = in.readUTF();
         this.serverInfo = in.readUTF();
      case 2:
      case 3:
      default:
         break;
      case 4:
         this.intPayload = in.readInt();
         int len = in.readInt();
         // A negative count from the stream is rejected before any string is read.
         if(len < 0) {
            throw new IOException("Invalid string count: " + len);
         }
         ArrayList<String> strings = new ArrayList<String>();

         int index;
         for(index = 0; index < len; ++index) {
            strings.add(in.readUTF());
         }
         // The strings are gathered in a list, then copied into an array of exactly len entries.
         this.stringPayload = strings.toArray(new String[strings.size()]);

         if(!this.useAccessHeader) {
            // index is reused here to hold the unsigned length byte, a value from 0 to 255.
            index = in.readUnsignedByte();
            this.bytePayload = new byte[index];
            if(index > 0) {
               in.readFully(this.bytePayload);
            }
         }
      }

   }
}
