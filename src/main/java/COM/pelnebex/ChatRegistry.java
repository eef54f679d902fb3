package COM.pelnebex;

import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Vector;

/**
  Specialized registry for Chat objects.  Stores pending URL connections
  to rooms before the rooms are actually created.
*/
final class ChatRegistry extends ObserverRegistry {

  /** Keeps chats in order.*/
  private Vector order;

  /** Pending connections - where to go after creation. */
  private Hashtable pendingUrls;



  /**
    Creates a registry using the specified name.

    @param groupName Name for the registry.
    @param bufferSize Not used.
    @param resetFrequency Reflector rebuild frequency (in seconds).
  */
  ChatRegistry(String groupName, int bufferSize, int resetFrequency) {
    super(groupName, Thread.MIN_PRIORITY, resetFrequency);

    // Initially sized to the entries the registry already holds.
    order = new Vector(size());
    pendingUrls = new Hashtable();
  }


  // -- PENDING URL CONNECTIONS --

  /**
    Adds a URL as a pending connection, waiting for chat creation
    before connecting to the next page.

    @param chatName Name of chat.
    @param url URL for pending connection.
  */
  public final synchronized void addPendingUrl(String chatName, URL url) {
    // Connect immediately if the target chat exists.

    Observable chat = (Observable) super.get(chatName);

    // When the chat does not exist yet, the URL waits under its name until notifyPending connects
    // it.
    if (chat == null) {
      // Insert the new pending listener.

      Vector pendings = (Vector) pendingUrls.get(chatName);

      if (pendings == null) {
        pendings = new Vector();
      }

      pendings.addElement(url);
      pendingUrls.put(chatName, pendings);
    } else {
      new UrlObserver(chat, url);
    }
  }


  /**
    Notifies all pending connections waiting for a chat's creation
    that the chat is ready for connections.

    @param chatName Name of chat.
    @param chat Chat object implementing the chat's behavior.
  */
  private void notifyPending(String chatName, PublicChat chat) {
    // Removed so each pending URL connects only once. The created message is sent only when
    // someone was waiting.
    Vector pendings = (Vector) pendingUrls.remove(chatName);

    if (pendings != null) {
      // Connect the pending urls.

      for (Enumeration urls = pendings.elements(); urls.hasMoreElements(); ) {
        new UrlObserver(chat, (URL) urls.nextElement());
      }

      // Send chat created message.

      chat.sendCreated();
    }
  }


  // -- CHAT CONTAINER OPERATIONS --


  /**
    Inserts a chat into the hashtable, preserving document order.

    @param chatName Chat name.
    @param chat Chat object.
  */
  public final synchronized Object addChat(String chatName, PublicChat chat) {
    order.addElement(chatName);

    // Returns any previous chat registered under the same name.
    Object old = super.put(chatName, chat);

    // Notify pending connections.

    notifyPending(chatName, chat);

    return old;
  }


  /**
    Inserts a chat into the hashtable into the beginning, preserving
    reverse document order.

    @param chatName Chat name.
    @param chat Chat object.
  */
  public final synchronized Object insertChat(String chatName, PublicChat chat) {
    order.insertElementAt(chatName, 0);

    Object old = super.put(chatName, chat);

    // Notify pending connections.

    notifyPending(chatName, chat);

    return old;
  }


  /**
    Disables the specified chat, removing it from the registry.
    The chat ceases to exchange messages, and is unable to re-enable.

    @param chatName Chat name.

    @return The disabled chat object.
  */
  public final synchronized Object remove(Object chatName) {
    order.removeElement(chatName);

    PublicChat chat = (PublicChat) super.remove(chatName);

    // Closing tells members and observers before the chat is dropped.
    chat.close();

    return chat;
  }


  /**
    Returns a listing of chat names, in order.
  */
  final synchronized String[] getNames() {
    // Returns a copy, so callers cannot change the order.
    return (String[]) order.toArray(new String[0]);
  }


  /**
    Returns a listing of chat names that match the given name,
    ignoring case.
  */
  final synchronized String[] searchNames(String match) {
    String names[] = getNames();

    // An empty match returns every name.
    if (match.length() == 0) {
      return names;
    } else {
      // Case-insensitive substring match, for example "lob" matches "Main Lobby".
      match = match.toLowerCase();
      Vector matches = new Vector();

      for (int i = 0; i < names.length; i++) {
        String name = names[i].toLowerCase();

        if (name.indexOf(match) != -1) {
          matches.addElement(names[i]);
        }
      }

      return (String[]) matches.toArray(new String[0]);
    }
  }

}
