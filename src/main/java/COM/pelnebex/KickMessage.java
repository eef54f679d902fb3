/*
 * Builds an XML-style kick notice from a room, a sender and a target, passing each value through
 * MessageFormatter.escape before placing it between tags.
 */
package COM.pelnebex;

public final class KickMessage {
   private String room = "";
   private String from = "";
   private String to = "";
   private int kickType = 1;

   public KickMessage(String room, String fromName, String toName, int kickType) {
      this.room = room;
      this.from = fromName;
      this.to = toName;
      this.kickType = kickType;
   }

   public final String toString() {
      StringBuffer text = new StringBuffer();
      // 1 gives remove, 2 disconnect and 3 ban; any other number appends no opening kick tag,
      // while the rest is still appended.
      switch(this.kickType) {
      case 1:
         text.append("<kick type=\"remove\">");
         break;
      case 2:
         text.append("<kick type=\"disconnect\">");
         break;
      case 3:
         text.append("<kick type=\"ban\">");
      }

      text.append("<room>" + MessageFormatter.escape(this.room) + "</room><from>" + MessageFormatter.escape(this.from) + "</from><to>" + MessageFormatter.escape(this.to) + "</to></kick>");
      return text.toString();
   }
}
