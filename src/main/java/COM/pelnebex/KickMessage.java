package COM.pelnebex;

public final class KickMessage {
   private String room = "";
   private String from = "";
   private String to = "";
   private int kickType = 1;

   public KickMessage(String room, String fromName, String toName, int kick) {
      this.room = room;
      this.from = fromName;
      this.to = toName;
      this.kickType = kick;
   }

   public final String toString() {
      StringBuffer k = new StringBuffer();
      switch(this.kickType) {
      case 1:
         k.append("<kick type=\"remove\">");
         break;
      case 2:
         k.append("<kick type=\"disconnect\">");
         break;
      case 3:
         k.append("<kick type=\"ban\">");
      }

      k.append("<room>" + MessageFormatter.escape(this.room) + "</room><from>" + MessageFormatter.escape(this.from) + "</from><to>" + MessageFormatter.escape(this.to) + "</to></kick>");
      return k.toString();
   }
}
