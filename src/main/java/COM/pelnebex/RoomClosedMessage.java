/*
 * Renders a closed room as an XML fragment, with &, < and > in its name escaped.
 */
package COM.pelnebex;

public final class RoomClosedMessage {
   private String room = "";

   public RoomClosedMessage(String room) {
      this.room = room;
   }

   public final String toString() {
      return "<closed><room>" + MessageFormatter.escape(this.room) + "</room></closed>";
   }
}
