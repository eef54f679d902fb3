/*
 * Starts servers from generated properties and checks, over real sockets, how they answer access:
 * host and referrer lists, the client limit, duplicate addresses, DNS lists, member sign-in and
 * monitor kick-bans. Each client connects from a chosen loopback address, so address rules can be
 * told apart. The access helper reduces each reply to one number, while list and member files go
 * to temporary directories.
 */
package COM.pelnebex;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.nio.file.Files;
import org.junit.Test;

/** Access rules, bans, member sign-in and moderation, over sockets. */
public class AccessControlTest {

  private static File write(File dir, String name, String text) throws Exception {
    File file = new File(dir, name);
    FileWriter out = new FileWriter(file);
    out.write(text);
    out.close();
    return file;
  }

  private static int start(String... lines) throws Exception {
    return TestSupport.start(TestSupport.config(lines)).serverSocket.getLocalPort();
  }

  private static AuthMessage auth(String name, String password) {
    return new AuthMessage(name, password, "", "", "", "");
  }

  /** Sends access from a loopback address; the result, or the error notice's code. */
  private static int access(int port, String from, AuthMessage access) throws Exception {
    TestSupport.Client client = new TestSupport.Client(port, from);
    client.send(access);
    Message reply = client.factory.read(client.in);
    // Any reply that is not an AuthMessage is cast to the NamedCountMessage error notice. The
    // client is not closed here.
    return reply instanceof AuthMessage ? ((AuthMessage) reply).getResult() : ((NamedCountMessage) reply).getCount();
  }

  private static String bannedLog(File dir) throws Exception {
    String text = "";
    // Joins every file whose name starts with banned-; if there is none, the result is an empty
    // string.
    for (File file : dir.listFiles())
      if (file.getName().startsWith("banned-")) text += new String(Files.readAllBytes(file.toPath()));
    return text;
  }

  /** member.access at a stand-in service: ann and the monitors Mod1 to Mod4 are members. */
  private static String members(File dir) throws Exception {
    MemberService service = new MemberService(write(dir, "members.txt", "ann:pw2\nMod1:pw\nMod2:pw\nMod3:pw\nMod4:pw\n"), 0);
    Thread thread = new Thread(service);
    thread.setDaemon(true);
    thread.start();
    // The members file spells the monitors Mod1 to Mod4, while the monitors file lists them in
    // lower case.
    return "member.access=http://127.0.0.1:" + service.socket.getLocalPort() + "/?name={0}&password={1}\n"
        + "member.monitors=" + write(dir, "monitors.txt", "# monitors\nmod1\nmod2\nmod3\nmod4\n");
  }

  @Test
  public void hostsListsDenyAndAllow() throws Exception {
    File dir = Files.createTempDirectory("lists").toFile();
    String deny = "access.hosts.deny=" + write(dir, "deny.txt", "# denied\n127.0.0.2\n");
    // A relative name is found under install.root.
    File props = TestSupport.config("access.hosts.deny=deny.txt", "access.hosts.allow=" + write(dir, "allow.txt", "# none\n"));
    write(props.getParentFile(), "deny.txt", "# denied\n127.0.0.2\n");
    int port = TestSupport.start(props).serverSocket.getLocalPort();
    assertEquals(1, access(port, "127.0.0.1", new AuthMessage()));
    assertEquals(403, access(port, "127.0.0.2", new AuthMessage()));
    port = start(deny, "access.hosts.allow=" + write(dir, "allow2.txt", "127.0.0.3\n127.0.0.2\n"));
    assertEquals(1, access(port, "127.0.0.3", new AuthMessage()));
    assertEquals(403, access(port, "127.0.0.1", new AuthMessage()));
    assertEquals(403, access(port, "127.0.0.2", new AuthMessage()));
  }

  @Test
  public void referrerListsGiveResultFive() throws Exception {
    File dir = Files.createTempDirectory("lists").toFile();
    Server server = TestSupport.start(TestSupport.config(
        "access.referrers.allow=" + write(dir, "allow.txt", "http://good.example/\n"),
        "access.referrers.deny=" + write(dir, "deny.txt", "http://good.example/bad\n")));
    // These cases expect prefix matching: chat.html starts with the allowed prefix only, bad.html
    // with the denied one too, and other.example with neither.
    assertEquals(1, new TestSupport.Client(server).enter("http://good.example/chat.html", "ann").getResult());
    assertEquals(5, new TestSupport.Client(server).enter("http://good.example/bad.html", "bob").getResult());
    assertEquals(5, new TestSupport.Client(server).enter("http://other.example/", "cy").getResult());
  }

  @Test
  public void serverLimitAndDuplicateAddresses() throws Exception {
    // Clients of earlier tests may still be closing: they count until they are gone.
    int limit = Endpoint.getActiveClients() + 2, passed = 0, code;
    int port = start("server.limit=" + limit);
    while ((code = access(port, "127.0.0.1", new AuthMessage())) == 1 && passed < 100) passed++;
    assertEquals(503, code);
    assertTrue(passed >= 2 && passed <= limit);
    port = start("duplicate.addresses=false");
    assertEquals(1, access(port, "127.0.0.5", new AuthMessage()));
    assertEquals(409, access(port, "127.0.0.5", new AuthMessage()));
    assertEquals(1, access(port, "127.0.0.6", new AuthMessage()));
  }

  /** The lookups only resolve from a hosts file, so the server runs in a JVM of its own. */
  @Test
  public void dnsListsDenyAndBanDynamic() throws Exception {
    int port = TestSupport.freePort();
    File props = TestSupport.config("server.port=" + port, "dnslist.denied=denied.test:127.0.0.2",
        "dnslist.dynamic=dynamic.test:127.0.0.3");
    File dir = props.getParentFile();
    File hosts = write(dir, "hosts", "127.0.0.1 localhost\n127.0.0.2 1.0.0.127.denied.test\n127.0.0.3 2.0.0.127.dynamic.test\n");
    Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djdk.net.hosts.file=" + hosts,
        "-cp", System.getProperty("java.class.path"), "COM.pelnebex.Main", props.getPath())
        .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
    try {
      BufferedReader err = new BufferedReader(new InputStreamReader(server.getErrorStream()));
      while (!err.readLine().contains("Accepting chat clients")) ;
      assertEquals(403, access(port, "127.0.0.1", new AuthMessage()));
      assertEquals(403, access(port, "127.0.0.2", new AuthMessage()));
      assertEquals(403, access(port, "127.0.0.2", new AuthMessage()));
      assertEquals(1, access(port, "127.0.0.3", new AuthMessage()));
      assertTrue(bannedLog(dir).startsWith("127.0.0.2=Dynamic address banned at"));
    } finally {
      server.destroy();
    }
  }

  @Test
  public void memberSignInMarksTheMember() throws Exception {
    Server server = TestSupport.start(TestSupport.config(members(Files.createTempDirectory("m").toFile())));
    TestSupport.Client ann = new TestSupport.Client(server);
    ann.send(auth("ann", "pw2"));
    ann.receive(1);
    ann.send(new RoomInfoMessage("r", "Ann", ""));
    // Column 3 of a user row is the member flag. The second client entered as ann without signing
    // in, so it is marked false.
    assertEquals("true", ((RoomInfoMessage) ann.receive(207)).getUsers()[0][3]);
    assertEquals("false", new TestSupport.Client(server).enter("s", "ann").getUsers()[0][3]);
  }

  @Test
  public void memberOnlyRefusesNonMembers() throws Exception {
    int port = start(members(Files.createTempDirectory("m").toFile()), "member.only=true");
    // An access with no name and an access with a wrong password both get 401; only ann's right
    // password gets 1.
    assertEquals(401, access(port, "127.0.0.1", new AuthMessage()));
    assertEquals(401, access(port, "127.0.0.1", auth("ann", "pw")));
    assertEquals(1, access(port, "127.0.0.1", auth("ann", "pw2")));
  }

  /** A monitor (one name per server: no multi-use) at one address kick-bans bob at 127.0.0.2;
   *  returns what 127.0.0.2 and 127.0.0.3 get next, and the banned log's first word. */
  private static String kickBan(String mod, String monitorFrom, String... lines) throws Exception {
    File props = TestSupport.config(lines);
    // Appends the member settings to the configuration text and saves the result as
    // server.properties beside it.
    write(props.getParentFile(), "server.properties", new String(Files.readAllBytes(props.toPath())) + members(props.getParentFile()));
    Server server = TestSupport.start(props);
    int port = server.serverSocket.getLocalPort();
    TestSupport.Client monitor = new TestSupport.Client(port, monitorFrom);
    monitor.send(auth(mod, "pw"));
    monitor.receive(1);
    // A second sign-in with the monitor's name, from another address, gets 409 while the first
    // client stays connected.
    assertEquals(409, access(port, "127.0.0.4", auth(mod, "pw")));
    monitor.send(new RoomInfoMessage("r", "mod", ""));
    monitor.receive(207);
    TestSupport.Client bob = new TestSupport.Client(port, "127.0.0.2");
    bob.enter("r", "bob");
    monitor.send(new ClientInfoMessage("r", "bob", 3));
    // The monitor waits for its 209 reply to TimingSettings before bob's 206 notice, carrying 403,
    // is checked.
    monitor.send(new TimingSettings());
    monitor.receive(209);
    assertEquals(403, ((NamedCountMessage) bob.receive(206)).getCount());
    return access(port, "127.0.0.2", new AuthMessage()) + " " + access(port, "127.0.0.3", new AuthMessage())
        + " " + bannedLog(props.getParentFile()).split(" ")[0];
  }

  @Test
  public void monitorKickBanLastsItsDurationByAddressAndNetblockUnlessAMonitorSharesIt() throws Exception {
    assertEquals("403 403 127.0.0.2=Static", kickBan("Mod1", "127.0.0.1", "ban.netblock.ipv4mask=255.255.255.0"));
    assertEquals("1 1 127.0.0.2=Static", kickBan("Mod2", "127.0.0.1", "ban.static.duration=0", "ban.netblock.duration=0"));
    assertEquals("403 1 127.0.0.2=Static", kickBan("Mod3", "127.0.0.1", "ban.netblock.ipv4mask=255.255.255.255"));
    // Last: the monitor stays connected, and monitors are found by address in the whole process.
    assertEquals("1 1 ", kickBan("Mod4", "127.0.0.2"));
  }
}
