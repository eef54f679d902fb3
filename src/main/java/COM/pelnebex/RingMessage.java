/*
 * Renders a ring notice for a room, a sender and a target as an XML-style string, passing each
 * value through MessageFormatter.escape.
 */
package COM.pelnebex;

public final class RingMessage {

   private String room = "";
   private String from = "";
   private String to = "";

   public RingMessage(String room, String from, String to) {
      this.room = room;
      this.from = from;
      this.to = to;
   }

   public final String toString() {
      return "<ring><room>" + MessageFormatter.escape(this.room) + "</room><from>" + MessageFormatter.escape(this.from) + "</from><to>" + MessageFormatter.escape(this.to) + "</to></ring>";
   }
}
