package COM.pelnebex;

/**

  Container for a room subscriber.  Subscribers are watched and
  timed for easier logging.

*/
final class Participant {

  /** Connection. */
  Endpoint client;

  /** Participant name. */
  String name;

  /** Profile text from the client. */
  String profile;

  /** Immutable client id, independent of the name. */
  int sessionId;

  /** Member indicator.*/
  boolean member;

  /** Linked indicator.  */
  private boolean linked;

  /** Join time of the user. */
  long joinTime = System.currentTimeMillis();

  /**
    Creates a participant with a connection, name, and profile.

    @param source Connection.
    @param name Participant name.
    @param profile Profile text from the client.
  */
  Participant(Endpoint source, String name, String profile) {
    this.client = source;
    this.name = name;
    this.profile = profile;

    // Fixed at creation, and used to find the participant regardless of its name.
    sessionId = source.getId();
    // True only when the endpoint's member attribute equals the name, ignoring case; a null
    // attribute gives false.
    member = name.equalsIgnoreCase((String) source.getAttribute("member"));
    // True only when the link attribute is "true", ignoring case; null gives false.
    linked = Boolean.valueOf((String) source.getAttribute("link")).booleanValue();
  }


  /** Returns the member setting as a string. */
  final String getMember() {
    // Sent as "true" or "false" in member listings.
    return new Boolean(member).toString();
  }


  /** Returns the linked setting as a string. */
  final String getLinked() {
    return new Boolean(linked).toString();
  }


  /** Returns the participant's name. */
  public final String toString() {
    return name;
  }

}
