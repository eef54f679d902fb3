/*
 * Holds a room's details as type 207. Three strings always follow the superclass part, and the
 * mode adds either three more strings (mode 2) or three numbers and a table of five-column rows
 * (mode 4). The setters pick the mode, and readFrom reads the same layout back, trimming two of
 * the fixed strings. Several getters report one field under different names: category is returned
 * by both getCategory and getUserName, and description by both getName and getProfile.
 */
package COM.pelnebex;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public final class RoomInfoMessage extends Message implements NamedMessage {
   private static long delay = 0L;
   private static long typeFlags = 0L;
   private String description = "";
   private String category = "";
   private String name = "";
   private String fromName = "";
   private String toName = "";
   private String message = "";
   private int limit;
   private int count;
   private int flags;
   /**
    * Every row must hold at least five strings, since writeTo reads indexes 0 to 4 of each row.
    */
   private String[][] entries = new String[0][0];

   public static void setDelay(long delay) {
      RoomInfoMessage.delay = delay;
   }

   public final long getDelay() {
      return delay;
   }

   public final long getFlags() {
      return typeFlags;
   }

   public RoomInfoMessage() {
   }

   public RoomInfoMessage(String room, String userName, String profile) {
      this.name = room;
      this.category = userName;
      this.description = profile;
   }

   public final int getType() {
      return 207;
   }

   public final void setDetails(String fromName, String toName, String msg) {
      this.mode = 2;
      this.fromName = fromName;
      this.toName = toName;
      this.message = msg;
   }

   /**
    * Empties the category and the room name while switching to mode 2; the description is kept.
    */
   public final void clearNames() {
      this.mode = 2;
      this.category = "";
      this.name = "";
   }

   public final void setLimit(int lim) {
      this.mode = 4;
      this.limit = lim;
   }

   /**
    * setLimit sets mode 4 first, so the count, flags and rows travel in the same mode-4 block.
    */
   public final void setLimitAndEntries(int lim, int c, int f, String[][] e) {
      this.setLimit(lim);
      this.count = c;
      this.flags = f;
      this.entries = e;
   }

   public final String getName() {
      return this.description;
   }

   public final String getCategory() {
      return this.category;
   }

   public final String getRoomName() {
      return this.name;
   }

   public final int getResult() {
      return this.limit;
   }

   /**
    * getRoomKind reports the count field.
    */
   public final int getRoomKind() {
      return this.count;
   }

   public final String getUserName() {
      return this.category;
   }

   public final String getProfile() {
      return this.description;
   }

   public final String[][] getUsers() {
      return this.entries;
   }

   public final String getTopic() {
      return this.message;
   }

   public final void writeTo(DataOutputStream out) throws IOException {
      super.writeTo(out);
      // The order is name, description, category, and readFrom trims the first and third.
      out.writeUTF(this.name);
      out.writeUTF(this.description);
      out.writeUTF(this.category);
      switch(this.mode) {
      case 2:
         out.writeUTF(this.fromName);
         out.writeUTF(this.toName);
         out.writeUTF(this.message);
         break;
      case 4:
         out.writeInt(this.limit);
         out.writeInt(this.count);
         out.writeInt(this.flags);
         // The row count precedes the rows; with 2 rows the reader expects 10 strings after it.
         out.writeInt(this.entries.length);

         for(int len = 0; len < this.entries.length; ++len) {
            out.writeUTF(this.entries[len][0]);
            out.writeUTF(this.entries[len][1]);
            out.writeUTF(this.entries[len][2]);
            out.writeUTF(this.entries[len][3]);
            out.writeUTF(this.entries[len][4]);
         }
      }

   }

   public final void readFrom(DataInputStream in) throws IOException {
      super.readFrom(in);
      this.name = in.readUTF().trim();
      this.description = in.readUTF();
      this.category = in.readUTF().trim();
      switch(this.mode) {
      case 2:
         this.fromName = in.readUTF();
         this.toName = in.readUTF();
         this.message = in.readUTF();
         break;
      case 4:
         this.limit = in.readInt();
         this.count = in.readInt();
         this.flags = in.readInt();
         int len = in.readInt();
         // A negative count stops reading before any row is built.
         if(len < 0) {
            throw new IOException("Invalid entry count: " + len);
         }
         ArrayList<String[]> rows = new ArrayList<String[]>();

         for(int i = 0; i < len; ++i) {
            // Each row is rebuilt with exactly five strings, whatever length it had on the sending
            // side.
            String[] row = new String[5];
            row[0] = in.readUTF();
            row[1] = in.readUTF();
            row[2] = in.readUTF();
            row[3] = in.readUTF();
            row[4] = in.readUTF();
            rows.add(row);
         }
         // The list is copied into an array whose length equals the row count.
         this.entries = rows.toArray(new String[rows.size()][]);
      }

   }
}
