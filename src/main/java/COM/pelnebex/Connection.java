package COM.pelnebex;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Observable;

/**
 * The connection to the chat server. Its thread reads the messages and
 * passes each to the observers, then null once the connection is gone.<BR>
 */
public class Connection extends Observable implements Runnable
{
  private Socket socket;
  private DataInputStream in;
  private DataOutputStream out;
  private MessageFactory factory = new ProtocolMessageFactory();

  /**
   * Connect to the server.
   * @param host server host.
   * @param port server port.
   */
  public Connection(String host, int port) throws IOException
  {
    socket = new Socket(host,port);
    in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
    out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
  }

  /**
   * Start reading.
   */
  public void start()
  {
    Thread thread = new Thread(this,"Connection");
    thread.setDaemon(true);
    thread.start();
  }

  /**
   * Send a message.
   * @param message the message.
   */
  public synchronized void send(Message message) throws IOException
  {
    MessageFactory.write(out,message);
    out.flush();
  }

  /**
   * Close the connection; the thread then tells the observers.
   */
  public void close()
  {
    try
    {
      socket.close();
    }
    catch (IOException e)
    {
    }
  }

  /**
   * Read the messages until the connection ends.
   */
  public void run()
  {
    try
    {
      while (true)
      {
        Message message = factory.read(in);
        setChanged();
        notifyObservers(message);
      }
    }
    catch (IOException e)
    {
    }
    close();
    setChanged();
    notifyObservers(null);
    deleteObservers();
  }
}
