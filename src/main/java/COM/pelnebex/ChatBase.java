package COM.pelnebex;

import java.util.Observable;

/**
  Common chat implementation.  Encapsulates observer registry and
  notification.
*/
abstract class ChatBase extends Observable {

  // -- CHAT COMMUNICATION --

  /**
    Notifies observers of an event, synchronizing the chat.

    @param object Arbitrary object to send to observers.
  */
  protected final synchronized void notifyChanged(Object object) {
    // Without setChanged, notifyObservers does nothing. Synchronized so the flag and the
    // notification are never interleaved.
    setChanged();
    notifyObservers(object);
  }


  // -- INFORMATION --

  /**
    Returns the name of the chat.
  */
  abstract Object getName();


  /**
    Returns the size of an active or pending chat.
  */
  abstract int getCount();

}
