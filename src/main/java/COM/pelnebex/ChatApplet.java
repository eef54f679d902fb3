package COM.pelnebex;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Label;
import java.io.IOException;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

/**
 * The chat applet's base: reads the settings, connects on request and
 * handles what the applet leaves.<BR>
 */
public abstract class ChatApplet extends Applet implements Observer, Runnable
{
  protected ChatSettings settings;
  protected Label status;
  protected Button enterButton;
  /**
   * The room window, null when not in a room.
   */
  protected Frame roomWindow;
  protected Connection connection;
  /**
   * 0 not connected, 1 access sent, 2 entering.
   */
  protected int state = 0;
  protected String memberName = "";
  protected String password = "";
  protected boolean enterRequested = false;

  public abstract String getVersion();

  protected abstract UserList createUserList();

  protected abstract void configureMessages(ChatSettings messageSettings);

  /**
   * Send a message, ignoring a failure: the connection then ends.
   * @param connection server connection.
   * @param message the message.
   */
  public static void send(Connection connection, Message message)
  {
    try
    {
      connection.send(message);
    }
    catch (IOException e)
    {
    }
  }

  public String getAppletInfo()
  {
    return "Chat " + getVersion();
  }

  /**
   * Read the settings and wait for requests to enter.
   */
  public void init()
  {
    settings = new ChatSettings(this);
    configureMessages(settings);
    setLayout(new BorderLayout());
    status = new Label("");
    status.setFont(settings.font);
    enterButton = new Button(settings.enterButtonText);
    enterButton.setFont(settings.font);
    Thread thread = new Thread(this,"Enter");
    thread.setDaemon(true);
    thread.start();
  }

  /**
   * Close the connection.
   */
  public void destroy()
  {
    if (connection != null)
      connection.close();
  }

  /**
   * Connect each time entering is requested.
   */
  public void run()
  {
    try
    {
      while (true)
      {
        synchronized (this)
        {
          while (!enterRequested)
            wait();
          enterRequested = false;
        }
        connect();
      }
    }
    catch (InterruptedException e)
    {
    }
  }

  /**
   * Connect to the server and send access.
   */
  private void connect()
  {
    if (connection != null)
    {
      connection.deleteObserver(this);
      connection.close();
    }
    status.setText(MessageFormatter.format(settings.connectingText,settings.siteName));
    try
    {
      Connection server = new Connection(settings.host,settings.port);
      server.addObserver(this);
      connection = server;
      state = 1;
      server.start();
      send(server,new AuthMessage(memberName,password,"MyPelnebexChat",getVersion(),
                                  System.getProperty("os.name"),Locale.getDefault().toString()));
    }
    catch (IOException e)
    {
      status.setText(settings.connectionLostText);
    }
  }

  /**
   * Handle the error notice and the end of the connection.
   * @param observable the connection.
   * @param argument the message, or null when the connection is gone.
   */
  public synchronized void update(Observable observable, Object argument)
  {
    if (argument == null)
    {
      if ((observable == connection)&&(roomWindow != null))
      {
        ((RoomWindow)roomWindow).shutdown();
        roomWindow = null;
        status.setText(settings.connectionLostText);
      }
      state = 0;
    } else if (argument instanceof NamedCountMessage)
    {
      int code = ((NamedCountMessage)argument).getCount();
      if (code == 403)
      {
        settings.removed = true;
        if (roomWindow != null)
          handleEvent(new Event(roomWindow,Event.WINDOW_DESTROY,null));
        status.setText(settings.removedText);
      } else
        reportError(code);
    }
  }

  /**
   * Show the text of an error code.
   * @param code error code.
   */
  protected void reportError(int code)
  {
    status.setText(settings.getErrorText(code));
  }
}
