/*
 * Renders a created room as an XML fragment; its name goes through escape, so < becomes &lt;.
 */
package COM.pelnebex;

public final class RoomCreatedMessage {
   private String room = "";

   public RoomCreatedMessage(String room) {
      this.room = room;
   }

   public final String toString() {
      return "<created><room>" + MessageFormatter.escape(this.room) + "</room></created>";
   }
}
