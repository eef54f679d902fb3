package COM.pelnebex;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Event;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.WindowEvent;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Observer;

/**
 * The window of a room: its members, its lines and a field to say a line.<BR>
 */
public class RoomWindow extends Frame implements Observer
{
  private Connection connection;
  private ChatApplet chat;
  private ChatSettings settings;
  private String userName;
  private String roomName;
  private Hashtable ignored = new Hashtable();
  private UserList userList;
  private TextArea lines = new TextArea(15,50);
  private LimitedTextField sayField = new LimitedTextField(50);
  private Button sayButton;
  private Button privateChatButton;
  private Button ignoreButton;
  private Checkbox privateChatsAllowed;
  private Button removeButton;
  private Button kickButton;
  private Button banButton;

  /**
   * Build the window and follow the room.
   * @param connection server connection.
   * @param chat the applet.
   * @param settings the settings.
   * @param roomKind the room mode.
   * @param userName the name entered with.
   * @param profile the profile entered with.
   * @param users the members' rows.
   * @param roomName the room.
   * @param topic the topic.
   * @param privateChats the private chat windows by id.
   */
  public RoomWindow(Connection connection, ChatApplet chat, ChatSettings settings, int roomKind,
                    String userName, String profile, String[][] users, String roomName,
                    String topic, Hashtable privateChats)
  {
    this.connection = connection;
    this.chat = chat;
    this.settings = settings;
    this.userName = userName;
    this.roomName = roomName;
    setFont(settings.font);
    userList = chat.createUserList();
    for (int index = 0; index < users.length; index++)
      userList.addUser(users[index]);
    lines.setEditable(false);
    if (topic.length() != 0)
      lines.append(topic + "\n");
    sayField.setMaxLength(settings.chatTextLength);
    sayButton = new Button(settings.sayButtonText);
    privateChatButton = new Button(settings.privateChatButtonText);
    ignoreButton = new Button(settings.ignoreButtonText);
    privateChatsAllowed = new Checkbox(settings.allowPrivateChatsText,true);
    Panel buttons = new Panel(new GridLayout(0,1,2,2));
    buttons.add(privateChatButton);
    buttons.add(ignoreButton);
    buttons.add(privateChatsAllowed);
    if (settings.monitor)
    {
      buttons.add(removeButton = new Button(settings.removeButtonText));
      buttons.add(kickButton = new Button(settings.kickButtonText));
      buttons.add(banButton = new Button(settings.banButtonText));
    }
    Panel members = new Panel(new BorderLayout());
    members.add("Center",userList);
    members.add("South",buttons);
    Panel say = new Panel(new BorderLayout());
    say.add("Center",sayField);
    say.add("East",sayButton);
    add("Center",lines);
    add("East",members);
    add("South",say);
    connection.addObserver(this);
  }

  public void setIcon(Image icon)
  {
    if (icon != null)
      setIconImage(icon);
  }

  public void setActive(boolean active)
  {
    sayField.setEditable(active);
  }

  public String[] getUserInfo(String name)
  {
    return userList.getUser(name);
  }

  public boolean isPrivateChatAllowed()
  {
    return privateChatsAllowed.getState();
  }

  public boolean isIgnored(String name)
  {
    return ignored.containsKey(name);
  }

  /**
   * Leave the room and close the window.
   */
  public void shutdown()
  {
    connection.deleteObserver(this);
    ChatApplet.send(connection,new CredentialsMessage(roomName,userName));
    // Disposed on the event thread, so a caller that holds the applet's lock does not wait for it.
    EventQueue.invokeLater(new Runnable()
    {
      public void run()
      {
        dispose();
      }
    });
  }

  /**
   * Follow the room: members joining and leaving, and the lines said.
   * @param observable the connection.
   * @param argument the message.
   */
  public void update(Observable observable, Object argument)
  {
    if ((argument instanceof RoomInfoMessage)&&(((Message)argument).mode == 2))
    {
      RoomInfoMessage join = (RoomInfoMessage)argument;
      if (join.getRoomName().equals(roomName))
        userList.addUser(new String[] {join.getUserName(),join.getProfile(),"","",""});
    } else if ((argument instanceof CredentialsMessage)&&(((Message)argument).mode == 2))
    {
      CredentialsMessage leave = (CredentialsMessage)argument;
      if (leave.getName().equals(roomName))
        if (leave.getMemberName().equals(userName))
          chat.handleEvent(new Event(this,Event.WINDOW_DESTROY,null));
        else
          userList.removeUser(leave.getMemberName());
    } else if ((argument instanceof StatusMessage)&&(((Message)argument).mode == 2))
    {
      StatusMessage line = (StatusMessage)argument;
      if ((line.getCount() == 0)&&(line.getName().equals(roomName))&&(!isIgnored(line.getSubject())))
        lines.append((line.getSubject().length() == 0 ? "" : line.getSubject() + ": ") + line.getBody() + "\n");
    }
  }

  /**
   * A host that listens to the window gets its close as a new event only:
   * it goes on to handleEvent as the old one.
   * @param event the event.
   */
  protected void processWindowEvent(WindowEvent event)
  {
    super.processWindowEvent(event);
    if (event.getID() == WindowEvent.WINDOW_CLOSING)
      handleEvent(new Event(this,Event.WINDOW_DESTROY,null));
  }

  /**
   * Closing the window leaves the room: the applet handles it.
   * @param event the event.
   * @return true if handled.
   */
  public boolean handleEvent(Event event)
  {
    if (event.id == Event.WINDOW_DESTROY)
      return chat.handleEvent(event);
    return super.handleEvent(event);
  }

  /**
   * Say a line, or act on the member selected.
   * @param event action event.
   * @param argument action argument.
   * @return true if handled.
   */
  public boolean action(Event event, Object argument)
  {
    if ((event.target == sayField)||(event.target == sayButton))
    {
      String text = sayField.getText().trim();
      if (text.length() != 0)
      {
        ChatApplet.send(connection,new StatusMessage(roomName,0,userName,text));
        lines.append(userName + ": " + text + "\n");
      }
      sayField.setText("");
      return true;
    }
    String name = userList.getSelectedUser();
    if ((name == null)||(name.equals(userName)))
      return false;
    if (event.target == ignoreButton)
    {
      if (isIgnored(name))
        ignored.remove(name);
      else
        ignored.put(name,name);
    } else if (event.target == privateChatButton)
      ChatApplet.send(connection,new RoomAccessMessage(roomName,userName,name));
    else if (event.target == removeButton)
      ChatApplet.send(connection,new ClientInfoMessage(roomName,name,1));
    else if (event.target == kickButton)
      ChatApplet.send(connection,new ClientInfoMessage(roomName,name,2));
    else if (event.target == banButton)
      ChatApplet.send(connection,new ClientInfoMessage(roomName,name,3));
    else
      return false;
    return true;
  }
}
