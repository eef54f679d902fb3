package COM.pelnebex;

import java.util.Vector;

/**

  Container for a room subscribers.

*/
final class ParticipantList extends Vector {

  /** Maximum capacity. */
  private int capacity;

  /** Case sensitivity of names. */
  private boolean caseSensitive;


  /**
    Creates a list with the given capacity.

    @param capacity Maximum number of participants.
    @param caseSensitive True to be case-sensitive.
  */
  ParticipantList(int capacity, boolean caseSensitive) {
    // Storage is presized to capacity but still grows when monitors bypass the limit.
    super(capacity);

    this.capacity = capacity;
    this.caseSensitive = caseSensitive;
  }


  /** Returns the index of the participant. */
  private synchronized int indexOfName(String name) {
    // Reads elementData directly, so the lock held by synchronized is required.
    for (int i = 0; i < elementCount; i++) {
      String thisName = ((Participant) elementData[i]).name;

      // With case-insensitive names, "Bob" matches "bob".
      if (caseSensitive ? name.equals(thisName) : name.equalsIgnoreCase(thisName)) {
        return i;
      }
    }

    return -1;
  }


  /**
    Returns the index of the participant with the given session id,
    or -1 if there is none.
  */
  private synchronized int indexOfSessionId(int sessionId) {
    for (int i = 0; i < elementCount; i++) {
      int thisSessionId = ((Participant) elementData[i]).sessionId;

      if (sessionId == thisSessionId) {
        return i;
      }
    }

    return -1;
  }


  // -- PARTICIPANT OPERATIONS --

  /** Snapshots the whole list. */
  final synchronized Participant[] snapshot() {
    // Copied under the lock, so later changes do not affect the result.
    Participant[] targets = new Participant[elementCount];
    System.arraycopy(elementData, 0, targets, 0, elementCount);
    return targets;
  }


  /** Does the list contain a certain session id? */
  final boolean containsSessionId(int sessionId) {
    // Not synchronized itself; it relies on the synchronized index search.
    return (indexOfSessionId(sessionId) >= 0);
  }


  /** Returns the participant's details, or null if not subscribed. */
  final synchronized Participant findByName(String name) {
    int index = indexOfName(name);
    return (index >= 0) ? (Participant) elementAt(index) : null;
  }


  /** Returns the participant's details, or null if not subscribed. */
  final synchronized Participant findBySessionId(int sessionId) {
    int index = indexOfSessionId(sessionId);
    return (index >= 0) ? (Participant) elementAt(index) : null;
  }


  /** Returns a participant's details, or null. */
  final String getNameBySessionId(int sessionId) {
    String name = null;
    Participant entry = findBySessionId(sessionId);

    if (entry != null) {
      name = entry.name;
    }

    return name;
  }


  /**
    Attempts to add the subscriber to the list.
    Returns 1 if added, 2 if the list is full, or 3 if the name is
    already taken.
  */
  final synchronized int tryAdd(Participant entry, boolean bypassLimit) {
    // The limit is checked first, so a full room returns 2 even if the name is taken. Monitors
    // skip only the limit.
    int status = 1;

    if (elementCount >= capacity && ! bypassLimit) {
      status = 2;
    } else if (indexOfName(entry.name) >= 0) {
      status = 3;
    } else {
      addElement(entry);
    }

    return status;
  }


  /**  Removes the client, ignoring if not found. */
  final synchronized Participant removeByName(String name) {
    // Returns null when no participant has the name.
    Participant entry = null;
    int index = indexOfName(name);
    if (index >= 0) {
      entry = (Participant) elementAt(index);
      removeElementAt(index);
    }

    return entry;
  }


  /**  Removes the client, ignoring if not found. */
  final synchronized Participant removeBySessionId(int sessionId) {
    Participant entry = null;
    int index = indexOfSessionId(sessionId);
    if (index >= 0) {
      entry = (Participant) elementAt(index);
      removeElementAt(index);
    }

    return entry;
  }

}
