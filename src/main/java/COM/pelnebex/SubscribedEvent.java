/*
 * Records a person entering a room, and toString renders it as the enter element that UrlObserver
 * posts as text.
 */
package COM.pelnebex;

public final class SubscribedEvent {
   private String room = "";
   private String name = "";
   private String address = "";
   private String profile = "";
   private boolean member;

   public SubscribedEvent(String room, String name, String address, String profile, boolean member) {
      this.room = room;
      this.name = name;
      this.address = address;
      this.profile = profile;
      this.member = member;
   }

   public final String toString() {
      // Only room, name and profile pass through MessageFormatter.escape; member prints as true or
      // false.
      return "<enter><room>" + MessageFormatter.escape(this.room) + "</room><name>" + MessageFormatter.escape(this.name) + "</name><address>" + this.address
         + "</address><profile>" + MessageFormatter.escape(this.profile) + "</profile><member>" + this.member + "</member></enter>";
   }
}
