package COM.pelnebex;

/**
 * A line said in a room, or in a private chat (its id as the chat).
 */
public final class TopicChangedEvent {
   final Object chat;
   final String fromName;
   final String toName;
   final String text;

   public TopicChangedEvent(String room, String fromName, String text) {
      this(room, fromName, "", text);
   }

   public TopicChangedEvent(Object chat, String fromName, String toName, String text) {
      this.chat = chat;
      this.fromName = fromName;
      this.toName = toName;
      this.text = text;
   }

   public final String toString() {
      return "<chat><room>" + MessageFormatter.escape(this.chat) + "</room><from>" + MessageFormatter.escape(this.fromName) + "</from><to>" + MessageFormatter.escape(this.toName)
         + "</to><message>" + MessageFormatter.escape(this.text) + "</message></chat>";
   }
}
