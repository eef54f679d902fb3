/*
 * Drives the admin port of servers started in this JVM through TestSupport. A client that sends
 * the configured password can post into a room, ServerStatusReporter prints the latest snapshot's
 * figures to standard output, and ServerStopper shuts the server down. Each tool returns 0 when it
 * succeeds and 1 when it is refused or no server answers. The reporters helper counts live
 * StatusReporter threads, so a shutdown can be checked by that count falling by one.
 */
package COM.pelnebex;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Date;
import org.junit.Test;

/** The admin port, Status and Shutdown, against servers in this process. */
public class AdminTest {

  /** The status reporters' threads that run now. */
  private static int reporters(int priority) {
    // Every matching thread must also run at the given priority, so a count comes back only if all
    // of them do; servers left running by other tests in this JVM add to it.
    int count = 0;
    for (Thread thread : Thread.getAllStackTraces().keySet())
      if (thread.getName().equals("StatusReporter") && thread.isAlive()) {
        assertEquals(priority, thread.getPriority());
        count++;
      }
    return count;
  }

  @Test
  public void adminLineWithEmptyNameGoesToEveryMember() throws Exception {
    Server server = TestSupport.start(TestSupport.config("admin.password=pw"));
    TestSupport.Client member = new TestSupport.Client(server);
    member.enter("hall", "ann");
    // The admin client connects to the server's second listening socket, not the chat port, and
    // sends the configured password before anything else.
    TestSupport.Client admin = new TestSupport.Client(server.adminSocket.getLocalPort());
    admin.send(new AuthMessage("pw"));
    admin.receive(1);
    admin.send(new RoomInfoMessage("hall", "op", ""));
    admin.receive(207);
    // An empty name in the admin's line still brings its body to ann, a plain member of the room.
    admin.send(new StatusMessage("hall", 0, "", "closing soon"));
    assertEquals("closing soon", ((StatusMessage) member.receive(212)).getBody());
  }

  @Test
  public void statusPrintsTheRunningServersFiguresAndLastIntervalsRates() throws Exception {
    File props = TestSupport.config("admin.password=pw", "status.interval=1");
    Server server = TestSupport.start(props);
    // server.snapshot stays null until a first snapshot exists; the test then waits for the next
    // one after ann enters, so the compared interval holds her traffic.
    while (server.snapshot == null) {
      Thread.sleep(10);
    }
    StatusSnapshot before = server.snapshot;
    TestSupport.Client member = new TestSupport.Client(server);
    member.enter("hall", "ann");
    while (server.snapshot == before) {
      Thread.sleep(10);
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    PrintStream stdout = System.out;
    // Standard output is swapped to capture the report, and restored in finally even when the call
    // throws.
    System.setOut(new PrintStream(out, true));
    try {
      assertEquals(0, ServerStatusReporter.report(new String[] {props.getPath()}));
    } finally {
      System.setOut(stdout);
    }
    // The last two figures are the bytes per second received and sent in the last interval.
    assertTrue(out.toString(), out.toString().matches("(?s).*\\d+KB/\\d+KB \\d+% .* [1-9]\\d* [1-9]\\d*\\s*"));
    // The reporter runs at the low priority that the server asks for.
    assertTrue(reporters(Thread.MIN_PRIORITY) > 0);
  }

  @Test
  public void shutdownDisconnectsClientsAndClosesThePorts() throws Exception {
    File props = TestSupport.config();
    Server server = TestSupport.start(props);
    TestSupport.Client member = new TestSupport.Client(server);
    member.enter("hall", "ann");
    // Taken before stopping, because servers from other tests may still run reporters; the stop
    // should end exactly one of them.
    int reporters = reporters(Thread.MIN_PRIORITY);
    assertEquals(0, ServerStopper.stop(new String[] {props.getPath()}));
    assertEquals(-1, member.in.read());
    while (!server.serverSocket.isClosed()) {
      Thread.sleep(10);
    }
    // Polls up to 100 times at 10 ms for the stopped server's reporter thread to end.
    for (int i = 0; i < 100 && reporters(Thread.MIN_PRIORITY) != reporters - 1; i++) {
      Thread.sleep(10);
    }
    assertEquals(reporters - 1, reporters(Thread.MIN_PRIORITY));
    assertTrue(server.adminSocket.isClosed());
    // No server now: the tools say so and fail.
    assertEquals(1, ServerStatusReporter.report(new String[] {props.getPath()}));
  }

  @Test
  public void wrongPasswordIsRefused() throws Exception {
    Server server = TestSupport.start(TestSupport.config("admin.password=right"));
    // A second config aims the tools at the running server's admin port but with the wrong
    // password.
    File wrong = TestSupport.config("admin.port=" + server.adminSocket.getLocalPort(), "admin.password=wrong");
    Message reply = ServerStopper.ask(new ServerConfig(wrong), new TextMessage("shutdown"));
    assertEquals(401, ((NamedCountMessage) reply).getCount());
    assertEquals(1, ServerStopper.stop(new String[] {wrong.getPath()}));
    assertFalse(server.serverSocket.isClosed());
  }

  @Test
  public void adminPortTakesOnlyAdminClientHost() throws Exception {
    File props = TestSupport.config("admin.client.host=127.0.0.2");
    Server server = TestSupport.start(props);
    assertEquals(1, ServerStopper.stop(new String[] {props.getPath()}));
    assertFalse(server.serverSocket.isClosed());
  }

  @Test
  public void statusFiguresFromKnownSnapshots() throws Exception {
    ServerConfig config = new ServerConfig(TestSupport.config());
    StatusHistory history = new StatusHistory(2);
    // Worked figures: 1024KB is 4<<20 less 3<<20 bytes, 25% is 1024 of 4096, and the rates are the
    // last two arguments' rise over the 10000 step: (50100-100)/10 = 5000 and (10200-200)/10 =
    // 1000.
    history.update(null, new StatusSnapshot(0, 3 << 20, 4 << 20, 7, 2, 3, 4, 5, 9, 100, 200));
    history.update(null, new StatusSnapshot(10000, 3 << 20, 4 << 20, 7, 2, 3, 4, 5, 9, 50100, 10200));
    assertEquals(config.formatDate(new Date(10000)) + " 1024KB/4096KB 25% 7 2 (3) 4 5 50100 10200 5000 1000",
        ServerStatusReporter.format(config, history.getLatest()));
  }
}
