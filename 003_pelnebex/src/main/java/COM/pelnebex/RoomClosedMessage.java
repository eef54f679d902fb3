package COM.pelnebex;

public final class RoomClosedMessage {
   private String room = "";

   public RoomClosedMessage(String room) {
      this.room = room;
   }

   public final String toString() {
      return "<closed><room>" + this.room + "</room></closed>";
   }
}
