/*
 * Reads the chat applet's settings once, in the constructor, into public fields that other code
 * reads directly, with a built-in default for each missing parameter. Texts are kept as given and
 * numbers are parsed. Flags hold only when the parameter is exactly "true". Page, sound and icon
 * parameters are resolved against the applet's page. Sounds and icons are loaded into slots 0 to
 * 3, and error texts are looked up by code when asked for.
 */
package COM.pelnebex;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AudioClip;
import java.awt.Font;
import java.awt.Image;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * The applet's settings, read from its parameters.<BR>
 */
public class ChatSettings
{
  public Applet applet;
  public AppletContext appletContext;
  public URL documentBase;
  public String host;
  public int port;
  public boolean fullEdition;
  public boolean memberAccess;
  public boolean alwaysShowLogin;
  public boolean monitor;
  public boolean newWindow;
  /**
   * Starts false; ChatApplet.update sets it to true when the server sends code 403.
   */
  public boolean removed = false;
  public String userName;
  public String password;
  public String profile;
  public boolean nameEditable;
  public boolean profileEditable;
  public int nameLength;
  public int profileLength;
  public int chatTextLength;
  public int maxPrivateChats;
  public int signatureError;
  public Font font;
  public String siteName;
  public String siteAddress;
  public URL exitPage;
  public URL removedPage;
  public String enterButtonText;
  public String nameLabelText;
  public String memberNameLabelText;
  public String passwordLabelText;
  public String profileLabelText;
  public String nameHint;
  public String profileHint;
  public String nameRequiredText;
  public String alreadyEnteredText;
  public String connectingText;
  public String signingText;
  public String enteringText;
  public String roomFullText;
  public String nameTakenText;
  public String roomMissingText;
  public String enterDeniedText;
  public String exitText;
  public String connectionLostText;
  public String removedText;
  public String errorText;
  public String sayButtonText;
  public String ignoreButtonText;
  public String privateChatButtonText;
  public String allowPrivateChatsText;
  public String removeButtonText;
  public String kickButtonText;
  public String banButtonText;
  public String privateChatEndedText;
  public long accessDelay;
  public long authenticateDelay;
  public long roomListDelay;
  public long userListDelay;
  public long enterPrivateDelay;
  public long enterRoomDelay;
  public long exitPrivateDelay;
  public long chatDelay;
  public long exitRoomDelay;
  public long kickDelay;
  public Sounds sounds;
  /**
   * Four slots, filled in the constructor from parameters icon0 to icon3; a slot stays null when
   * its parameter is missing or not a valid address.
   */
  private Image[] icons = new Image[4];

  /**
   * Plays the sounds named by the parameters sound1, sound2 and sound3.<BR>
   */
  public static class Sounds
  {
    /**
     * Slots 0 to 3, filled by the ChatSettings constructor from parameters sound0 to sound3; a
     * slot stays null when no clip was given.
     */
    private AudioClip[] clips = new AudioClip[4];

    public void play(int n)
    {
      // Out-of-range numbers and empty slots are ignored, so play(5), or play on a slot with no
      // clip, does nothing.
      if ((n >= 0)&&(n < clips.length)&&(clips[n] != null))
        clips[n].play();
    }
  }

  /**
   * Read the settings.
   * @param applet the applet.
   */
  public ChatSettings(Applet applet)
  {
    this.applet = applet;
    appletContext = applet.getAppletContext();
    documentBase = applet.getDocumentBase();
    // Without a host parameter, the server is taken to be the host the page came from.
    host = get("host",documentBase.getHost());
    // Numbers are parsed with no fallback: a value such as "80a" throws NumberFormatException out
    // of the constructor.
    port = Integer.parseInt(get("port","8000"));
    // Only the exact text "true" sets a flag; "TRUE" or "yes" leaves it false.
    fullEdition = get("full","false").equals("true");
    memberAccess = get("member","false").equals("true");
    alwaysShowLogin = get("login","false").equals("true");
    monitor = get("monitor","false").equals("true");
    newWindow = get("newwindow","false").equals("true");
    userName = get("username","");
    password = get("password","");
    profile = get("profile","");
    // These default to true, so any value other than the exact "true", such as "yes", turns
    // editing off.
    nameEditable = get("name.editable","true").equals("true");
    profileEditable = get("profile.editable","true").equals("true");
    nameLength = Integer.parseInt(get("length.username","20"));
    profileLength = Integer.parseInt(get("length.profile","400"));
    chatTextLength = Integer.parseInt(get("length.chattext","400"));
    maxPrivateChats = Integer.parseInt(get("private.max","-1"));
    signatureError = Integer.parseInt(get("signature.error","401"));
    font = new Font(get("font","Dialog"),Font.PLAIN,Integer.parseInt(get("font.size","12")));
    siteName = get("site.name","Chat");
    siteAddress = get("site.address",documentBase.getHost());
    exitPage = getURL("page.exit");
    removedPage = getURL("page.removed");
    enterButtonText = get("text.enter","Enter");
    nameLabelText = get("text.name","Name:");
    memberNameLabelText = get("text.member","Member name:");
    passwordLabelText = get("text.password","Password:");
    profileLabelText = get("text.profile","Profile:");
    nameHint = get("text.name.hint","Type your name.");
    profileHint = get("text.profile.hint","Say something about yourself.");
    nameRequiredText = get("text.name.required","Type a name to enter %0.");
    alreadyEnteredText = get("text.entered","You are in %0 already.");
    connectingText = get("text.connecting","Connecting...");
    signingText = get("text.signing","Signing...");
    enteringText = get("text.entering","Entering %0...");
    roomFullText = get("text.room.full","%0 is full.");
    nameTakenText = get("text.name.taken","That name is taken in %0 (%1).");
    roomMissingText = get("text.room.missing","There is no room %0.");
    enterDeniedText = get("text.denied","You may not enter.");
    exitText = get("text.exit","You have left.");
    connectionLostText = get("text.lost","The connection is lost.");
    removedText = get("text.removed","You have been removed.");
    errorText = get("text.error","Error %0.");
    sayButtonText = get("text.say","Say");
    ignoreButtonText = get("text.ignore","Ignore");
    privateChatButtonText = get("text.private","Private chat");
    allowPrivateChatsText = get("text.private.allow","Allow private chats");
    removeButtonText = get("text.remove","Remove");
    kickButtonText = get("text.kick","Kick");
    banButtonText = get("text.ban","Ban");
    privateChatEndedText = get("text.private.ended","%0 has left the chat.");
    // Each delay is 0 unless its parameter is given; as with the other numbers, a value that is
    // not a long throws from the constructor.
    accessDelay = Long.parseLong(get("delay.access","0"));
    authenticateDelay = Long.parseLong(get("delay.authenticate","0"));
    roomListDelay = Long.parseLong(get("delay.room.list","0"));
    userListDelay = Long.parseLong(get("delay.user.list","0"));
    enterPrivateDelay = Long.parseLong(get("delay.enter.private","0"));
    enterRoomDelay = Long.parseLong(get("delay.enter.room","0"));
    exitPrivateDelay = Long.parseLong(get("delay.exit.private","0"));
    chatDelay = Long.parseLong(get("delay.chat","0"));
    exitRoomDelay = Long.parseLong(get("delay.exit.room","0"));
    kickDelay = Long.parseLong(get("delay.kick","0"));
    sounds = new Sounds();
    // Sounds and icons share the loop index, so slot 2, for example, takes parameters sound2 and
    // icon2.
    for (int n = 0; n < 4; n++)
    {
      URL sound = getURL("sound" + n);
      if (sound != null)
        sounds.clips[n] = applet.getAudioClip(sound);
      URL icon = getURL("icon" + n);
      if (icon != null)
        icons[n] = applet.getImage(icon);
    }
  }

  /**
   * Get an icon.
   * @param n icon number.
   * @return the image, or null when none is given.
   */
  public Image getIcon(int n)
  {
    // No range check: n must be 0 to 3, or the array access throws ArrayIndexOutOfBoundsException.
    return icons[n];
  }

  /**
   * Get the text of an error code.
   * @param code error code.
   * @return the text: parameter error.CODE, else the error text.
   */
  public String getErrorText(int code)
  {
    // For code 500, this looks up parameter error.500, falls back to errorText when that is
    // absent, and passes "500" to MessageFormatter as the argument for the template.
    return MessageFormatter.format(get("error." + code,errorText),"" + code);
  }

  private String get(String name, String defaultValue)
  {
    String value = applet.getParameter(name);
    // A missing parameter gives the default, but an empty one is kept as the empty text.
    return value == null ? defaultValue : value;
  }

  private URL getURL(String name)
  {
    String value = applet.getParameter(name);
    if (value == null)
      return null;
    try
    {
      // Relative values resolve against the document base, so a bare file name names a file beside
      // the applet's page; an invalid value gives null, just as a missing one does.
      return new URL(documentBase,value);
    }
    catch (MalformedURLException e)
    {
      return null;
    }
  }
}
