/*
 * Runs MyPelnebexChat applets in Frames against loopback servers that require the signed
 * challenge. open builds the applet's stub and context from dynamic proxies, which serve
 * parameters from a table and record every showDocument URL in pages. Controls are driven by
 * dispatching events directly, or through the AWT queue when focus matters. Private fields are
 * read by reflection, and each check polls with waitFor because replies arrive on other threads. A
 * test usually opens a server, enters one or more applets, then acts in their room or private-chat
 * windows.
 */
package COM.pelnebex;

import static org.junit.Assert.*;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Component;
import java.awt.Container;
import java.awt.Event;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.security.KeyPairGenerator;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.Callable;
import org.junit.Test;

/** The applet's jobs: MyPelnebexChat in a Frame, against a server on loopback. */
public class AppletTest {
  static {
    // The fixed-seed random is shared in one process: the server makes its key, one key keeps
    // the two in step, then the applet's signer makes the same key again.
    Server.verify(new byte[0], new byte[0]);
    try {
      KeyPairGenerator generator = KeyPairGenerator.getInstance("DSA");
      generator.initialize(512, new DeterministicSecureRandom());
      // The generated pair is discarded; only the draws it takes from the shared random matter.
      generator.generateKeyPair();
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Collects the URLs passed to showDocument by every applet in this test; JUnit 4 makes a fresh
   * instance for each test, so it starts empty every time.
   */
  Vector pages = new Vector();

  Server server(String... lines) throws Exception {
    // Appends client.authentication=true after the caller's lines, so every applet here has to
    // sign the server's challenge.
    String[] all = new String[lines.length + 1];
    System.arraycopy(lines, 0, all, 0, lines.length);
    all[lines.length] = "client.authentication=true";
    return TestSupport.start(TestSupport.config(all));
  }

  MyPelnebexChat open(Server server, String... params) throws Exception {
    final Hashtable values = new Hashtable();
    values.put("host", "127.0.0.1");
    values.put("port", "" + server.serverSocket.getLocalPort());
    values.put("page.exit", "exit.html");
    values.put("page.removed", "removed.html");
    // params are key, value pairs that override the defaults above; an odd-length list throws
    // ArrayIndexOutOfBoundsException.
    for (int i = 0; i < params.length; i += 2)
      values.put(params[i], params[i + 1]);
    final URL base = new URL("http://127.0.0.1/chat.html");
    final AppletContext context = (AppletContext) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class[] {AppletContext.class}, (proxy, method, args) -> {
          // Every AppletContext call returns null; only showDocument has an effect, recording its
          // URL.
          if (method.getName().equals("showDocument")) pages.addElement(args[0].toString());
          return null;
        });
    AppletStub stub = (AppletStub) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class[] {AppletStub.class}, (proxy, method, args) -> {
          switch (method.getName()) {
            case "isActive": return Boolean.TRUE;
            // An unknown parameter name yields null, so the applet reads it as absent.
            case "getParameter": return values.get(args[0]);
            case "getAppletContext": return context;
            case "getDocumentBase": case "getCodeBase": return base;
            default: return null;
          }
        });
    MyPelnebexChat applet = new MyPelnebexChat();
    applet.setStub(stub);
    Frame frame = new Frame();
    frame.add(applet);
    // init runs before pack and setVisible, and start is never called.
    applet.init();
    frame.pack();
    frame.setVisible(true);
    return applet;
  }

  static void waitFor(Callable<Boolean> condition) throws Exception {
    // Up to 100 polls 50 ms apart, about five seconds; the last assertion rechecks, so a condition
    // that turns true late still passes.
    for (int i = 0; i < 100 && !condition.call(); i++)
      Thread.sleep(50);
    assertTrue(condition.call());
  }

  static void press(Component button) {
    // dispatchEvent delivers the action on the calling thread, so the handler has run by the time
    // press returns.
    button.dispatchEvent(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, ""));
  }

  /** A real Tab key, through the AWT event queue to the focused field. */
  static void tab(Component field, int modifiers) {
    Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(
        new KeyEvent(field, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers, KeyEvent.VK_TAB, '\t'));
  }

  static void close(Frame window) {
    // Uses the 1.0 event model's WINDOW_DESTROY, which reaches the window's handleEvent.
    window.postEvent(new Event(window, Event.WINDOW_DESTROY, null));
  }

  static Object field(Object owner, String name) throws Exception {
    Class type = owner.getClass();
    // Walks up the superclasses until one declares the field; if none does, the loop reaches null
    // and getDeclaredField throws NullPointerException.
    while (true) {
      try {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
      } catch (NoSuchFieldException e) {
        type = type.getSuperclass();
      }
    }
  }

  static RoomWindow enter(Server server, MyPelnebexChat applet) throws Exception {
    press(applet.enterButton);
    // Entering takes a round trip to the server, so this waits up to about five seconds for the
    // room window.
    waitFor(() -> applet.roomWindow != null);
    return (RoomWindow) applet.roomWindow;
  }

  MyPelnebexChat entered(Server server, String name, String... params) throws Exception {
    String[] all = new String[params.length + 2];
    // username comes first, so a username pair in params, put later, replaces it.
    System.arraycopy(params, 0, all, 2, params.length);
    all[0] = "username";
    all[1] = name;
    MyPelnebexChat applet = open(server, all);
    enter(server, applet);
    return applet;
  }

  static void say(Frame window, String text) throws Exception {
    LimitedTextField field = (LimitedTextField) field(window, "sayField");
    field.setText(text);
    press(field);
  }

  static String lines(Frame window) throws Exception {
    return ((TextArea) field(window, "lines")).getText();
  }

  static void select(RoomWindow window, String name) throws Exception {
    UserList list = (UserList) field(window, "userList");
    // Matches by prefix, so every item starting with the name is selected, not only the exact one.
    for (int i = 0; i < list.getItemCount(); i++)
      if (list.getItem(i).startsWith(name)) list.select(i);
  }

  @Test
  public void entryPanelAsksForANameMovesWithTabAndEntersOnce() throws Exception {
    Server server = server();
    MyPelnebexChat applet = open(server);
    LimitedTextField name = (LimitedTextField) field(applet, "nameField");
    // With the name field empty, pressing Enter only sets a prompt in the status line.
    press(applet.enterButton);
    assertEquals("Type a name to enter Chat.", applet.status.getText());
    LimitedTextField profile = (LimitedTextField) field(applet, "profileField");
    name.requestFocus();
    waitFor(() -> name.isFocusOwner());
    // The Tab is posted to the queue rather than dispatched, because focus moves on the event
    // thread.
    tab(name, 0);
    waitFor(() -> profile.isFocusOwner());
    assertEquals("Say something about yourself.", applet.status.getText());
    tab(profile, KeyEvent.SHIFT_DOWN_MASK);
    waitFor(() -> name.isFocusOwner());
    assertEquals("Type your name.", applet.status.getText());
    name.setText("ann");
    // A 1.0-style key press of character 10, a line feed, in the name field enters the room just
    // as the button does.
    name.postEvent(new Event(name, 0, Event.KEY_PRESS, 0, 0, 10, 0));
    waitFor(() -> applet.roomWindow != null);
    // A second press while the room window is open gives a notice and does not enter again.
    press(applet.enterButton);
    assertEquals("You are in Chat already.", applet.status.getText());
  }

  @Test
  public void entersWithASignedChallengeAndSeesTheMembers() throws Exception {
    Server server = server();
    MyPelnebexChat ann = entered(server, "ann", "profile", "hello");
    MyPelnebexChat bob = entered(server, "bob");
    RoomWindow annRoom = (RoomWindow) ann.roomWindow;
    // Index 1 of the user info holds the profile text that ann's applet passed at entry.
    assertEquals("hello", ((RoomWindow) bob.roomWindow).getUserInfo("ann")[1]);
    waitFor(() -> annRoom.getUserInfo("bob") != null);
    // The title carries the document base, which open sets to the chat page URL.
    assertEquals("Chat (http://127.0.0.1/chat.html)", annRoom.getTitle());
  }

  @Test
  public void roomShowsLinesAndHidesTheIgnored() throws Exception {
    Server server = server();
    RoomWindow ann = (RoomWindow) entered(server, "ann").roomWindow;
    RoomWindow bob = (RoomWindow) entered(server, "bob").roomWindow;
    waitFor(() -> ann.getUserInfo("bob") != null);
    say(ann, "hi bob");
    waitFor(() -> lines(bob).contains("ann: hi bob"));
    assertTrue(lines(ann).contains("ann: hi bob"));
    select(bob, "ann");
    press((Component) field(bob, "ignoreButton"));
    assertTrue(bob.isIgnored("ann"));
    say(ann, "secret");
    // Waiting for bob's later line to reach ann gives ann's earlier line time to arrive at bob
    // before the check.
    say(bob, "done");
    waitFor(() -> lines(ann).contains("bob: done"));
    assertFalse(lines(bob).contains("secret"));
  }

  @Test
  public void privateChatOpensCarriesLinesAndEnds() throws Exception {
    Server server = server();
    MyPelnebexChat ann = entered(server, "ann");
    MyPelnebexChat bob = entered(server, "bob");
    RoomWindow room = (RoomWindow) ann.roomWindow;
    waitFor(() -> room.getUserInfo("bob") != null);
    select(room, "bob");
    press((Component) field(room, "privateChatButton"));
    Hashtable annChats = (Hashtable) field(ann, "privateChats");
    Hashtable bobChats = (Hashtable) field(bob, "privateChats");
    waitFor(() -> annChats.size() == 1 && bobChats.size() == 1);
    PrivateChatWindow annChat = (PrivateChatWindow) annChats.elements().nextElement();
    PrivateChatWindow bobChat = (PrivateChatWindow) bobChats.elements().nextElement();
    // Both windows carry the same chat id, which is how the two sides refer to one chat.
    assertEquals(annChat.getChatId(), bobChat.getChatId());
    say(annChat, "psst");
    waitFor(() -> lines(bobChat).contains("ann: psst"));
    say(bobChat, "hi");
    waitFor(() -> lines(annChat).contains("bob: hi"));
    close(annChat);
    // Closing is handled on this thread, so ann's table is empty right after, while bob's notice
    // comes over the network.
    assertTrue(annChats.isEmpty());
    waitFor(() -> lines(bobChat).contains("ann has left the chat."));
    // Leaving the room closes the private chats that are still open.
    close(bob.roomWindow);
    assertTrue(bobChats.isEmpty());
  }

  @Test
  public void refusedPrivateChatOpensNoWindow() throws Exception {
    Server server = server();
    MyPelnebexChat ann = entered(server, "ann");
    // private.max 0 for bob makes the server end ann's invitation at once, so her window opens and
    // then reports bob gone.
    MyPelnebexChat bob = entered(server, "bob", "private.max", "0");
    RoomWindow room = (RoomWindow) ann.roomWindow;
    waitFor(() -> room.getUserInfo("bob") != null);
    select(room, "bob");
    press((Component) field(room, "privateChatButton"));
    Hashtable annChats = (Hashtable) field(ann, "privateChats");
    waitFor(() -> annChats.size() == 1);
    PrivateChatWindow annChat = (PrivateChatWindow) annChats.elements().nextElement();
    waitFor(() -> lines(annChat).contains("bob has left the chat."));
    assertTrue(((Hashtable) field(bob, "privateChats")).isEmpty());
  }

  /**
   * The timeout stops a run that blocks on the held lock instead of hanging the suite.
   */
  @Test(timeout = 30000)
  public void leavingClosesTheRoomTellsTheOthersAndShowsTheExitPage() throws Exception {
    Server server = server();
    MyPelnebexChat ann = entered(server, "ann");
    MyPelnebexChat bob = entered(server, "bob");
    RoomWindow room = (RoomWindow) ann.roomWindow;
    waitFor(() -> room.getUserInfo("bob") != null);
    // The room closes while the event thread waits for the applet.
    synchronized (bob) {
      EventQueue.invokeLater(() -> bob.handleEvent(new Event(bob, Event.MOUSE_MOVE, null)));
      // The pause lets the queued event reach the event thread while this thread holds bob's lock.
      Thread.sleep(200);
      close(bob.roomWindow);
    }
    assertNull(bob.roomWindow);
    assertEquals("You have left.", bob.status.getText());
    assertEquals("[http://127.0.0.1/exit.html]", pages.toString());
    waitFor(() -> room.getUserInfo("bob") == null);
    Endpoint[] clients = Endpoint.getAll();
    // Closing every Endpoint drops all connections, so ann's applet sees its connection end
    // without leaving.
    for (int i = 0; i < clients.length; i++) clients[i].close();
    waitFor(() -> ann.roomWindow == null);
    assertEquals("The connection is lost.", ann.status.getText());
  }

  @Test
  public void eachEnterResultShowsItsText() throws Exception {
    // room.limit=1 fills the room with ann, and length.profile=5 refuses the 8-character profile
    // "too long".
    Server server = server("room.limit=1", "length.profile=5");
    entered(server, "ann");
    MyPelnebexChat full = open(server, "username", "bob");
    press(full.enterButton);
    waitFor(() -> "Chat is full.".equals(full.status.getText()));
    MyPelnebexChat error = open(server, "username", "cy", "profile", "too long");
    press(error.enterButton);
    waitFor(() -> "Error 413.".equals(error.status.getText()));
    // A separate server with room.nodynamic=true has no room for the page URL, and the message
    // names that URL.
    Server other = server("room.nodynamic=true");
    MyPelnebexChat missing = open(other, "username", "ann");
    press(missing.enterButton);
    waitFor(() -> missing.status.getText().startsWith("There is no room http://127.0.0.1/chat.html"));
    Server taken = server();
    entered(taken, "ann");
    MyPelnebexChat twin = open(taken, "username", "ann");
    press(twin.enterButton);
    waitFor(() -> twin.status.getText().startsWith("That name is taken"));
    assertNull(twin.roomWindow);
  }

  @Test
  public void monitorKickRemovesTheMemberTo403Page() throws Exception {
    Server server = server();
    MyPelnebexChat bob = entered(server, "bob");
    MyPelnebexChat ann = entered(server, "ann", "monitor", "true");
    Endpoint last = null;
    // Ann connected last, so the endpoint with the highest id is taken to be hers, and it is given
    // the monitor flag on the server side.
    for (Endpoint client : Endpoint.getAll())
      if (last == null || client.getId() > last.getId()) last = client;
    last.setFlag("monitor");
    RoomWindow room = (RoomWindow) ann.roomWindow;
    select(room, "bob");
    press((Component) field(room, "kickButton"));
    // The notice closes the room, then shows its own text.
    waitFor(() -> bob.roomWindow == null && "You have been removed.".equals(bob.status.getText()));
    assertEquals("[http://127.0.0.1/removed.html]", pages.toString());
  }
}
