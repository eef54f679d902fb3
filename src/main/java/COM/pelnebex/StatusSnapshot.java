/*
 * Carries one reading of a server's state as an admin message: the clock time, free and total
 * memory, threads, active and closed clients, chats, subscriptions, clients, and bytes in and out.
 * The no-argument constructor gives an empty snapshot, which ServerStatusReporter sends as its
 * request. A snapshot made with the full constructor has mode 4, so writeTo and readFrom carry its
 * eleven fields after the Message part. ServerStatusReporter reads two snapshots in reply and
 * feeds them to a StatusHistory.
 */
package COM.pelnebex;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class StatusSnapshot extends Message {
   private long timestamp;
   private long freeMemory;
   private long totalMemory;
   private int threadCount;
   private int activeClients;
   private int closedClients;
   private int chatCount;
   private int subscriptionCount;
   private int clientCount;
   private long bytesIn;
   private long bytesOut;

   public StatusSnapshot() {
   }

   public StatusSnapshot(long timestamp, long freeMemory, long totalMemory, int threadCount,
                         int activeClients, int closedClients, int chatCount,
                         int subscriptionCount, int clientCount, long bytesIn, long bytesOut) {
      // Mode 4 marks a snapshot that holds data; without it, writeTo sends only the Message part,
      // as the empty request does.
      this.mode = 4;
      this.timestamp = timestamp;
      this.freeMemory = freeMemory;
      this.totalMemory = totalMemory;
      this.threadCount = threadCount;
      this.activeClients = activeClients;
      this.closedClients = closedClients;
      this.chatCount = chatCount;
      this.subscriptionCount = subscriptionCount;
      this.clientCount = clientCount;
      this.bytesIn = bytesIn;
      this.bytesOut = bytesOut;
   }

   public final int getType() {
      return 213;
   }

   public final long getTimestamp() {
      return this.timestamp;
   }

   public final long getFreeMemory() {
      return this.freeMemory;
   }

   public final long getTotalMemory() {
      return this.totalMemory;
   }

   public final int getThreadCount() {
      return this.threadCount;
   }

   public final int getActiveClients() {
      return this.activeClients;
   }

   public final int getClosedClients() {
      return this.closedClients;
   }

   public final int getChatCount() {
      return this.chatCount;
   }

   public final int getSubscriptionCount() {
      return this.subscriptionCount;
   }

   public final int getClientCount() {
      return this.clientCount;
   }

   public final long getBytesIn() {
      return this.bytesIn;
   }

   public final long getBytesOut() {
      return this.bytesOut;
   }

   public final void writeTo(DataOutputStream out) throws IOException {
      super.writeTo(out);
      // This order must match readFrom field for field: three longs, six ints, then two longs,
      // which is 64 bytes after the Message part.
      if(this.mode == 4) {
         out.writeLong(this.timestamp);
         out.writeLong(this.freeMemory);
         out.writeLong(this.totalMemory);
         out.writeInt(this.threadCount);
         out.writeInt(this.activeClients);
         out.writeInt(this.closedClients);
         out.writeInt(this.chatCount);
         out.writeInt(this.subscriptionCount);
         out.writeInt(this.clientCount);
         out.writeLong(this.bytesIn);
         out.writeLong(this.bytesOut);
      }
   }

   public final void readFrom(DataInputStream in) throws IOException {
      super.readFrom(in);
      // The mode tested here is the one in place after super.readFrom, so the fields are read only
      // when mode is 4; reading more or fewer than the sender wrote would shift every later read.
      if(this.mode == 4) {
         this.timestamp = in.readLong();
         this.freeMemory = in.readLong();
         this.totalMemory = in.readLong();
         this.threadCount = in.readInt();
         this.activeClients = in.readInt();
         this.closedClients = in.readInt();
         this.chatCount = in.readInt();
         this.subscriptionCount = in.readInt();
         this.clientCount = in.readInt();
         this.bytesIn = in.readLong();
         this.bytesOut = in.readLong();
      }
   }
}
