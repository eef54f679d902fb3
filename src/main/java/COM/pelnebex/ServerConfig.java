/*
 * Loads the server's settings from a properties file layered over the system properties, parses
 * each key into a typed field with a default, and resolves configured paths against an install
 * root or the properties file's directory. The constructor does all the work in a fixed order:
 * load the properties, read the raw values, compile the date and message formats, resolve the
 * files, then read the room and monitor lists through an unescaping reader. It then builds the
 * license address and clears features when that address is unregistered. Finally it pushes delays,
 * DNS lists, ban settings and host and referrer lists into static setters on other classes, so
 * building an instance changes process-wide state. Package-private fields are read directly by the
 * rest of the server, and formatDate guards the one date format.
 */
package COM.pelnebex;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;
import java.util.TimeZone;
import java.util.Vector;

public final class ServerConfig {

  /**
   * Builds a Properties whose defaults are the current system properties, so getProperty falls
   * back to them for keys the file lacks. With a null file it returns just that layered view.
   * Otherwise it loads the file and installs the result as the system properties. If opening or
   * loading fails, it prints the error and rethrows before setProperties is reached, so the system
   * properties are left as they were.
   */
  private static Properties loadProperties(File file) throws IOException {
    Properties props;
    props = new Properties(System.getProperties());
    if (file != null) {
      FileInputStream stream;
      try {
        stream = new FileInputStream(file);
        try {
          props.load(stream);
        } finally {
          // Closing in finally releases the file even when load throws.
          stream.close();
        }
        // Installing the merged set makes the file's keys visible through System.getProperty
        // elsewhere in the process, including keys read later by other classes.
        System.setProperties(props);
      } catch (IOException e) {
        System.err.println(MessageFormatter.format("Unable to load property file: %0", e.toString()));
        throw e;
      }
    }
    return props;
  }

  /**
   * Prints a one-line complaint to standard error. The Vector holds the key, the rejected value
   * and the exception text in that order, matching placeholder numbers 0, 1 and 2 in the pattern.
   */
  private static void reportInvalidValue(String key, String value, Throwable e) {
    Vector args;
    args = new Vector(3);
    args.addElement(key);
    args.addElement(value);
    args.addElement(e.toString());
    System.err.println(MessageFormatter.format("Invalid value %1 for %0 (%2)."
                                               , args));
  }

  /**
   * Read the file and convert it to a <code>String[]</code>.
   * This strips the line endings, discards blank lines, strips leading
   * and trailing whitespace, and ignores lines beginning with '#' as comments.
   * The caller is responsible for closing the reader at the end.
   **/
  private static String[] readLines(BufferedReader reader) throws IOException {
    String line;
    Vector lines;
    lines = new Vector();
    line = reader.readLine();
    while (line != null) {
      // The blank and '#' tests run after trimming, so an indented comment such as '  # note' is
      // dropped too, while ' lobby ' is kept as 'lobby'. An empty reader yields an empty array.
      line = line.trim();
      if (line.length() > 0 && !line.startsWith("#")) {
        lines.addElement(line);
      }
      line = reader.readLine();
    }
    return (String[]) lines.toArray(new String[0]);
  }

  /**
   * Returns null for an empty path, which the constructor treats as the feature being switched
   * off. An absolute path is used as given. A relative path resolves against the install root when
   * install.root is set, and otherwise against the properties file's directory. For example, root
   * '/srv/chat' and path 'conf/rooms.txt' give '/srv/chat/conf/rooms.txt'. With no root and no
   * properties file the parent is null, and the path stays relative to the working directory.
   */
  private static File resolveFile(String root, String parent, String path) {
    File file;
    file = null;
    if (path.length() > 0) {
      file = new File(path);
      if (!file.isAbsolute()) {
        if (root != null) {
          file = new File(root, path);
        }
        else {
          file = new File(parent, path);
        }
      }
    }
    return file;
  }

  /**
   * The merged file and system properties that every getProperty below reads.
   */
  private Properties properties;
  /**
   * Value of install.root, or null when neither the file nor the system properties set it.
   */
  private String installRoot;
  /**
   * Directory of the properties file; null when no file was given or the file has no parent
   * directory.
   */
  private String configParent;

  /**
   * Built from server.host and server.port. Its registered flag decides whether member formats,
   * entrance stage, event callbacks and transcripts stay enabled.
   */
  ServerAddress license;
  String[] rooms;
  /**
   * Keys are monitor names, lowercased unless member.monitor.matchcase is true. Values are
   * placeholder objects, so only the presence of a key matters.
   */
  Hashtable memberMonitors; // Fast lookup of usernames.

  // System properties
  String javaVendor;
  /**
   * These fields come from the layered properties, so a key in the properties file overrides the
   * JVM's own value; a missing key becomes an empty string.
   */
  String javaVendorUrl;
  String javaVersion;
  String javaClassVersion;
  String javaCompiler;
  String osName;
  String osVersion;
  String osArch;
  String userLanguage;
  String userRegion;
  String fileEncoding;
  String fileEncodingPackage;

  // Client configuration values
  InetAddress adminAddress;
  /**
   * Used only to build the license address, together with serverPort.
   */
  private String serverHost;
  private int serverPort;
  String serverPassword;
  boolean clientAuthentication;
  boolean duplicateAddresses;

  // Server configuration values
  private String adminClientHost;
  int adminPort;
  String adminPassword;
  int statusInterval;
  int statusHistory;
  int serverBacklog;
  int serverLimit;
  int serverTimeout;
  boolean serverVerbose;
  boolean serverTrace;
  private boolean noThreadGroups;
  boolean addressBroadcast;
  int scriptTimeout;
  boolean scriptTrace;
  int roomLimit;
  boolean roomNoDynamic;
  int roomSweepInterval;
  boolean usernameMatchCase;
  int chatTextLength;
  int profileLength;
  int roomNameLength;
  int usernameLength;
  int servletPort;
  int servletMinProcessors;
  int servletMaxProcessors;
  /**
   * Per-message delays parsed as longs. The constructor hands each one to a static setDelay call
   * at its end; this class does not read them again.
   */
  private long accessDelay;
  private long authenticateDelay;
  private long beepDelay;
  private long chatDelay;
  private long enterPrivateDelay;
  private long enterRoomDelay;
  private long exitPrivateDelay;
  private long exitRoomDelay;
  private long kickDelay;
  private long pingDelay;
  private long roomListDelay;
  private long userListDelay;
  /**
   * Passed as raw strings to DnsListSettings; this class does not parse them.
   */
  private String dnsListDenied;
  private String dnsListDynamic;
  /**
   * Ban durations and the netblock mask are handed to BanList's static setters unchanged.
   */
  private int staticBanDuration;
  private int dynamicBanDuration;
  private int netblockBanDuration;
  private String netblockIpv4Mask;
  /**
   * Resolved server.rooms. It is null only when the setting is empty, and then the room list is
   * empty.
   */
  private File roomsFile;
  /**
   * Raw names, resolved only when each list is loaded at the end of the constructor; an empty name
   * skips that list.
   */
  private String hostsAllowFile;
  private String hostsDenyFile;
  private String referrersAllowFile;
  private String referrersDenyFile;

  // Log files
  String logDirectory;
  String accessLogPrefix;
  String accessLogSuffix;
  String errorLogPrefix;
  String errorLogSuffix;
  String publicLogPrefix;
  String publicLogSuffix;
  String privateLogPrefix;
  String privateLogSuffix;
  String bannedLogPrefix;
  String bannedLogSuffix;
  String servletLogPrefix;
  String servletLogSuffix;
  String httpLogPrefix;
  String httpLogSuffix;
  File supportLogFile; // Null if log.support = "".
  File chatPublicDir; // Null if "".
  String chatPublicSuffix;
  File chatPrivateFile; // Null if "".
  /**
   * These start from their properties, and are forced to false when the matching transcript target
   * or format is empty or when the license is unregistered.
   */
  boolean transcribeRoomPermanent;
  boolean transcribeRoomDynamic;
  boolean transcribeRoomUnused;
  boolean transcribeRoomEvent;
  boolean transcribeRoomPrivate;

  // Log formats
  private SimpleDateFormat dateFormat;
  MessageFormat accessLogFormat;
  MessageFormat accessAgentFormat;
  MessageFormat accessExtraFormat;
  MessageFormat publicFormat;
  MessageFormat privateFormat;
  /**
   * Handed together with dateFormat to the BanList built in the constructor.
   */
  private MessageFormat bannedFormat;
  MessageFormat chatPublicFormat;
  MessageFormat chatPrivateFormat;
  MessageFormat statusFormat, statusMemoryFormat, statusResourcesFormat;

  // Access control
  String memberVersion;
  boolean memberOnly;
  /**
   * An empty pattern leaves the member check without a format; unregistered licenses also have the
   * pattern cleared.
   */
  MessageFormat memberAccessFormat;
  MessageFormat memberNameFormat;
  boolean memberMonitorMatchCase;
  boolean memberMonitorMultiUse;
  /**
   * Resolved member.monitors; null when the setting is empty, which leaves memberMonitors empty.
   */
  private File memberMonitorsFile;

  // Auditorium support
  boolean auditoriumsPermanent;

  // Entrance and event callback support
  String entranceStage;
  String eventCallbackPrefix;

  /**
   * Any malformed integer or long value throws NumberFormatException, and a bad format pattern
   * throws IllegalArgumentException. If construction fails partway, steps already taken stay in
   * effect, such as replacing the system properties or applying static settings.
   */
  ServerConfig(File propsFile) throws IOException {
    String appletCodebase;
    String serverKey;
    String serverRooms;
    String supportLogFilename;
    String chatPublicDirname;
    String chatPrivateFilename;
    String dateFormatPattern;
    String accessLogFormatPattern;
    String accessAgentFormatPattern;
    String accessExtraFormatPattern;
    String publicFormatPattern;
    String privateFormatPattern;
    String bannedFormatPattern;
    String statusFormatPattern;
    String statusMemoryFormatPattern;
    String statusResourcesFormatPattern;
    String chatPublicFormatPattern;
    String chatPrivateFormatPattern;
    String memberAccessFormatPattern;
    String memberNameFormatPattern;
    BufferedReader in;
    String memberMonitorsFilename;
    String[] monitorNames;
    String line;
    ServerAddress address;
    int maxConnections;

    // Without a file configParent stays null, so relative paths then resolve against the working
    // directory unless install.root is set.
    if (propsFile != null) {
      configParent = propsFile.getParent();
    }
    // This must come before every getProperty call, install.root included, because that key may
    // come from the file or from a system property.
    properties = loadProperties(propsFile);
    installRoot = properties.getProperty("install.root");

    // System properties
    javaVendor = properties.getProperty("java.vendor", "");
    javaVendorUrl = properties.getProperty("java.vendor.url", "");
    javaVersion = properties.getProperty("java.version", "");
    javaClassVersion = properties.getProperty("java.class.version", "");
    javaCompiler = properties.getProperty("java.compiler", "");
    osName = properties.getProperty("os.name", "");
    osVersion = properties.getProperty("os.version", "");
    osArch = properties.getProperty("os.arch", "");
    userLanguage = properties.getProperty("user.language", "");
    userRegion = properties.getProperty("user.region", "");
    fileEncoding = properties.getProperty("file.encoding", "");
    fileEncodingPackage = properties.getProperty("file.encoding.pkg", "");
    properties.getProperty("user.dir", ""); // Unused

    // Client configuration
    appletCodebase = properties.getProperty("applet.codebase", "webapps/ROOT/vcclient");
    serverHost = properties.getProperty("server.host", "");
    // Integer.parseInt rejects text such as 80a or an empty value, and the exception propagates
    // out of the constructor.
    serverPort = Integer.parseInt(properties.getProperty("server.port", "8000"));
    serverPassword = properties.getProperty("server.password", "");
    // Boolean.valueOf gives true only for 'true', ignoring case. Any other text, such as 'yes',
    // gives false, so a typo in a default-true key like client.authentication turns it off.
    clientAuthentication = Boolean.valueOf(properties.getProperty("client.authentication", "true")).booleanValue();
    duplicateAddresses = Boolean.valueOf(properties.getProperty("duplicate.addresses", "true")).booleanValue();
    // Server configuration
    adminClientHost = properties.getProperty("admin.client.host", "127.0.0.1");
    adminPort = Integer.parseInt(properties.getProperty("admin.port", "8001"));
    adminPassword = properties.getProperty("admin.password", "");
    statusInterval = Integer.parseInt(properties.getProperty("status.interval", "60"));
    statusHistory = Integer.parseInt(properties.getProperty("status.history", "60"));
    serverBacklog = Integer.parseInt(properties.getProperty("server.backlog", "50"));
    serverLimit = Integer.parseInt(properties.getProperty("server.limit", "0"));
    serverTimeout = Integer.parseInt(properties.getProperty("server.timeout", "10"));
    serverVerbose = Boolean.valueOf(properties.getProperty("server.verbose", "false")).booleanValue();
    serverTrace = Boolean.valueOf(properties.getProperty("server.trace", "false")).booleanValue();
    noThreadGroups = Boolean.valueOf(properties.getProperty("server.nothreadgroups", "false")).booleanValue();
    addressBroadcast = Boolean.valueOf(properties.getProperty("address.broadcast", "false")).booleanValue();
    scriptTimeout = Integer.parseInt(properties.getProperty("script.timeout", "10"));
    scriptTrace = Boolean.valueOf(properties.getProperty("script.trace", "false")).booleanValue();
    roomLimit = Integer.parseInt(properties.getProperty("room.limit", "25"));
    roomNoDynamic = Boolean.valueOf(properties.getProperty("room.nodynamic", "false")).booleanValue();
    roomSweepInterval = Integer.parseInt(properties.getProperty("room.sweep.interval", "15"));
    usernameMatchCase = Boolean.valueOf(properties.getProperty("username.matchcase", "true")).booleanValue();
    chatTextLength = Integer.parseInt(properties.getProperty("length.chattext", "400"));
    profileLength = Integer.parseInt(properties.getProperty("length.profile", "400"));
    roomNameLength = Integer.parseInt(properties.getProperty("length.roomname", "100"));
    usernameLength = Integer.parseInt(properties.getProperty("length.username", "20"));
    servletPort = Integer.parseInt(properties.getProperty("servlet.port", "8080"));
    servletMinProcessors = Integer.parseInt(properties.getProperty("servlet.minprocessors", "5"));
    servletMaxProcessors = Integer.parseInt(properties.getProperty("servlet.maxprocessors", "20"));

    // Blocking message delays.
    accessDelay = Long.parseLong(properties.getProperty("delay.access", "0"));
    authenticateDelay = Long.parseLong(properties.getProperty("delay.authenticate", "0"));
    beepDelay = Long.parseLong(properties.getProperty("delay.beep", "1000"));
    chatDelay = Long.parseLong(properties.getProperty("delay.chat", "1000"));
    enterPrivateDelay = Long.parseLong(properties.getProperty("delay.enter.private", "1000"));
    enterRoomDelay = Long.parseLong(properties.getProperty("delay.enter.room", "1000"));
    exitPrivateDelay = Long.parseLong(properties.getProperty("delay.exit.private", "0"));
    exitRoomDelay = Long.parseLong(properties.getProperty("delay.exit.room", "0"));
    kickDelay = Long.parseLong(properties.getProperty("delay.kick", "0"));
    pingDelay = Long.parseLong(properties.getProperty("delay.ping", "0"));
    roomListDelay = Long.parseLong(properties.getProperty("delay.room.list", "0"));
    userListDelay = Long.parseLong(properties.getProperty("delay.user.list", "0"));

    // Access control.
    dnsListDenied = properties.getProperty("dnslist.denied", "");
    dnsListDynamic = properties.getProperty("dnslist.dynamic", "dynablock.wirehub.net:127.0.0.2 blackholes.five-ten-sg.com:127.0.0.3 relays.osirusoft.com:127.0.0.3 no-more-funn.moensted.dk:127.0.0.3 dnsbl.njabl.org:127.0.0.3 spamguard.leadmon.net:127.0.0.2");
    staticBanDuration = Integer.parseInt(properties.getProperty("ban.static.duration", "1440"));
    dynamicBanDuration = Integer.parseInt(properties.getProperty("ban.dynamic.duration", "60"));
    netblockBanDuration = Integer.parseInt(properties.getProperty("ban.netblock.duration", "60"));
    netblockIpv4Mask = properties.getProperty("ban.netblock.ipv4mask", "255.0.0.0");

    // Filenames represent location relative to installRoot.  Absolute
    // pathnames are also allowed.
    serverKey = properties.getProperty("server.key", "conf/key.txt");
    serverRooms = properties.getProperty("server.rooms", "conf/rooms.txt");
    hostsAllowFile = properties.getProperty("access.hosts.allow", "conf/hosts-allow.txt");
    hostsDenyFile = properties.getProperty("access.hosts.deny", "conf/hosts-deny.txt");
    referrersAllowFile = properties.getProperty("access.referrers.allow", "conf/referrers-allow.txt");
    referrersDenyFile = properties.getProperty("access.referrers.deny", "conf/referrers-deny.txt");

    // Log files
    logDirectory = properties.getProperty("log.directory", "logs");
    accessLogPrefix = properties.getProperty("log.access.prefix", "access-");
    accessLogSuffix = properties.getProperty("log.access.suffix", ".log");
    errorLogPrefix = properties.getProperty("log.error.prefix", "error-");
    errorLogSuffix = properties.getProperty("log.error.suffix", ".log");
    publicLogPrefix = properties.getProperty("log.public.prefix", "");
    publicLogSuffix = properties.getProperty("log.public.suffix", ".log");
    privateLogPrefix = properties.getProperty("log.private.prefix", "");
    privateLogSuffix = properties.getProperty("log.private.suffix", ".log");
    bannedLogPrefix = properties.getProperty("log.banned.prefix", "banned-");
    bannedLogSuffix = properties.getProperty("log.banned.suffix", ".log");
    servletLogPrefix = properties.getProperty("log.servlet.prefix", "servlet-");
    servletLogSuffix = properties.getProperty("log.servlet.suffix", ".log");
    httpLogPrefix = properties.getProperty("log.http.prefix", "http-");
    httpLogSuffix = properties.getProperty("log.http.suffix", ".log");
    properties.getProperty("log.velocity.prefix", "velocity-"); // Unused
    properties.getProperty("log.velocity.suffix", ".log"); // Unused
    // Relative defaults land under the install root or beside the properties file. Setting one of
    // these keys to an empty value makes its File field null and disables that output.
    supportLogFilename = properties.getProperty("log.support", "logs/support.log");
    chatPublicDirname = properties.getProperty("log.chat.public.dir", "webapps/ROOT");
    chatPublicSuffix = properties.getProperty("log.chat.public.suffix", ".html");
    // Empty by default, so private transcripts stay off unless log.chat.private is set.
    chatPrivateFilename = properties.getProperty("log.chat.private", "");

    // Transcript options
    transcribeRoomPermanent = Boolean.valueOf(properties.getProperty("transcribe.room.permanent", "false")).booleanValue();
    transcribeRoomDynamic = Boolean.valueOf(properties.getProperty("transcribe.room.dynamic", "false")).booleanValue();
    // This flag is not read from any property.
    transcribeRoomUnused = false;
    transcribeRoomEvent = Boolean.valueOf(properties.getProperty("transcribe.room.event", "false")).booleanValue();
    transcribeRoomPrivate = Boolean.valueOf(properties.getProperty("transcribe.room.private", "false")).booleanValue();

    // Log formats
    dateFormatPattern = properties.getProperty("format.date", "[dd/MMM/yyyy:HH:mm:ss z]");
    // Argument indexes 0 to 9 are filled by whatever formats an access line. The number,0 style
    // prints {4} and {5} as whole numbers without grouping separators, e.g. 12345 rather than
    // 12,345.
    accessLogFormatPattern = properties.getProperty("format.access", "{0} - {9} {1} \"GET {2} HTTP/{3}\" {4,number,0} {5,number,0} \"{6}\" \"{7}\" {8}");
    accessAgentFormatPattern = properties.getProperty("format.access.agent", "{0}/{1} API/{2} ({3}/{4} {5}) {6}");
    accessExtraFormatPattern = properties.getProperty("format.access.extra", "{0,number,0} {6}");
    publicFormatPattern = properties.getProperty("format.public", "{0} {1,number,0} \"{2}\" \"{3}\" {4}");
    privateFormatPattern = properties.getProperty("format.private", "{0} {1,number,0} \"{2}\" \"{3}\" {4} \"{5}\" {6}");
    // The choice on argument 2 maps 0 to Static, 1 to Dynamic and 2 or more to Netblock; a value
    // of 1 prints 'Dynamic'.
    bannedFormatPattern = properties.getProperty("format.banned", "{1}={2,choice,0#Static|1#Dynamic|2#Netblock} address banned at {0} as {4} in {3} by {5}");
    statusFormatPattern = properties.getProperty("format.status", "{0} {1} {2} {3,number,0} {4,number,0} {5,number,0} {6,number,0} {7,number,0} {8,number,0}");
    // The 0% style multiplies by 100, so a ratio of 0.75 prints as 75%.
    statusMemoryFormatPattern = properties.getProperty("format.status.memory", "{0,number,0}KB/{1,number,0}KB {2,number,0%}");
    statusResourcesFormatPattern = properties.getProperty("format.status.resources", "{0,number,0} {1,number,0} ({2,number,0})");
    // The defaults emit HTML, matching the .html transcript suffix, and format argument 3 as a
    // date.
    chatPublicFormatPattern = properties.getProperty("format.chat.public", "{3,date,[dd/MMM/yyyy:HH:mm:ss]} <b>&lt;{0}&gt;</b> {2}<br>");
    chatPrivateFormatPattern = properties.getProperty("format.chat.private", "{3,date,[dd/MMM/yyyy:HH:mm:ss]} <b>&lt;{0} -&gt; {1}&gt;</b> {2}<br>");

    // Access control
    memberVersion = properties.getProperty("member.version", "");
    memberOnly = Boolean.valueOf(properties.getProperty("member.only", "false")).booleanValue();
    // Empty defaults leave both member formats with empty patterns.
    memberAccessFormatPattern = properties.getProperty("member.access", "");
    memberNameFormatPattern = properties.getProperty("member.name", "");
    memberMonitorMatchCase = Boolean.valueOf(properties.getProperty("member.monitor.matchcase", "false")).booleanValue();
    memberMonitorMultiUse = Boolean.valueOf(properties.getProperty("member.monitor.multiuse", "false")).booleanValue();
    // Empty means no monitor list: resolveFile returns null and the lookup table stays empty.
    memberMonitorsFilename = properties.getProperty("member.monitors", "");

    // Auditorium support
    auditoriumsPermanent = Boolean.valueOf(properties.getProperty("auditoriums.permanent", "false")).booleanValue();

    // Entrance and event callback support
    entranceStage = properties.getProperty("entrance.stage", "");
    eventCallbackPrefix = properties.getProperty("event.callback.prefix", "");

    // The formats are compiled only after every pattern has been read. An invalid pattern throws
    // IllegalArgumentException here and aborts construction.
    dateFormat = new SimpleDateFormat(dateFormatPattern);
    dateFormat.setTimeZone(TimeZone.getDefault());
    accessLogFormat = new MessageFormat(accessLogFormatPattern);
    accessAgentFormat = new MessageFormat(accessAgentFormatPattern);
    accessExtraFormat = new MessageFormat(accessExtraFormatPattern);
    publicFormat = new MessageFormat(publicFormatPattern);
    privateFormat = new MessageFormat(privateFormatPattern);
    bannedFormat = new MessageFormat(bannedFormatPattern);
    // Status formats the report with these.
    statusFormat = new MessageFormat(statusFormatPattern);
    statusMemoryFormat = new MessageFormat(statusMemoryFormatPattern);
    statusResourcesFormat = new MessageFormat(statusResourcesFormatPattern);
    chatPublicFormat = new MessageFormat(chatPublicFormatPattern);
    chatPrivateFormat = new MessageFormat(chatPrivateFormatPattern);
    memberAccessFormat = new MessageFormat(memberAccessFormatPattern);
    memberNameFormat = new MessageFormat(memberNameFormatPattern);
    resolveFile(installRoot, configParent, appletCodebase);
    resolveFile(installRoot, configParent, serverKey);
    // All paths use the same rule, so install.root, when set, takes precedence over the properties
    // file's directory for every relative name.
    roomsFile = resolveFile(installRoot, configParent, serverRooms);
    supportLogFile = resolveFile(installRoot, configParent, supportLogFilename);
    chatPublicDir = resolveFile(installRoot, configParent, chatPublicDirname);
    chatPrivateFile = resolveFile(installRoot, configParent, chatPrivateFilename);
    memberMonitorsFile = resolveFile(installRoot, configParent, memberMonitorsFilename);
    // Permanent, dynamic and event transcripts need both a target directory and a non-empty
    // format. Lacking either turns all of those flags off, so an empty log.chat.public.dir
    // disables them even when transcribe.room.permanent=true.
    if (chatPublicDir == null || chatPublicFormat.toPattern().length() == 0) {
      transcribeRoomPermanent = false;
      transcribeRoomDynamic = false;
      transcribeRoomUnused = false;
      transcribeRoomEvent = false;
    }
    // Private transcripts likewise need both a file and a non-empty format.
    if (chatPrivateFile == null || chatPrivateFormat.toPattern().length() == 0) {
      transcribeRoomPrivate = false;
    }

    // Lines are read through UnescapingReader, so entries may use Java-style escapes; a backslash
    // followed by t in the file becomes a tab.
    try {
      if (roomsFile == null) {
        rooms = new String[0];
      }
      else {
        in = new BufferedReader(new UnescapingReader(new FileReader(roomsFile)));
        try {
          rooms = readLines(in);
        } finally {
          // Closing in finally releases the file even when readLines throws.
          in.close();
        }
      }
    } catch (IOException e) {
      reportInvalidValue("server.rooms", roomsFile.toString(), e);
      throw e;
    }

    memberMonitors = new Hashtable();
    try {
      if (memberMonitorsFile == null) {
        monitorNames = new String[0];
      }
      else {
        in = new BufferedReader(new UnescapingReader(new FileReader(memberMonitorsFile)));
        try {
          monitorNames = readLines(in);
        } finally {
          in.close();
        }
      }
      // With matchcase false, 'Alice' and 'alice' both become the key 'alice' and collapse into
      // one entry. toLowerCase uses the default locale.
      for (int i = 0; i < monitorNames.length; i++) {
        // Keys are lowercased when matchcase is false.
        if (memberMonitorMatchCase) {
          line = monitorNames[i];
        }
        else {
          line = monitorNames[i].toLowerCase();
        }
        memberMonitors.put(line, new Object());
      }
    } catch (IOException e) {
      // A missing or unreadable monitor file is reported against member.monitors and rethrown,
      // aborting construction.
      reportInvalidValue("member.monitors", memberMonitorsFile.toString(), e);
      throw e;
    }

    // This stays null when admin.client.host is empty or does not resolve. A lookup failure does
    // not stop startup.
    adminAddress = null;
    if (adminClientHost.length() > 0) {
      try {
        adminAddress = InetAddress.getByName(adminClientHost);
      } catch (UnknownHostException e) {
        // Leave the admin address unset.
      }
    }

    // Anything that will not be available in an unregistered license
    // must come after this point so it has no effect on unregistered licenses.
    try {
      // Any exception while building the address is printed with a license prompt and rethrown.
      license = new ServerAddress(serverHost, serverPort);
    } catch (Exception e) {
      System.err.println("Please obtain a trial license key at www.chatvendor.example.");
      throw e;
    }

    address = license;
    maxConnections = 0;
    if (maxConnections > 0) {
      serverLimit = (serverLimit == 0 ? maxConnections : Math.min(serverLimit, maxConnections));
    }

    address = license;
    // The clearing comes after every value has been read, so it overrides the file; for example,
    // transcribe.room.private=true is ignored for an unregistered address.
    if (!address.registered) {
      memberAccessFormat.applyPattern("");
      memberNameFormat.applyPattern("");
      entranceStage = "";
      eventCallbackPrefix = "";
      transcribeRoomPermanent = false;
      transcribeRoomDynamic = false;
      transcribeRoomUnused = false;
      transcribeRoomEvent = false;
      transcribeRoomPrivate = false;
    }

    if (noThreadGroups) {
      System.out.println("Disabling the use of thread groups...");
      // Endpoint.useThreadGroups is static, so this applies to the whole process.
      Endpoint.useThreadGroups = false;
    }

    // These calls set state held statically by other classes, so they apply process-wide and are
    // not tied to this instance.
    AuthMessage.setDelay(accessDelay);
    DataMessage.setDelay(authenticateDelay);
    ValueMessage.setDelay(beepDelay);
    StatusMessage.setDelay(chatDelay);
    RoomAccessMessage.setDelay(enterPrivateDelay);
    RoomInfoMessage.setDelay(enterRoomDelay);
    UserJoinMessage.setDelay(exitPrivateDelay);
    CredentialsMessage.setDelay(exitRoomDelay);
    ClientInfoMessage.setDelay(kickDelay);
    TimingSettings.setDelay(pingDelay);
    RoomListDelay.setDelay(roomListDelay);
    UserListDelay.setDelay(userListDelay);
    DnsListSettings.set(DnsListSettings.deniedKey(), dnsListDenied);
    DnsListSettings.set(DnsListSettings.dynamicKey(), dnsListDynamic);
    BanList.setStaticDuration(staticBanDuration);
    BanList.setDynamicDuration(dynamicBanDuration);
    BanList.setNetblockDuration(netblockBanDuration);
    BanList.setNetblockMask(netblockIpv4Mask);
    // The BanList receives this instance's dateFormat and bannedFormat objects.
    AccessControl.setBanList(new BanList(dateFormat, bannedFormat));
    // An empty name skips the list; a missing file throws FileNotFoundException out of the
    // constructor. Relative names resolve like the other files.
    if (hostsAllowFile.length() > 0) {
      // resolveFile cannot return null here because the name was checked to be non-empty. A
      // missing file throws FileNotFoundException.
      AccessControl.loadHostsAllow(new FileInputStream(resolveFile(installRoot, configParent, hostsAllowFile)));
    }
    if (hostsDenyFile.length() > 0) {
      AccessControl.loadHostsDeny(new FileInputStream(resolveFile(installRoot, configParent, hostsDenyFile)));
    }
    if (referrersAllowFile.length() > 0) {
      AccessControl.loadReferrersAllow(new FileInputStream(resolveFile(installRoot, configParent, referrersAllowFile)));
    }
    if (referrersDenyFile.length() > 0) {
      AccessControl.loadReferrersDeny(new FileInputStream(resolveFile(installRoot, configParent, referrersDenyFile)));
    }
  }

  /**
   * The method locks on the dateFormat object itself. Other code that formats with the same object
   * is serialized with this method only if it also locks on it.
   */
  final String formatDate(Date date) {
    // SimpleDateFormat is not thread-safe.
    synchronized (dateFormat) {
      return dateFormat.format(date);
    }
  }

}
