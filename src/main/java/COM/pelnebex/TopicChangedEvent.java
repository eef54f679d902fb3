package COM.pelnebex;

/**
 * A line said in a room, or in a private chat (its id as the chat).
 */
public final class TopicChangedEvent {
   final Object chat;
   final String name;
   final String message;
   final String detail;

   public TopicChangedEvent(String room, String fromName, String text) {
      this(room, fromName, "", text);
   }

   public TopicChangedEvent(Object chat, String fromName, String toName, String text) {
      this.chat = chat;
      this.name = fromName;
      this.message = toName;
      this.detail = text;
   }

   public final String toString() {
      return "<chat><room>" + MessageFormatter.escape(this.chat) + "</room><from>" + MessageFormatter.escape(this.name) + "</from><to>" + MessageFormatter.escape(this.message)
         + "</to><message>" + MessageFormatter.escape(this.detail) + "</message></chat>";
   }
}
