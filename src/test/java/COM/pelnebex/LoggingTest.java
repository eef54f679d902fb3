/*
 * Starts servers whose logs go to the properties file's directory, then polls those files with
 * read until the expected text shows up. say enters a room and posts one line, the traffic that
 * each check depends on. The tests cover the access, public, private and error logs, an HTML
 * transcript whose writer thread ends when its dynamic room is swept away, and event callbacks
 * posted as small XML bodies to a local HttpServer.
 */
package COM.pelnebex;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.apache.catalina.logger.FileLogger;
import org.junit.Test;

/** Log files, room transcripts and event callbacks, through a running server. */
public class LoggingTest {

  /** The text of the one file in dir whose name starts with prefix, once it holds want. */
  private static String read(File dir, String prefix, String want) throws Exception {
    String text = "";
    // Polls up to 50 times at 100 ms; when several files match the prefix the last one listed
    // wins, and if want never appears the last text read is returned for the caller's assertion to
    // fail on.
    for (int i = 0; i < 50 && !text.contains(want); i++) {
      Thread.sleep(100);
      for (File f : dir.listFiles()) {
        if (f.getName().startsWith(prefix)) {
          text = new String(Files.readAllBytes(f.toPath()));
        }
      }
    }
    return text;
  }

  private static TestSupport.Client say(Server server, String room, String name, String text) throws Exception {
    TestSupport.Client client = new TestSupport.Client(server);
    // Result 1 is the successful entry; the 212 echo confirms that the line went through before
    // the caller goes on.
    assertEquals(1, client.enter(room, name).getResult());
    client.send(new StatusMessage(room, 0, name, text));
    client.receive(212);
    return client;
  }

  @Test
  public void accessPublicAndErrorLogs() throws Exception {
    // The session logs keep their own formats when the transcripts' are empty.
    File props = TestSupport.config("log.public.prefix=public-", "log.private.prefix=private-", "format.chat.public=",
        "format.chat.private=");
    File dir = props.getParentFile();
    Server server = TestSupport.start(props);
    TestSupport.Client ann = say(server, "hall", "ann", "hi");
    // The access line for a socket client has empty request fields; the regex pins the two spaces
    // left by the empty user and method.
    assertTrue(read(dir, "access-", "HTTP/").matches("127\\.0\\.0\\.1 -  \\[.+\\] \"GET  HTTP/\" 1 0 \"/ API/ \\(/ \\) \" \"\" \\d+ \\s*"));
    new TestSupport.Client(server).enter("hall", "bob");
    ann.send(new RoomAccessMessage("hall", "ann", "bob"));
    // The 216 reply carries the private chat's id, and a UserJoinMessage with that id ends the
    // chat, which writes the private log line naming both sides.
    ann.send(new UserJoinMessage(((RoomAccessMessage) ann.receive(216)).getCount(), "ann"));
    // Leaving the room with this CredentialsMessage writes ann's public session line.
    ann.send(new CredentialsMessage("hall", "ann"));
    assertTrue(read(dir, "public-", "ann").matches("\\[.+\\] \\d+ \"hall\" \"ann\" 127\\.0\\.0\\.1\\s*"));
    assertTrue(read(dir, "private-", "bob").matches("\\[.+\\] \\d+ \".*\" \"ann\" 127\\.0\\.0\\.1 \"bob\" 127\\.0\\.0\\.1\\s*"));
    // A PrintStream over the error logger turns the println into one log entry, which ends in "
    // boom".
    new PrintStream(new LoggerStream((FileLogger) LoggerStream.errorLog), true).println("boom");
    assertTrue(read(dir, "error-", "boom").endsWith(" boom\n"));
  }

  @Test
  public void transcriptOfADynamicRoomStopsWhenItCloses() throws Exception {
    File props = TestSupport.config("transcribe.room.dynamic=true", "log.chat.public.dir=.", "room.sweep.interval=1");
    String room = "http://example.test/page?x=1";
    Server server = TestSupport.start(props);
    // The thread set is taken before ann enters, so the EventLogger found afterwards is this
    // room's transcript writer.
    java.util.Set<Thread> before = Thread.getAllStackTraces().keySet();
    TestSupport.Client client = say(server, room, "ann", "hello <there>");
    Thread writer = null;
    for (Thread t : Thread.getAllStackTraces().keySet()) {
      if (t.getName().equals("EventLogger") && !before.contains(t)) {
        writer = t;
      }
    }
    // The transcript file is named by the URL-encoded room name plus .html, since the room is a
    // URL.
    String text = read(props.getParentFile(), URLEncoder.encode(room, "UTF-8") + ".html", "hello");
    assertTrue(text, text.matches("\\[\\d\\d/\\w+/\\d{4}:\\d\\d:\\d\\d:\\d\\d\\] <b>&lt;ann&gt;</b> hello &lt;there&gt;<br>\\s*"));
    // Closing ann's socket empties the dynamic room; with room.sweep.interval=1 it is removed and
    // its writer thread ends, which join waits up to 5 s for.
    client.socket.close();
    writer.join(5000);
    assertFalse(writer.isAlive());
    assertNull(server.chats.get(room));
  }

  @Test
  public void callbackReceivesTheRoomsEvents() throws Exception {
    final LinkedBlockingQueue<String> got = new LinkedBlockingQueue<String>();
    HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    http.createContext("/cb", x -> {
      // Records each callback as its query plus the request body, so one string holds both the
      // room and the event XML.
      got.add(x.getRequestURI().getQuery() + " " + new String(x.getRequestBody().readAllBytes(), "UTF-8"));
      // A length of -1 sends 200 with no response body.
      x.sendResponseHeaders(200, -1);
      x.close();
    });
    http.start();
    try {
      Server server = TestSupport.start(TestSupport.config(
          "event.callback.prefix=http://127.0.0.1:" + http.getAddress().getPort() + "/cb?room="));
      TestSupport.Client ann = say(server, "hall", "ann", "hi all");
      assertEquals("room=hall <created><room>hall</room></created>", got.poll(5, TimeUnit.SECONDS));
      assertTrue(got.poll(5, TimeUnit.SECONDS).startsWith("room=hall <enter><room>hall</room><name>ann</name>"));
      assertEquals("room=hall <chat><room>hall</room><from>ann</from><to></to><message>hi all</message></chat>",
          got.poll(5, TimeUnit.SECONDS));
      // An empty line is refused and is no event; markup in names and texts is escaped.
      ann.send(new StatusMessage("hall", 0, "ann", ""));
      // 206 answers the empty line, and no event is queued for it, so the next poll sees bob's
      // entry.
      ann.receive(206);
      TestSupport.Client bob = new TestSupport.Client(server);
      bob.enter("hall", "<b>ob");
      ann.send(new PostMessage("hall", "<b>ob", "x < y & z"));
      bob.receive(208);
      assertTrue(got.poll(5, TimeUnit.SECONDS).startsWith("room=hall <enter><room>hall</room><name>&lt;b&gt;ob</name>"));
      assertEquals("room=hall <whisper><room>hall</room><from>ann</from><to>&lt;b&gt;ob</to><message>x &lt; y &amp; z</message></whisper>",
          got.poll(5, TimeUnit.SECONDS));
    } finally {
      http.stop(0);
    }
  }
}
