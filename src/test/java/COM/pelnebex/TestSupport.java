package COM.pelnebex;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

/** Starts servers on free loopback ports and drives clients over sockets. */
class TestSupport {
  static int freePort() throws Exception {
    ServerSocket s = new ServerSocket(0);
    int port = s.getLocalPort();
    s.close();
    return port;
  }

  /** A temp dir with server.properties: lines "key=value" over plain test defaults. */
  static File config(String... lines) throws Exception {
    File dir = Files.createTempDirectory("chat").toFile();
    StringBuffer text = new StringBuffer("install.root=" + dir.getPath() + "\nserver.host=127.0.0.1\n"
        + "server.port=" + freePort() + "\nadmin.port=" + freePort() + "\nservlet.port=" + freePort()
        + "\nclient.authentication=false\nstatus.interval=3600\nserver.rooms=\nlog.directory=" + dir.getPath()
        + "\naccess.hosts.allow=\naccess.hosts.deny=\naccess.referrers.allow=\naccess.referrers.deny=\n"
        + "dnslist.denied=\ndnslist.dynamic=\ndelay.chat=0\ndelay.beep=0\ndelay.enter.room=0\ndelay.enter.private=0\n");
    for (String line : lines) {
      text.append(line).append('\n');
    }
    File file = new File(dir, "server.properties");
    FileWriter out = new FileWriter(file);
    out.write(text.toString());
    out.close();
    return file;
  }

  static Server start(File props) throws Exception {
    // ServerConfig keeps each file's keys in the system properties: start from the JVM's own.
    System.setProperties(null);
    final Server server = new Server(new ServerConfig(props));
    Thread thread = new Thread(server::run);
    thread.setDaemon(true);
    thread.start();
    return server;
  }

  /** A chat client over a socket. */
  static class Client {
    Socket socket;
    DataOutputStream out;
    DataInputStream in;
    MessageFactory factory = new ProtocolMessageFactory();

    Client(Server server) throws Exception {
      this(server.serverSocket.getLocalPort());
    }

    Client(int port) throws Exception {
      this(port, "127.0.0.1");
    }

    /** A client from a loopback address of its own, e.g. 127.0.0.2. */
    Client(int port, String from) throws Exception {
      socket = new Socket(InetAddress.getByName("127.0.0.1"), port, InetAddress.getByName(from), 0);
      socket.setSoTimeout(5000);
      out = new DataOutputStream(socket.getOutputStream());
      in = new DataInputStream(socket.getInputStream());
    }

    void send(Message message) throws Exception {
      MessageFactory.write(out, message);
      out.flush();
    }

    /** Reads until a message of the type comes. */
    Message receive(int type) throws Exception {
      Message message;
      do {
        message = factory.read(in);
      } while (message.getType() != type);
      return message;
    }

    /** Passes access (authentication off) and enters a room; returns the reply. */
    RoomInfoMessage enter(String room, String name) throws Exception {
      send(new AuthMessage());
      receive(1);
      send(new RoomInfoMessage(room, name, "profile of " + name));
      return (RoomInfoMessage) receive(207);
    }
  }
}
