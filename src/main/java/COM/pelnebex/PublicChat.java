package COM.pelnebex;

import java.io.IOException;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

/**

  Shares a room among participants.

*/
class PublicChat extends ChatBase implements Observer {

  /** Server configuration. */
  protected ServerConfig config;

  /** Registry for private chat links. */
  private ObserverRegistry registry;

  /** Chat name (room name, or subscription name). */
  protected String name;

  /** Chat mode number. */
  protected int mode;

  /** Chat user key. */
  private String key;

  /** Participant list. */
  protected ParticipantList members;

  /** Number of connections that are establishing membership. */
  private int pendingCount;

  // -- CHAT CONSTRUCTION --

  /**
    Creates a new chat.
    @param config Server configuration.
    @param registry Registry for private chat links.
    @param name Chat name
    @param key Optional chat key.
  */
  PublicChat(ServerConfig config, ObserverRegistry registry, String name, String key) {
    // Room capacity and name case rule come from configuration; monitors may exceed the capacity,
    // as tryAdd shows.
    this.config = config;
    this.registry = registry;
    this.name = name;
    mode = 1;
    this.key = key;
    this.members = new ParticipantList(config.roomLimit, config.usernameMatchCase);
  }


  // -- CHAT MANAGEMENT --

  /**
    Sends a room creation notification.
  */
  final void sendCreated() {
    notifyChanged(new RoomCreatedMessage(name));
  }


  /**
    Closes a chat, notifying chat users and observers.
  */
  final void close() {
    notifyChanged(new RoomClosedMessage(name));
    // The null notification follows the closed message and must come before deleteObservers, or no
    // observer would receive either.
    notifyChanged(null);
    deleteObservers();
  }


  /**
    Returns the name of the chat.
  */
  public final Object getName() {
    return name;
  }


  /**
    Returns the size of an active or pending chat.
  */
  public final int getCount() {
    // Includes connections counted by incrementPending that have not yet joined.
    return members.size() + pendingCount;
  }


  /**
    Returns the size of an active chat.
  */
  public int getSize() {
    return members.size();
  }


  /**
    Returns a chat name.

    @return The public room name, or the chat name for a link.
  */
  final String getChatName() {
    return name;
  }


  /**
    Increments the pending count.
  */
  final synchronized int incrementPending () {
    // Synchronized so concurrent joiners never lose a count.
    return ++pendingCount;
  }


  /**
    Decrements the pending count.
  */
  final synchronized int decrementPending () {
    // No lower bound is enforced, so each decrement must match an earlier increment.
    return --pendingCount;
  }

  /**
    Broadcasts a message to all chat members except the sender.

    @param sender Sender of message.
    @param message Message to broadcast.
  */
  protected void broadcast(Endpoint sender, Message message) {
    // Iterates over a copy, so members may join or leave while sends run outside the list lock.
    Participant participants[] = members.snapshot();

    for (int i = 0; i < participants.length; i++) {
      Participant participant = participants[i];
      Endpoint target = participant.client;

      // A null sender excludes no one, as administrator topics use.
      if (target != sender) {
        try {
          // A failing member is skipped so delivery to the rest continues.
          target.send(message);
        }

        catch (IOException exception) {
          // Members that cannot be reached are skipped.
        }
      }
    }
  }


  /**
    Describes the current chat membership.

    @param addressesAllowed True to include client addresses in description.
  */
  protected final String[][] describeMembers(boolean addressesAllowed) {
    Participant participants[] = members.snapshot();
    // Each row holds the name, the profile, the label (empty when withheld), the member flag
    // and the linked flag, all as strings.
    String entries[][] = new String[participants.length][5];

    for (int i = 0; i < participants.length; i++) {
      entries[i][0] = participants[i].name;
      entries[i][1] = participants[i].profile;
      entries[i][2] = (addressesAllowed) ? participants[i].client.getLabel() : "";
      entries[i][3] = participants[i].getMember();
      entries[i][4] = participants[i].getLinked();
    }

    return entries;
  }


  /**
    Receives notifications from chat endpoint participants and observers.

    @param subject Event source.
    @param event Event notification.
  */
  public void update(Observable subject, Object event) {
    // Handle a client or observer event.

    if ((event instanceof NamedMessage) && (event instanceof Message)) {
      NamedMessage namedEvent = (NamedMessage) event;
      Message message = (Message) event;

      // Ignores messages already handled and those naming another chat, since one endpoint can be
      // observed by several chats.
      if (! message.isHandled()
       && name.equals(namedEvent.getName())) {
        // The subject must be an Endpoint; any other Observable throws ClassCastException here.
        Endpoint sourceClient = (Endpoint) subject;

        // Topic Event

        if (message instanceof StatusMessage) {
          handleTopic(sourceClient, (StatusMessage) message);
        }

        // Listing Event

        else if (message instanceof UserListDelay) {
          UserListDelay listing = (UserListDelay) message;

          listing.markHandled();

          // Addresses are included when the server broadcasts them or when the requester is a
          // monitor.
          listing.setListing(1,
                             mode,
                             key,
                             describeMembers(config.addressBroadcast || sourceClient.hasFlag("monitor")));

          sendSafely(sourceClient, listing);
        }

        // Room Subscribe Event

        else if (message instanceof RoomInfoMessage) {
          handleSubscribe(sourceClient, (RoomInfoMessage) message);
        }

        // NoLine Event

        else if (message instanceof RoomAccessMessage) {
          handlePipe(sourceClient, (RoomAccessMessage) message);
        }

        // Logout Event

        else if (message instanceof CredentialsMessage) {
          handleLeave(sourceClient, (CredentialsMessage) message);
        }

        // Ring Event

        else if (message instanceof ValueMessage) {
          handleRing(sourceClient, (ValueMessage) message);
        }

        // ClientInfo Event

        else if (message instanceof ClientInfoMessage) {
          handleMode(sourceClient, (ClientInfoMessage) message);
        }

        // Whisper Event

        else if (message instanceof PostMessage) {
          PostMessage postMessage = (PostMessage) message;

          postMessage.markHandled();

          String fromName = postMessage.getFromName();
          String toName = postMessage.getToName();

          String postText = postMessage.getText();

          // Any over-long field rejects the whole whisper with 413, and nothing is delivered.
          if (fromName.length() > config.usernameLength
           || toName.length() > config.usernameLength
           || postText.length() > config.chatTextLength) {

            sourceClient.sendError(413);
          }

          // Send the whisper message to the target recipient.

          else {
            // The sender name comes from membership, not the message. A non-member sender or an
            // unknown target gets no reply.
            String sourceName = members.getNameBySessionId(sourceClient.getId());
            Participant target = members.findByName(toName);

            if (target != null && sourceName != null) {
              postMessage.setSender(sourceName);
              sendSafely(target.client, postMessage);

              notifyChanged(new WhisperMessage(name, sourceName, toName, postText));
            }
          }
        }
      }
    }

    // Client disconnection event.

    else if (event == null) {
      // A null event from an endpoint means it disconnected.
      handleDisconnect((Endpoint) subject);
    }
  }


  /**
    Handles a client's request to join the chat.
  */
  protected void handleSubscribe(Endpoint sourceClient, RoomInfoMessage subscribe) {
    subscribe.markHandled();

    String fromName = subscribe.getCategory();
    String fromProfile = subscribe.getName();

    int rc = 0;

    // Checks run in order: lengths (413), then empty name (400), then a session already joined
    // (400), all before any add.
    if (fromName.length() > config.usernameLength
     || fromProfile.length() > config.profileLength) {

      sourceClient.sendError(413);
    } else if (fromName.length() == 0) {
      sourceClient.sendError(400);
    } else if (members.containsSessionId(sourceClient.getId())) {
      sourceClient.sendError(400);
    } else {

      // Add member to group

      Participant sourceMember = new Participant(sourceClient, fromName, fromProfile);
      // Monitors bypass the room limit. rc is 1 when added, 2 when full, 3 when the name is taken.
      rc = members.tryAdd(sourceMember, sourceClient.hasFlag("monitor"));

      // Send notification to other group members.

      if (rc == 1) {
        // Only joined clients are observed, so only their later events reach update.
        sourceClient.addObserver(this);

        String fromAddress = sourceClient.getLabel();

        // Notify other members of the subscription.

        RoomInfoMessage joinMember = (RoomInfoMessage) subscribe.clone();
        // Clones leave the original request free to become the acknowledgement for the joiner.
        joinMember.setDetails(fromAddress,
                              sourceMember.getMember(),
                              sourceMember.getLinked());


        // With address broadcast, everyone gets the label. Otherwise monitors get the labelled
        // copy and others a copy with an empty label.
        if (config.addressBroadcast) {
          broadcast(sourceClient, joinMember);
        } else {
          RoomInfoMessage nameMember = (RoomInfoMessage) subscribe.clone();
          nameMember.setDetails("", sourceMember.getMember(), sourceMember.getLinked());

          // Broadcast client information only to monitoring clients.

          Participant participants[] = members.snapshot();

          for (int i = 0; i < participants.length; i++) {
            Participant participant = participants[i];
            Endpoint target = participant.client;

            if (target != sourceClient) {
              try {
                if (target.hasFlag("monitor")) {
                  target.send(joinMember);
                } else {
                  target.send(nameMember);
                }
              }

              catch (IOException exception) {
                // Members that cannot be reached are skipped.
              }
            }
          }
        }

        // Send subscribe acknowledgement.

        subscribe.setLimitAndEntries(rc,
                                     mode,
                                     getSize(),
                                     describeMembers(config.addressBroadcast || sourceClient.hasFlag("monitor")));

        // Observers get the full details, including address and member flag.
        notifyChanged(new SubscribedEvent(name, fromName, fromAddress, fromProfile, sourceMember.member));
      } else {
        // On failure only the status code is returned: 2 for full, 3 for name taken.
        subscribe.setLimit(rc);
      }

      // The joiner gets a reply in both cases.
      sendSafely(sourceClient, subscribe);
    }
  }


  /**
    Handles a client's request to whisper privately to another.
  */
  protected void handlePipe(Endpoint sourceClient, RoomAccessMessage open) {
    open.markHandled();

    String fromName = open.getUser();
    String toName = open.getTarget();

    if (fromName.length() > config.usernameLength
     || toName.length() > config.usernameLength) {

      sourceClient.sendError(413);
    }

    // Open noline to target recipient.

    else {
      // Both ends must be members of this room; otherwise the request is dropped without reply.
      Participant target = members.findByName(toName);
      Participant source = members.findBySessionId(sourceClient.getId());

      if (target != null && source != null) {
        ChatLink link = new ChatLink(config,
                                     name,
                                     sourceClient,
                                     source.name,
                                     target.client,
                                     toName);

        registry.put(link.getName(), link);

        sourceClient.addObserver(link);
        target.client.addObserver(link);

        if (config.transcribeRoomPrivate) {
          link.addObserver(Transcriber.getTranscriber());
        }

        // The link's session id identifies the private chat to both ends. A client opening a link
        // to itself gets only the reply below.
        int linkId = link.getSessionId();

        // Forward noline to target recipient.

        if (sourceClient != target.client) {
          RoomAccessMessage forward = (RoomAccessMessage) open.clone();

          // What the target sees depends on the target's monitor flag; what the source sees
          // depends on its own.
          String address = (config.addressBroadcast || target.client.hasFlag("monitor"))
            ? sourceClient.getLabel() : "";
          forward.setForwardDetails(linkId, source.name, address, source.profile);

          sendSafely(target.client, forward);
        }

        // Complete noline protocol to source client.

        String address = (config.addressBroadcast || sourceClient.hasFlag("monitor"))
          ? target.client.getLabel() : "";
        open.setReasonDetails(linkId, source.name, address, target.profile);

        sendSafely(sourceClient, open);
      }
    }
  }


  /**
    Handles a client's request to set the topic.
  */
  protected void handleTopic(Endpoint sourceClient, StatusMessage topicMessage) {
    topicMessage.markHandled();

    String fromName = topicMessage.getSubject();
    String topic = topicMessage.getBody();

    if (fromName.length() > config.usernameLength
     || topic.length() > config.chatTextLength) {

      sourceClient.sendError(413);
    }

    else {
      // An empty name from an admin is an administrator topic. It goes to every member, titled
      // with the room name.
      if (fromName.length() == 0 && sourceClient.hasFlag("admin")) {
          // The administrator is sending a topic.

          topicMessage.setTitle(name);

          broadcast(null, topicMessage);

          notifyChanged(new TopicChangedEvent(name, fromName, topic));
      } else if (fromName.length() == 0 || topic.length() == 0) {
        // An empty name from a non-admin, or an empty topic, is rejected with 400.
        sourceClient.sendError(400);
      } else {
        // The client-supplied name is replaced by the sender's member name.
        fromName = members.getNameBySessionId(sourceClient.getId());
        if (fromName != null) {
          // The client is sending a topic.

          topicMessage.setSubject(fromName);

          // Broadcast the topic to non-source clients.

          broadcast(sourceClient, topicMessage);

          // Acknowledge the new topic to the source client.

          StatusMessage confirmation = (StatusMessage) topicMessage.clone();
          // The source is acknowledged with a copy whose text is cleared.
          confirmation.clearText();

          sendSafely(sourceClient, confirmation);

          notifyChanged(new TopicChangedEvent(name, fromName, topic));
        }
      }
    }
  }


  /**
    Handles a client's request to force another client to ringout.
  */
  protected void handleRing(Endpoint sourceClient, ValueMessage ringMessage) {
    ringMessage.markHandled();

    String fromName = members.getNameBySessionId(sourceClient.getId());
    String toName = ringMessage.getToName();

    Participant target = members.findByName(toName);

    if (target != null) {
      // Redirect the request to the target recipient.

      ringMessage.setFromName(fromName);

      // The target sees the requester's member name in place of the original value.
      sendSafely(target.client, ringMessage);

      notifyChanged(new RingMessage(name, fromName, toName));
    }
  }


  /**
    Handles a client unsubscribe event by removing the client from
    the room and broadcasting the unsubscribe message out to other members.
  */
  protected void handleLeave(Endpoint sourceClient, CredentialsMessage unsubscribe) {
    unsubscribe.markHandled();

    // Stops observing first, so no later event from this client reaches the room.
    sourceClient.deleteObserver(this);

    Participant sourceMember = members.removeBySessionId(sourceClient.getId());

    // A client that was not a member produces no broadcast, log entry or notification.
    if (sourceMember != null) {
      String fromName = sourceMember.name;
      unsubscribe.setMemberName(fromName);

      broadcast(sourceClient, unsubscribe);

      logMembership(sourceMember);

      notifyChanged(new UnsubscribedEvent(name, fromName));
    }
  }


  /**
    Handles a client disconnect by removing the client from
    the room and broadcasting the unsubscribe message out to other members.
  */
  protected void handleDisconnect(Endpoint sourceClient) {
    sourceClient.deleteObserver(this);

    Participant source = members.removeBySessionId(sourceClient.getId());

    if (source != null) {
      String fromName = source.name;
      // The leave notice is built here because a disconnect carries no message.
      CredentialsMessage unsubscribe = new CredentialsMessage(name, fromName);
      unsubscribe.resetMode();

      broadcast(sourceClient, unsubscribe);

      logMembership(source);

      notifyChanged(new UnsubscribedEvent(name, fromName));
    }
  }


  /** Mode event handler: removes, kicks or bans a member at a monitor's request. */
  protected void handleMode(Endpoint sourceClient, ClientInfoMessage modeMessage) {
    // Kicking.

    if (sourceClient.hasFlag("monitor")) {
      String targetName = modeMessage.getTargetName();
      modeMessage.getClientLanguage();
      int mode = modeMessage.getKickType();

      Participant target = members.findByName(targetName);
      if (target != null) {
        // Marked handled only for a present target. Requests from non-monitors are marked handled
        // below and otherwise ignored.
        modeMessage.markHandled();

        Endpoint targetClient = target.client;

        // Monitor sessions cannot be removed, kicked or banned.

        if (! targetClient.hasFlag("monitor")) {
          // Mode 1 removes the target from the room.
          // Mode 2 kicks every non-monitor connection from the target's address.
          // Mode 3 kicks as well and bans the address unless a monitor shares it.

          if (mode == 1) {
            // Remove the client.

            targetClient.deleteObserver(this);

            Participant exiter = members.removeByName(targetName);

            if (exiter != null) {
              CredentialsMessage unsubscribe = new CredentialsMessage(name, targetName);
              unsubscribe.resetMode();

              // The broadcast excludes the target, so the target is sent its own copy next.
              broadcast(targetClient, unsubscribe);
              sendSafely(targetClient, unsubscribe);

              logMembership(exiter);
            }
          }

          else if (mode == 2 || mode == 3) {
            // Send the kick error message to the kicked client.

            String targetAddress = targetClient.getLabel();
            String monitorAddress = sourceClient.getLabel();
            String monitorName = members.getNameBySessionId(sourceClient.getId());
            // The kick is attributed to the monitor's member attribute, or to label/name when that
            // attribute is absent.
            String source = (String) sourceClient.getAttribute("member");

            if (source == null) {
              source = monitorAddress + "/" + monitorName;
            }

            boolean clean = true;

            // Every endpoint with the target's label gets 403. A monitor sharing the label is
            // spared and blocks the ban.
            Endpoint endpoints[] = Endpoint.findAll(targetAddress);

            for (int i = 0; i < endpoints.length; i++) {
              if (! endpoints[i].hasFlag("monitor")) {
                endpoints[i].sendError(403, source);
              } else {
                clean = false;
              }
            }

            // Ban the address if no monitor shares it.

            if (mode == 3 && clean) {
              // Bans only in mode 3 and only when no monitor shares the address.
              AccessControl.ban(targetAddress, name, targetName, source);
            }
          }

          // Notify observers of the mode change.

          int modeLevel = 1;

          // Modes other than 1 to 3 take no action and are reported as level 1.
          switch (mode) {
            case 1:
              modeLevel = 1;
              break;

            case 2:
              modeLevel = 2;
              break;

            case 3:
              modeLevel = 3;
              break;
          }

          String monitorName = members.getNameBySessionId(sourceClient.getId());

          // Observers are told only when the monitor is itself a member of this room.
          if (monitorName != null) {
            notifyChanged(new KickMessage(name, monitorName, targetName, modeLevel));
          }
        }
      }
    } else {
      modeMessage.markHandled();
    }
  }


  /**
    Sends a message, ignoring possible I/O errors.
  */
  protected static void sendSafely(Endpoint client, Message message) {
    try {
      client.send(message);
    }

    catch (IOException exception) {
      // Ignored; the client is unreachable.
    }
  }


  /**
    Logs a chat's unsubscribe event.
  */
  private void logMembership(Participant member) {
    try {
      // Skipped when there is no public log or the pattern is empty.
      if (LoggerStream.publicLog != null
       && config.publicFormat.toPattern().length() > 0) {

        long now = System.currentTimeMillis();
        // Rounded to the nearest second, for example 2500 ms gives 3.
        int elapsedSeconds = Math.round((now - member.joinTime) / 1000.0f);

        Object args[] = new Object[] {
          config.formatDate(new Date(now)),
          new Integer(elapsedSeconds),
          name,
          member.name,
          member.client.getLabel()};

        LoggerStream.publicLog.log(config.publicFormat.format(args));
      }
    }

    catch (IllegalArgumentException exception) {
      // A bad format is logged, so leave and disconnect handling still completes.
      LoggerStream.logError("Error formatting public log entry.", exception);
    }
  }


  /**
    Returns a description of the chat.
  */
  public String toString() {
    return new StringBuffer("PublicChat (").append(name).append(")").toString();
  }
}
