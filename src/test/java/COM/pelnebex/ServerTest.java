/*
 * Starts servers through TestSupport and drives them over sockets with the protocol message
 * classes, checking each reply by its type number and fields. Tests cover room listing, the
 * challenge-and-signature login, room lines, whispers, member lists, entry refusals, sweeping of
 * empty dynamic rooms and private chats. A last test writes every message type in each mode
 * through MessageFactory and reads it back, including from a stream that yields one byte per read.
 */
package COM.pelnebex;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import org.junit.Test;

/** The chat server's jobs, driven over sockets with the protocol classes. */
public class ServerTest {

  /**
   * Each client connects and enters in turn, and an entry result other than 1 fails the test at
   * once.
   */
  private static TestSupport.Client[] enterAll(Server server, String room, String... names) throws Exception {
    TestSupport.Client[] clients = new TestSupport.Client[names.length];
    for (int i = 0; i < names.length; i++) {
      clients[i] = new TestSupport.Client(server);
      assertEquals(1, clients[i].enter(room, names[i]).getResult());
    }
    return clients;
  }

  @Test
  public void startsWithPermanentRoomsAndAnswersRoomListAndPing() throws Exception {
    File props = TestSupport.config("server.rooms=rooms.txt");
    FileWriter rooms = new FileWriter(new File(props.getParentFile(), "rooms.txt"));
    // The # line is not a room, so the file names two rooms.
    rooms.write("# rooms\nMain Lobby\nGarden\n");
    rooms.close();
    Server server = TestSupport.start(props);
    TestSupport.Client client = new TestSupport.Client(server);
    client.send(new AuthMessage());
    client.receive(1);
    client.send(new RoomListDelay("lob"));
    // "lob" matching "Main Lobby" shows the filter ignores case, while an empty filter lists both
    // rooms.
    assertEquals(Arrays.asList("Main Lobby"), Arrays.asList(((RoomListDelay) client.receive(203)).getNames()));
    client.send(new RoomListDelay(""));
    assertEquals(2, ((RoomListDelay) client.receive(203)).getNames().length);
    client.send(new TimingSettings());
    client.receive(209);
  }

  @Test
  public void accessWithAuthenticationNeedsTheSignedChallenge() throws Exception {
    Server server = TestSupport.start(TestSupport.config("client.authentication=true"));
    TestSupport.Client client = new TestSupport.Client(server);
    // This entry is sent before authentication, and the next reply awaited is the 1 answering the
    // AuthMessage.
    client.send(new RoomInfoMessage("r", "early", ""));
    client.send(new AuthMessage());
    AuthMessage reply = (AuthMessage) client.receive(1);
    assertEquals(1, reply.getResult());
    // The challenge is 20 bytes, and the client signs it as it arrives.
    assertEquals(20, reply.getChallenge().length);
    // The signer's random is shared in one process: the server takes the key first, one key is
    // made to keep the two in step, then the client's signer makes the server's key again.
    Server.verify(new byte[0], new byte[0]);
    KeyPairGenerator generator = KeyPairGenerator.getInstance("DSA");
    generator.initialize(512, new DeterministicSecureRandom());
    generator.generateKeyPair();
    SignatureProvider signer = new Q();
    signer.init();
    client.send(new DataMessage(signer.sign(reply.getChallenge())));
    assertEquals(1, ((DataMessage) client.receive(205)).getResult());
    client.send(new RoomInfoMessage("r", "ann", ""));
    assertEquals(1, ((RoomInfoMessage) client.receive(207)).getResult());

    TestSupport.Client forger = new TestSupport.Client(server);
    forger.send(new AuthMessage());
    forger.receive(1);
    forger.send(new DataMessage(new byte[] {1, 2, 3}));
    // Bytes that are not a valid signature get 206 with count 401.
    assertEquals(401, ((NamedCountMessage) forger.receive(206)).getCount());
  }

  @Test
  public void roomLinesWhisperRingListingLeaveAndDisconnect() throws Exception {
    Server server = TestSupport.start(TestSupport.config());
    TestSupport.Client[] c = enterAll(server, "hall", "ann", "bob", "cy");
    // Ann first receives bob's arrival as a 207 carrying his name.
    RoomInfoMessage joined = (RoomInfoMessage) c[0].receive(207);
    assertEquals("bob", joined.getUserName());

    c[0].send(new StatusMessage("hall", 0, "ann", "hello"));
    StatusMessage line = (StatusMessage) c[1].receive(212);
    assertEquals("ann", line.getSubject());
    assertEquals("hello", line.getBody());
    // The sender gets her own line back as a 212 with an empty body.
    assertEquals("", ((StatusMessage) c[0].receive(212)).getBody());

    c[0].send(new PostMessage("hall", "bob", "psst"));
    PostMessage whisper = (PostMessage) c[1].receive(208);
    assertEquals("ann", whisper.getFromName());
    assertEquals("psst", whisper.getText());

    c[1].send(new ValueMessage("hall", "ann"));
    c[0].receive(214);

    c[2].send(new UserListDelay("hall"));
    assertEquals(3, ((UserListDelay) c[2].receive(215)).getEntries().length);

    // Bob's CredentialsMessage with an empty name leaves the room, and cy's closed socket has the
    // same effect, giving ann one 202 for each.
    c[1].send(new CredentialsMessage("hall", ""));
    c[0].receive(202);
    c[2].socket.close();
    c[0].receive(202);
    c[0].send(new UserListDelay("hall"));
    String[][] members = ((UserListDelay) c[0].receive(215)).getEntries();
    assertEquals(1, members.length);
    assertEquals("ann", members[0][0]);
  }

  @Test
  public void enterRulesFullTakenTooLongEmptyAndNoDynamic() throws Exception {
    Server server = TestSupport.start(TestSupport.config("room.limit=1", "length.username=5"));
    enterAll(server, "small", "ann");
    TestSupport.Client other = new TestSupport.Client(server);
    // room.limit=1 with ann inside gives result 2 for bob; "toolongname" has 11 characters against
    // length.username=5 and gets 413, and an empty name gets 400.
    assertEquals(2, other.enter("small", "bob").getResult());
    other.send(new RoomInfoMessage("big", "toolongname", ""));
    assertEquals(413, ((NamedCountMessage) other.receive(206)).getCount());
    other.send(new RoomInfoMessage("big", "", ""));
    assertEquals(400, ((NamedCountMessage) other.receive(206)).getCount());

    Server fixed = TestSupport.start(TestSupport.config("room.nodynamic=true", "room.limit=5"));
    // With room.nodynamic=true, entering a room that does not exist gives result 4.
    assertEquals(4, new TestSupport.Client(fixed).enter("nowhere", "ann").getResult());
  }

  @Test
  public void nameTakenAndEmptyDynamicRoomSwept() throws Exception {
    Server server = TestSupport.start(TestSupport.config("room.sweep.interval=1"));
    TestSupport.Client[] c = enterAll(server, "tmp", "ann");
    // A second "ann" in the same room gets result 3 while the first stays.
    assertEquals(3, new TestSupport.Client(server).enter("tmp", "ann").getResult());
    assertNotNull(server.chats.get("tmp"));
    c[0].socket.close();
    // The 2.5 s wait spans the one-unit sweep interval, so the emptied dynamic room has been
    // removed by the check.
    Thread.sleep(2500);
    assertNull(server.chats.get("tmp"));
  }

  @Test
  public void privateChatLinesAndEndByLeaveOrDisconnect() throws Exception {
    Server server = TestSupport.start(TestSupport.config());
    TestSupport.Client[] c = enterAll(server, "hall", "ann", "bob");
    c[0].send(new RoomAccessMessage("hall", "ann", "bob"));
    RoomAccessMessage invite = (RoomAccessMessage) c[1].receive(216);
    // The inviter and the invitee both receive a 216 with the same count, which is the chat id
    // used from then on.
    int link = ((RoomAccessMessage) c[0].receive(216)).getCount();
    assertEquals(link, invite.getCount());
    assertEquals("ann", invite.getUser());

    // Lines in a private chat carry an empty room name and the chat id as their count.
    c[1].send(new StatusMessage("", link, "bob", "hi ann"));
    StatusMessage line = (StatusMessage) c[0].receive(212);
    assertEquals(link, line.getCount());
    assertEquals("bob", line.getSubject());

    // Ann's UserJoinMessage with the id ends the chat, and bob receives it as a 201 with that id.
    c[0].send(new UserJoinMessage(link, "ann"));
    assertEquals(link, ((UserJoinMessage) c[1].receive(201)).getCount());

    c[0].send(new RoomAccessMessage("hall", "ann", "bob"));
    int second = ((RoomAccessMessage) c[0].receive(216)).getCount();
    // Bob's disconnect ends the second chat as well, and ann gets its id in a 201.
    c[1].socket.close();
    assertEquals(second, ((UserJoinMessage) c[0].receive(201)).getCount());
  }

  @Test
  public void everyMessageRoundTripsInEveryMode() throws Exception {
    ProtocolMessageFactory factory = new ProtocolMessageFactory();
    int[] types = {1, 17, 201, 202, 203, 204, 205, 206, 207, 208, 209, 210, 211, 212, 213, 214, 215, 216, 217};
    for (int type : types) {
      for (int mode : new int[] {1, 2, 4}) {
        // Types 201 and 202 are built with their fields filled in, and all other types come bare
        // from the factory.
        Message message = type == 201 ? new UserJoinMessage(1, "a")
            : type == 202 ? new CredentialsMessage("r", "a") : factory.createMessage(type);
        message.mode = mode;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        MessageFactory.write(new DataOutputStream(bytes), message);
        // The trailing 99 must still be unread after the read, which proves each message consumes
        // exactly the bytes it wrote.
        bytes.write(99);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        Message back = factory.read(in);
        assertEquals(type, back.getType());
        assertEquals(mode, back.mode);
        assertEquals("type " + type + " mode " + mode, 99, in.read());
      }
    }
    AuthMessage reply = new AuthMessage();
    reply.setBytePayload(1, new byte[] {7, 8});
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    MessageFactory.write(new DataOutputStream(bytes), reply);
    MessageFactory.write(new DataOutputStream(bytes), new DataMessage(new byte[] {5, 6, 7}));
    // A network hands the bytes on in parts: the challenge and the signature are read whole.
    DataInputStream parts = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()) {
      public synchronized int read(byte[] b, int off, int len) {
        // Only the array read is capped at one byte per call, so the test passes only if the
        // reader loops until the whole payload has arrived.
        return super.read(b, off, Math.min(len, 1));
      }
    });
    assertArrayEquals(new byte[] {7, 8}, ((AuthMessage) factory.read(parts)).getChallenge());
    assertArrayEquals(new byte[] {5, 6, 7}, ((DataMessage) factory.read(parts)).getData());
  }
}
