/*
 * Builds the applet's entry panel, gathers the login values, and handles the server's replies
 * until a room window opens. Only an enter button is shown when login details are preset;
 * otherwise a grid of name, optional password and profile fields is shown. requestEnter checks the
 * name, sets enterRequested and notifies any thread waiting on this applet. update takes messages
 * from the Connection: an access reply either asks for a room or signs a challenge through
 * SignatureProvider, an authentication reply asks for a room, a room reply opens a RoomWindow or
 * shows an error, and private chat requests open or refuse PrivateChatWindows. Closing windows
 * tears down this state, and anything unhandled goes to ChatApplet.
 */
package COM.pelnebex;

import java.awt.Component;
import java.awt.Container;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Vector;

public class MyPelnebexChat extends ChatApplet
{
  /**
   * Static, so the applet info is printed once for all instances sharing this class, not once per
   * init.
   */
  private static boolean infoPrinted = false;

  private Label nameLabel;
  private LimitedTextField nameField;
  private Label passwordLabel;
  private LimitedTextField passwordField;
  private Label profileLabel;
  private LimitedTextField profileField;

  /**
   * Maps Integer chat ids to open PrivateChatWindows. The same map is handed to each RoomWindow,
   * filled by openPrivateChat, and emptied by closePrivateChats or by a private window's close
   * event.
   */
  private Hashtable privateChats = new Hashtable();
  /**
   * Location sent when entering a room.
   */
  private String location;
  /**
   * User name.
   */
  private String userName;
  /**
   * Profile.
   */
  private String profile;
  /**
   * Tab and Shift+Tab targets for moveFocus; both maps pair only the name and profile fields with
   * each other, so any other component falls back to nameField.
   */
  private Hashtable nextFocus = new Hashtable();
  private Hashtable previousFocus = new Hashtable();
  /**
   * Hint text put in the status line when moveFocus lands on a field; a field with no entry sets
   * the status to null.
   */
  private Hashtable focusHints = new Hashtable();

  /**
   * Cuts to maxLength and trims the space the cut may expose, e.g. "Anna Lee" with 5 gives "Anna "
   * and then "Anna"; shorter text is returned untouched, untrimmed.
   */
  private static String truncate(String text, int maxLength)
  {
    String result = text;
    if (text.length() > maxLength)
      result = text.substring(0,maxLength).trim();
    return result;
  }

  /**
   * Get the version.
   * @return the version.
   */
  public final String getVersion()
  {
    // The "-p" suffix marks the edition that is not full; member access forces full edition in
    // init.
    return settings.fullEdition ? "2.11.0" : "2.11.0-p";
  }

  /**
   * Create the user list.
   * @return user list.
   */
  protected final UserList createUserList()
  {
    return new DefaultUserList();
  }

  /**
   * Pass each message class its setting.
   * @param messageSettings settings holding the values.
   */
  protected final void configureMessages(ChatSettings messageSettings)
  {
    // Each call goes through a class name, so the delay applies to that message class as a whole
    // rather than to one message.
    AuthMessage.setDelay(messageSettings.accessDelay);
    DataMessage.setDelay(messageSettings.authenticateDelay);
    RoomListDelay.setDelay(messageSettings.roomListDelay);
    UserListDelay.setDelay(messageSettings.userListDelay);
    RoomAccessMessage.setDelay(messageSettings.enterPrivateDelay);
    RoomInfoMessage.setDelay(messageSettings.enterRoomDelay);
    UserJoinMessage.setDelay(messageSettings.exitPrivateDelay);
    StatusMessage.setDelay(messageSettings.chatDelay);
    CredentialsMessage.setDelay(messageSettings.exitRoomDelay);
    ClientInfoMessage.setDelay(messageSettings.kickDelay);
  }

  /**
   * Build the entry panel.
   */
  public void init()
  {
    super.init();
    if (!infoPrinted)
    {
      System.out.println(getAppletInfo());
      infoPrinted = true;
    }
    Container panel = new Panel();
    // Forcing full edition also makes the access reply use siteAddress instead of the document
    // base as the location.
    if (settings.memberAccess)
      settings.fullEdition = true;
    GridBagLayout layout;
    userName = settings.userName;
    profile = settings.profile;
    memberName = settings.userName;
    password = settings.password;
    // Shows only the button when login is not forced, a name is preset, and for member access a
    // password is preset too; e.g. guest with userName "bob" gets the button, a member with an
    // empty password gets the form.
    if((!settings.alwaysShowLogin)&&((settings.memberAccess)||(settings.userName.length()!=0))&&
       ((!settings.memberAccess)||((settings.userName.length()!=0)&&(settings.password.length()!=0))))
    {
      panel.setLayout(new FlowLayout(FlowLayout.CENTER,2,2));
      panel.add(enterButton);
    } else
    {
      layout = new GridBagLayout();
      panel.setLayout(layout);
      Insets insets = new Insets(2,2,2,2);
      GridBagConstraints constraints = new GridBagConstraints();
      constraints.gridx = 0;
      constraints.gridy = 0;
      constraints.insets = insets;
      constraints.anchor = GridBagConstraints.EAST;
      // Column 0 holds right-aligned labels: name in row 0, password in row 1 for members only,
      // profile in row 1 or 2.
      nameLabel = new Label(settings.memberAccess ? settings.memberNameLabelText : settings.nameLabelText, Label.RIGHT);
      nameLabel.setFont(settings.font);
      layout.setConstraints(nameLabel,constraints);
      panel.add(nameLabel);
      if (settings.memberAccess)
      {
        constraints.gridy = 1;
        passwordLabel = new Label(settings.passwordLabelText, Label.RIGHT);
        passwordLabel.setFont(settings.font);
        layout.setConstraints(passwordLabel,constraints);
        panel.add(passwordLabel);
      }
      constraints.gridy = settings.memberAccess ? 2 : 1;
      profileLabel = new Label(settings.profileLabelText, Label.RIGHT);
      profileLabel.setFont(settings.font);
      layout.setConstraints(profileLabel,constraints);
      panel.add(profileLabel);
      // Column 1 holds the fields; weightx 1 and horizontal fill give them all extra width.
      constraints.gridx = 1;
      constraints.gridy = 0;
      constraints.fill = GridBagConstraints.HORIZONTAL;
      constraints.anchor = GridBagConstraints.WEST;
      constraints.weightx = 1;
      nameField = new LimitedTextField(40);
      nameField.setMaxLength(settings.nameLength);
      nameField.setFont(settings.font);
      nameField.setText(settings.userName);
      nameField.setEditable(settings.nameEditable);
      // Turning off traversal keys lets Tab arrive as a key event for keyDown instead of being
      // used by AWT focus traversal; the password field keeps them.
      nameField.setFocusTraversalKeysEnabled(false);
      layout.setConstraints(nameField,constraints);
      panel.add(nameField);
      if (settings.memberAccess)
      {
        constraints.gridy = 1;
        passwordField = new LimitedTextField(40);
        passwordField.setFont(settings.font);
        passwordField.setEchoCharacter('*');
        passwordField.setText(settings.password);
        layout.setConstraints(passwordField,constraints);
        panel.add(passwordField);
      }
      constraints.gridy = settings.memberAccess ? 2 : 1;
      // The profile field spans columns 1 and 2, which is free because the enter button's height
      // covers only the name and password rows.
      constraints.gridwidth = 2;
      profileField = new LimitedTextField(40);
      profileField.setMaxLength(settings.profileLength);
      profileField.setFont(settings.font);
      profileField.setText(settings.profile);
      profileField.setEditable(settings.profileEditable);
      profileField.setFocusTraversalKeysEnabled(false);
      layout.setConstraints(profileField,constraints);
      panel.add(profileField);
      constraints.gridx = 2;
      constraints.gridy = 0;
      constraints.gridwidth = 1;
      // The button sits in column 2 from row 0, two rows tall for members so it sits beside both
      // name and password.
      constraints.gridheight = settings.memberAccess ? 2 : 1;
      constraints.fill = GridBagConstraints.NONE;
      constraints.weightx = 0;
      layout.setConstraints(enterButton,constraints);
      panel.add(enterButton);
      focusHints.put(nameField,settings.nameHint);
      focusHints.put(profileField,settings.profileHint);
      nextFocus.put(nameField,profileField);
      nextFocus.put(profileField,nameField);
      previousFocus.put(nameField,profileField);
      previousFocus.put(profileField,nameField);
    }
    add("North",panel);
    add("Center",status);
  }

  /**
   * Set the focus.
   */
  protected final void focusFirstField()
  {
    // nameField is null when only the button was built, so focus then goes to the button.
    if (nameField != null)
    {
      nameField.requestFocus();
      return;
    }
    if (enterButton != null)
      enterButton.requestFocus();
  }

  /**
   * Show the applet.
   */
  public void show()
  {
    super.show();
    focusFirstField();
  }

  /**
   * A key is pressed.
   * @param event keyboard event.
   * @param key key.
   * @return true if the key has been processed.
   */
  public boolean keyDown(Event event, int key)
  {
    // Tab is always consumed; Shift reverses the order, and the event target is taken as the field
    // focus leaves.
    if (key == Event.TAB)
    {
      Hashtable order;
      if (event.shiftDown())
        order = previousFocus;
      else
        order = nextFocus;
      moveFocus(order,(Component)event.target);
      return true;
    }
    // Enter is accepted as Event.ENTER (line feed) or 13 (carriage return); other keys are left
    // for other handlers.
    if ((key != Event.ENTER) && (key != 13))
      return false;
    requestEnter();
    return true;
  }

  /**
   * A button is pressed.
   * @param event action event.
   * @param argument action argument.
   * @return true if the action has been processed.
   */
  public boolean action(Event event, Object argument)
  {
    // Any action event, whatever its source, triggers an entry attempt.
    requestEnter();
    return true;
  }

  /**
   * Handle an event.
   * @param event event to handle.
   * @return true if the event has been handled.
   */
  public synchronized boolean handleEvent(Event event)
  {
    boolean handled = false;
    if (event.id == Event.WINDOW_DESTROY)
    {
      // Closing the room tears down the room, connection and private chats, then may open the exit
      // page.
      if (event.target == roomWindow)
      {
        closeRoom();
        closePrivateChats();
        status.setText(settings.exitText);
        settings.sounds.play(1);
        // The removed flag picks the page and is reset afterwards, so a later normal exit shows
        // exitPage.
        URL page = settings.removed ? settings.removedPage : settings.exitPage;
        if ((page != null)&&(settings.applet.isActive()))
        {
          System.out.println("See " + page);
          if (settings.newWindow)
            settings.appletContext.showDocument(page,"_blank");
          else
            settings.appletContext.showDocument(page);
        }
        settings.removed = false;
        handled = true;
      } else if (event.target instanceof PrivateChatWindow)
      {
        PrivateChatWindow window = (PrivateChatWindow)event.target;
        // Only the map entry is dropped; Integer keys match by value, so this removes the window
        // put in by openPrivateChat.
        privateChats.remove(new Integer(window.getChatId()));
        settings.sounds.play(3);
        handled = true;
      }
    }
    if (handled)
      return true;
    return super.handleEvent(event);
  }

  /**
   * Close the room window and the connection.
   */
  private void closeRoom()
  {
    // The instanceof test also skips a null roomWindow; the connection is closed and state reset
    // to 0 in either case.
    if (roomWindow instanceof RoomWindow)
    {
      ((RoomWindow)roomWindow).shutdown();
      roomWindow = null;
    }
    connection.close();
    state = 0;
  }

  /**
   * Close all private chat windows.
   */
  private synchronized void closePrivateChats()
  {
    // Each window is shut down before the map is cleared; holding this applet's lock keeps update
    // from adding a chat meanwhile.
    Enumeration windows = privateChats.elements();
    while (windows.hasMoreElements())
    {
      PrivateChatWindow window = (PrivateChatWindow)windows.nextElement();
      window.shutdown();
    }
    privateChats.clear();
  }

  /**
   * Read the fields and signal the request to enter.
   */
  private void requestEnter()
  {
    String text;
    if (nameField != null)
    {
      // Member names are only trimmed; guest names turn non-breaking spaces into spaces first, so
      // a name of only non-breaking spaces becomes empty and is refused below.
      if (settings.memberAccess)
      {
        text = nameField.getText().trim();
        userName = text;
        memberName = text;
      } else
        userName = truncate(nameField.getText().replace('\u00a0',' ').trim(),settings.nameLength);
    }
    if (passwordField != null)
      password = passwordField.getText().trim();
    if (profileField != null)
      profile = truncate(profileField.getText().trim(),settings.profileLength);
    // Without a name field, userName still holds the preset settings.userName.
    text = userName;
    boolean ready = false;
    // An empty name asks for a name, an open room reports it is already entered, and only
    // otherwise is the request signalled.
    if (text.length() == 0)
    {
      status.setText(MessageFormatter.format(settings.nameRequiredText,settings.siteName));
      if (nameField != null)
        nameField.requestFocus();
    } else if (roomWindow == null)
      ready = true;
    else
    {
      status.setText(MessageFormatter.format(settings.alreadyEnteredText,settings.siteName));
      roomWindow.requestFocus();
    }
    // notify needs this applet's monitor, so the flag is set and the waiter woken inside the same
    // lock.
    if (ready)
      synchronized (this)
      {
        enterRequested = true;
        notify();
      }
  }

  /**
   * Get the messages from the server.
   * @param observable observable.
   * @param argument message.
   */
  public synchronized void update(Observable observable, Object argument)
  {
    // break handled returns without calling super; break notHandled falls through to
    // ChatApplet.update. Messages already marked handled return at once.
    notHandled:
    {
      handled:
      {
        Message message;
        if (!(argument instanceof Message))
          break notHandled;
        message = (Message)argument;
        if (message.isHandled())
          return;
        Connection source = (Connection)observable;
        // Mode 2 is used only for private chat requests; mode 4 also carries room, access and
        // authentication replies.
        switch (message.mode)
        {
          case 2: 
            if (message instanceof RoomAccessMessage)
            {
              handlePrivateChat(source,(RoomAccessMessage)message);
              break handled;
            }
            break notHandled;
          case 4: 
            if (message instanceof RoomAccessMessage)
            {
              handlePrivateChat(source,(RoomAccessMessage)message);
              break handled;
            }
            if (message instanceof RoomInfoMessage)
            {
              RoomInfoMessage enter = (RoomInfoMessage)message;
              String roomName = enter.getRoomName();
              int result = enter.getResult();
              // Result 1 opens the room; 2 to 5 show their own texts, any other code shows
              // nothing, and every result except 1 closes the room and connection.
              if (result == 1)
              {
                // The room window gets the same privateChats map, so chats it opens are closed
                // with the rest.
                RoomWindow window = (RoomWindow)(roomWindow = new RoomWindow(source,this,settings,enter.getRoomKind(),enter.getUserName(),enter.getProfile(),enter.getUsers(),roomName,enter.getTopic(),privateChats));
                window.setTitle(settings.siteName + " (" + roomName + ")");
                window.setIcon(settings.getIcon(0));
                window.setActive(true);
                roomWindow.pack();
                roomWindow.show();
                status.setText("");
                settings.sounds.play(2);
              } else if (result == 2)
                status.setText(MessageFormatter.format(settings.roomFullText,settings.siteName));
              else if (result == 3)
              {
                Vector arguments = new Vector(2);
                arguments.addElement(roomName);
                arguments.addElement(settings.siteName);
                status.setText(MessageFormatter.format(settings.nameTakenText,arguments));
              } else if (result == 4)
                status.setText(MessageFormatter.format(settings.roomMissingText,roomName));
              else if (result == 5)
                status.setText(settings.enterDeniedText);
              if (result != 1)
                closeRoom();
              break handled;
            }
            if (argument instanceof AuthMessage)
            {
              AuthMessage access = (AuthMessage)message;
              int result = access.getResult();
              if (result == 1)
              {
                // Stored in a field because the authentication reply later sends the same
                // location.
                location = settings.fullEdition ? settings.siteAddress : settings.documentBase.toString();
                byte[] challenge;
                // With no challenge the room is requested at once and state set to 2; otherwise
                // the signature is sent and room entry waits for the DataMessage reply.
                if ((challenge = access.getChallenge()).length == 0)
                {
                  Message request = new RoomInfoMessage(location,userName,profile);
                  ChatApplet.send(source,request);
                  status.setText(MessageFormatter.format(settings.enteringText,settings.siteName));
                  state = 2;
                } else
                {
                  status.setText(settings.signingText);
                  SignatureProvider provider = SignatureProvider.getInstance();
                  provider.init();
                  byte[] signature = provider.sign(challenge);
                  Message reply = new DataMessage(signature);
                  ChatApplet.send(source,reply);
                  // An empty signature is still sent before the error is reported.
                  if (signature.length == 0)
                    reportError(settings.signatureError);
                }
              } else
                reportError(result);
              break handled;
            }
            if (argument instanceof DataMessage)
            {
              DataMessage authenticate = (DataMessage)argument;
              int result = authenticate.getResult();
              // Result 1 repeats the no-challenge path, using the location stored when the access
              // reply arrived.
              if (result == 1)
              {
                Message request = new RoomInfoMessage(location,userName,profile);
                ChatApplet.send(source,request);
                status.setText(MessageFormatter.format(settings.enteringText,settings.siteName));
                state = 2;
              } else
                reportError(result);
              break handled;
            }
            break notHandled;
          default: 
            break notHandled;
        }
      }
      return;
    }
    super.update(observable,argument);
  }

  /**
   * Open a private chat or refuse it.
   * @param source server connection.
   * @param request private chat message.
   */
  private void handlePrivateChat(Connection source, RoomAccessMessage request)
  {
    int chatId = request.getChatId();
    PrivateChatWindow existing;
    // A chat id already open just refocuses its window instead of making a second one.
    if ((existing = (PrivateChatWindow)privateChats.get(new Integer(chatId))) != null)
    {
      existing.requestFocus();
      return;
    }
    String targetName = request.getTargetName();
    String sourceName = request.getSourceName();
    RoomWindow room;
    // With no room window open the request is ignored and no reply is sent.
    if ((room = (RoomWindow)roomWindow) != null)
      if (request.mode == 2)
      {
        String[] user;
        // A request is refused with a UserJoinMessage when the sender is unknown or ignored,
        // private chat is off, or the limit is reached; -1 means no limit, and with a limit of 3
        // and 3 open it is refused.
        if (((user = room.getUserInfo(sourceName)) == null)||
            (!room.isPrivateChatAllowed())||(room.isIgnored(sourceName))||
            ((settings.maxPrivateChats != -1)&&(privateChats.size() >= settings.maxPrivateChats)))
          ChatApplet.send(source,new UserJoinMessage(chatId,targetName));
        else
          openPrivateChat(sourceName + " (" + targetName + ")",chatId,targetName,user);
      } else
      {
        // In the other mode only the target must still be in the room's user list.
        String[] user;
        if ((user = room.getUserInfo(targetName)) == null)
          ChatApplet.send(source,new UserJoinMessage(chatId,sourceName));
        else
          openPrivateChat(targetName + " (" + sourceName + ")",chatId,sourceName,user);
      }
  }

  private void openPrivateChat(String title, int chatId, String name, String[] user)
  {
    // The window is given the applet's own connection rather than the message's source.
    PrivateChatWindow window = new PrivateChatWindow(connection,this,settings,chatId,name,user);
    privateChats.put(new Integer(chatId),window);
    window.setTitle(title);
    window.setIcon(settings.getIcon(0));
    window.setActive(true);
    window.pack();
    window.show();
    settings.sounds.play(2);
  }

  private void moveFocus(Hashtable order, Component current)
  {
    Component next;
    // Components with no entry, such as the password field, fall back to nameField; when that is
    // null nothing moves.
    if ((next = (Component)order.get(current)) == null)
      next = nameField;
    if (next != null)
    {
      status.setText((String)focusHints.get(next));
      next.requestFocus();
    }
  }
}
