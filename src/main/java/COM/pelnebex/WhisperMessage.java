/*
 * Renders a private message as an XML-style string holding the room, sender, recipient and text,
 * with each value passed through MessageFormatter.escape.
 */
package COM.pelnebex;

public final class WhisperMessage {
   private String room = "";
   private String from = "";
   private String to = "";
   private String message = "";

   public WhisperMessage(String room, String fromName, String toName, String msg) {
      this.room = room;
      this.from = fromName;
      this.to = toName;
      this.message = msg;
   }

   public final String toString() {
      return "<whisper><room>" + MessageFormatter.escape(this.room) + "</room><from>" + MessageFormatter.escape(this.from) + "</from><to>" + MessageFormatter.escape(this.to)
         + "</to><message>" + MessageFormatter.escape(this.message) + "</message></whisper>";
   }
}
