package COM.pelnebex;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Event;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.WindowEvent;
import java.util.Observable;
import java.util.Observer;

/**
 * The window of one private chat: its lines and a field to say a line.<BR>
 */
public class PrivateChatWindow extends Frame implements Observer
{
  private Connection connection;
  private ChatApplet chat;
  private ChatSettings settings;
  private int chatId;
  private String name;
  private String otherName;
  private TextArea lines = new TextArea(10,40);
  private LimitedTextField sayField = new LimitedTextField(40);
  private Button sayButton;

  /**
   * Build the window and follow the chat.
   * @param connection server connection.
   * @param chat the applet.
   * @param settings the settings.
   * @param chatId the chat's id.
   * @param name the name said with.
   * @param user the other member's row.
   */
  public PrivateChatWindow(Connection connection, ChatApplet chat, ChatSettings settings,
                           int chatId, String name, String[] user)
  {
    this.connection = connection;
    this.chat = chat;
    this.settings = settings;
    this.chatId = chatId;
    this.name = name;
    otherName = user[0];
    setFont(settings.font);
    lines.setEditable(false);
    sayField.setMaxLength(settings.chatTextLength);
    sayButton = new Button(settings.sayButtonText);
    Panel say = new Panel(new BorderLayout());
    say.add("Center",sayField);
    say.add("East",sayButton);
    add("North",new Label(user[1]));
    add("Center",lines);
    add("South",say);
    connection.addObserver(this);
  }

  public int getChatId()
  {
    return chatId;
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

  /**
   * Close the window.
   */
  public void shutdown()
  {
    connection.deleteObserver(this);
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
   * Show this chat's lines, and when the other end has left.
   * @param observable the connection.
   * @param argument the message, or null when the connection is gone.
   */
  public void update(Observable observable, Object argument)
  {
    if (argument == null)
      setActive(false);
    else if ((argument instanceof Countable)&&(((Countable)argument).getCount() == chatId)&&(((Message)argument).mode == 2))
      if (argument instanceof StatusMessage)
        lines.append(((StatusMessage)argument).getSubject() + ": " + ((StatusMessage)argument).getBody() + "\n");
      else if (argument instanceof UserJoinMessage)
      {
        lines.append(MessageFormatter.format(settings.privateChatEndedText,otherName) + "\n");
        setActive(false);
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
   * Closing the window leaves the chat; the applet forgets it.
   * @param event the event.
   * @return true if handled.
   */
  public boolean handleEvent(Event event)
  {
    if (event.id == Event.WINDOW_DESTROY)
    {
      ChatApplet.send(connection,new UserJoinMessage(chatId,name));
      shutdown();
      return chat.handleEvent(event);
    }
    return super.handleEvent(event);
  }

  /**
   * Say a line.
   * @param event action event.
   * @param argument action argument.
   * @return true if handled.
   */
  public boolean action(Event event, Object argument)
  {
    String text = sayField.getText().trim();
    if (text.length() != 0)
    {
      ChatApplet.send(connection,new StatusMessage("",chatId,name,text));
      lines.append(name + ": " + text + "\n");
    }
    sayField.setText("");
    return true;
  }
}
