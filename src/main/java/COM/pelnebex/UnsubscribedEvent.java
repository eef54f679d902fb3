/*
 * Records a person leaving a room, and toString puts the escaped room and name inside an exit
 * element.
 */
package COM.pelnebex;

public final class UnsubscribedEvent {
   private String room = "";
   private String name = "";

   public UnsubscribedEvent(String room, String name) {
      this.room = room;
      this.name = name;
   }

   public final String toString() {
      return "<exit><room>" + MessageFormatter.escape(this.room) + "</room><name>" + MessageFormatter.escape(this.name) + "</name></exit>";
   }
}
