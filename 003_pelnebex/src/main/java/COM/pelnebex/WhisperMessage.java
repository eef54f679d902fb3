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
      return "<whisper><room>" + this.room + "</room><from>" + this.from + "</from><to>" + this.to + "</to><message>" + this.message + "</message></whisper>";
   }
}
