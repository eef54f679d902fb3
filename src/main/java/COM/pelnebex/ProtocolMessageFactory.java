/*
 * Maps a type number from the stream to an empty message of the matching class, which the caller
 * then fills through its readFrom. Numbers 1 and 17 both give AuthMessage, 17 with the access
 * header on. Numbers not listed go to MessageFactory.createMessage, which declares
 * ClassNotFoundException.
 */
package COM.pelnebex;

public final class ProtocolMessageFactory extends MessageFactory {
   public final Message createMessage(int type) throws ClassNotFoundException {
      switch(type) {
      case 1:
         return new AuthMessage();
      case 17:
         return new AuthMessage(true);
      case 201:
         return new UserJoinMessage();
      case 202:
         return new CredentialsMessage();
      case 203:
         return new RoomListDelay();
      case 204:
         return new ClientInfoMessage();
      case 205:
         return new DataMessage();
      case 206:
         return new NamedCountMessage();
      case 207:
         return new RoomInfoMessage();
      case 208:
         return new PostMessage();
      case 209:
         return new TimingSettings();
      case 210:
         return new TextMessage();
      case 211:
         return new RoomListMessage();
      case 212:
         return new StatusMessage();
      case 213:
         return new StatusSnapshot();
      case 214:
         return new ValueMessage();
      case 215:
         return new UserListDelay();
      case 216:
         return new RoomAccessMessage();
      case 217:
         return new ExtendedAuthMessage();
      default:
         return super.createMessage(type);
      }
   }
}
