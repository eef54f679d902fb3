package COM.pelnebex;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

import org.apache.catalina.logger.FileLogger;

/**
* Server accepts the chat clients, takes each through access and into its
* rooms, and answers room lists and pings. The rooms handle the rest.
*/
final class Server
implements Observer
{
    private static PublicKey publicKey;

    ServerConfig config;
    ChatRegistry chats;
    ObserverRegistry links;
    StatusReporter reporter;
    ServerSocket serverSocket;
    ServerSocket adminSocket;
    StatusSnapshot previous;
    StatusSnapshot snapshot;
    EmbeddedServer web;
    private MessageFactory factory = new ProtocolMessageFactory();
    private SecureRandom random = new SecureRandom();

    /**
    * Start the server with the properties file named by args[0], and run
    * until it is stopped.
    * @param args The arguments.
    */
    static void start(String[] args)
    {
        Server server;
        try
        {
            server = new Server(new ServerConfig(args.length > 0 ? new File(args[0]) : null));
        } //try
        catch(Exception e)
        {
            LoggerStream.logError("Unable to start the server.", e);
            System.exit(1);
            return;
        } //catch Exception
        // From here on, standard error goes to the error log.
        System.setErr(new PrintStream(new LoggerStream((FileLogger) LoggerStream.errorLog), true));
        server.run();
        // run() returns once an admin has stopped the server.
        System.exit(0);
    } //start()

    /**
    * Constructor: opens the chat port and creates the permanent rooms.
    * @param config The server configuration.
    */
    Server(ServerConfig config)
    throws IOException
    {
        this.config = config;
        LoggerStream.verbose = config.serverVerbose;
        LoggerStream.open(config);
        AccessControl.openLog(config.logDirectory, config.bannedLogPrefix, config.bannedLogSuffix);
        if(config.transcribeRoomPrivate)
            Transcriber.open(config);
        chats = new ChatRegistry("Rooms", 0, config.roomSweepInterval * 1000);
        links = new ObserverRegistry("Links", Thread.NORM_PRIORITY, config.roomSweepInterval * 1000);
        for(int i = 0; i < config.rooms.length; i++)
            createRoom(config.rooms[i], true);
        serverSocket = new ServerSocket(config.license.port, config.serverBacklog, config.license.address);
        adminSocket = new ServerSocket(config.adminPort, config.serverBacklog, config.license.address);
        reporter = new StatusReporter(config.statusInterval, chats, chats, links);
        reporter.addObserver(this);
        reporter.start(null, Thread.MIN_PRIORITY);
        web = new EmbeddedServer(config);
        web.start();
        LoggerStream.logMessage(MessageFormatter.format("Accepting chat clients on port %0.", "" + serverSocket.getLocalPort()));
    } //CONSTRUCTOR

    /**
    * Accept admin tools in a thread of their own, and chat clients until the
    * port closes.
    */
    final void run()
    {
        Thread admin = new Thread("Admin")
        {
            public void run()
            {
                accept(adminSocket);
            } //run()
        };
        admin.setDaemon(true);
        admin.start();
        accept(serverSocket);
    } //run()

    /**
    * Accept clients on a port until it closes. The admin port takes only
    * admin.client.host, and flags its clients "admin".
    */
    private void accept(ServerSocket port)
    {
        while(!port.isClosed())
        {
            try
            {
                Socket socket = port.accept();
                if(port == adminSocket && !socket.getInetAddress().equals(config.adminAddress))
                {
                    socket.close();
                    continue;
                } //if
                Endpoint endpoint = new Endpoint(socket, factory);
                if(port == adminSocket)
                    endpoint.setFlag("admin");
                endpoint.addObserver(this);
                endpoint.start(port == adminSocket ? "Admin" : "Client");
            } //try
            catch(IOException e)
            {
                if(!port.isClosed())
                    LoggerStream.logError("Unable to accept a client.", e);
            } //catch IOException
        } //while
    } //accept()

    /**
    * Create a room and register it. A permanent room counts one pending
    * member for good, so the sweep never takes it.
    * @param name The room name.
    * @param permanent true for a permanent room.
    * @return The room.
    */
    final synchronized PublicChat createRoom(String name, boolean permanent)
    {
        PublicChat room = new PublicChat(config, links, name, "");
        if(permanent)
            room.incrementPending();
        try
        {
            // The name may be a page address, so it is encoded for the file and the callback.
            if(config.eventCallbackPrefix.length() > 0)
                chats.addPendingUrl(name, new URL(config.eventCallbackPrefix + URLEncoder.encode(name)));
            if(permanent ? config.transcribeRoomPermanent : config.transcribeRoomDynamic)
                room.addObserver(new EventLogWriter(new File(config.chatPublicDir, URLEncoder.encode(name) + config.chatPublicSuffix), config.chatPublicFormat));
        } //try
        catch(IOException e)
        {
            LoggerStream.logError(MessageFormatter.format("Unable to log the room %0.", name), e);
        } //catch IOException
        chats.addChat(name, room);
        return room;
    } //createRoom()

    /**
    * Handle what a client sends outside its rooms.
    * @param subject The client.
    * @param event The message, or null when the client is gone.
    */
    public final void update(Observable subject, Object event)
    {
        if(subject == reporter)
        {
            // The newest status and the one before it, for the admin tools.
            previous = snapshot;
            snapshot = (StatusSnapshot) event;
            return;
        } //if
        Endpoint client = (Endpoint) subject;
        if(event instanceof AuthMessage && client.hasFlag("admin"))
            handleAdminAccess(client, (AuthMessage) event);
        else if(event instanceof AuthMessage)
            handleAccess(client, (AuthMessage) event);
        else if(event instanceof DataMessage)
            handleAuthenticate(client, (DataMessage) event);
        else if(event instanceof TimingSettings)
        {
            TimingSettings ping = (TimingSettings) event;
            ping.markHandled();
            ping.resetMode();
            PublicChat.sendSafely(client, ping);
        } //else if
        else if(!client.hasFlag("access"))
        {
            // Nothing else is served before access.
        } //else if
        else if(event instanceof StatusSnapshot && client.hasFlag("admin"))
        {
            // The one before the newest goes first, so the tool has the rates of the last interval.
            ((StatusSnapshot) event).markHandled();
            PublicChat.sendSafely(client, previous != null ? previous : snapshot);
            PublicChat.sendSafely(client, snapshot);
        } //else if
        else if(event instanceof TextMessage && client.hasFlag("admin") && ((TextMessage) event).getText().equals("shutdown"))
            handleShutdown(client, (TextMessage) event);
        else if(event instanceof RoomInfoMessage)
            handleEnter(client, (RoomInfoMessage) event);
        else if(event instanceof RoomListDelay)
        {
            RoomListDelay list = (RoomListDelay) event;
            list.markHandled();
            list.setNames(chats.searchNames(list.getMatch()));
            PublicChat.sendSafely(client, list);
        } //else if
    } //update()

    /**
    * Answer a client's access: result 1 and, with authentication on, a
    * challenge to sign.
    */
    private void handleAccess(Endpoint client, AuthMessage access)
    {
        access.markHandled();
        int refused = checkAccess(client, access);
        if(refused != 0)
        {
            client.sendError(refused);
            client.close();
            return;
        } //if
        if(config.clientAuthentication)
        {
            byte[] challenge = new byte[20];
            random.nextBytes(challenge);
            client.setAttribute("challenge", challenge);
            access.setBytePayload(1, challenge);
        } //if
        else
        {
            client.setFlag("access");
            access.setIntPayload(1);
        } //else
        logAccess(client, access);
        PublicChat.sendSafely(client, access);
    } //handleAccess()

    /**
    * Check a client against the access rules, and sign in a member.
    * @return 0 to let it pass, else the code to refuse it with: 403 host
    * denied or banned, 503 server full, 409 address or monitor name in use,
    * 401 not a member.
    */
    private int checkAccess(Endpoint client, AuthMessage access)
    {
        String address = client.getLabel();
        if(!AccessControl.allowsHost(address))
            return 403;
        if(config.serverLimit > 0 && Endpoint.getActiveClients() > config.serverLimit)
            return 503;
        if(!config.duplicateAddresses && Endpoint.findAll(address).length > 1)
            return 409;
        String name = access.getAccountName();
        if(name.length() > 0 && config.memberAccessFormat.toPattern().length() > 0
           && AccessControl.signIn(config.memberAccessFormat, name, access.getPassword()))
        {
            String key = config.memberMonitorMatchCase ? name : name.toLowerCase();
            if(config.memberMonitors.containsKey(key))
            {
                Endpoint[] all = Endpoint.getAll();
                for(int i = 0; i < all.length && !config.memberMonitorMultiUse; i++)
                {
                    String other = (String) all[i].getAttribute("member");
                    if(all[i] != client && all[i].hasFlag("monitor")
                       && key.equals(config.memberMonitorMatchCase ? other : other.toLowerCase()))
                        return 409;
                } //for
                client.setFlag("monitor");
            } //if
            client.setAttribute("member", name);
        } //if
        else if(config.memberOnly)
            return 401;
        return 0;
    } //checkAccess()

    /**
    * Write the client's line to the access log: format.access with {0} address,
    * {1} date, {2} server name, {3} client version, {4} result, {5} bytes,
    * {6} agent, {7} host name, {8} extra, {9} account name.
    */
    private void logAccess(Endpoint client, AuthMessage access)
    {
        // format.access.agent: {0} client name, {1} version, {2} info, {3} OS, {4} host name,
        // {5} client address, {6} language.
        Object[] agent = {access.getClientName(), access.getClientVersion(), access.getClientInfo(),
            access.getClientOs(), access.getHostName(), access.getClientAddress(), access.getClientLanguage()};
        // format.access.extra: {0} client id, {1} account name, {2} host name, {3} client address,
        // {4} language, {5} server name, {6} server info.
        Object[] extra = {new Integer(client.getId()), access.getAccountName(), access.getHostName(),
            access.getClientAddress(), access.getClientLanguage(), access.getServerName(), access.getServerInfo()};
        Object[] args = {client.getLabel(), config.formatDate(new Date()), access.getServerName(),
            access.getClientVersion(), new Integer(1), new Integer(0), config.accessAgentFormat.format(agent),
            access.getHostName(), config.accessExtraFormat.format(extra), access.getAccountName()};
        LoggerStream.accessLog.log(config.accessLogFormat.format(args));
    } //logAccess()

    /**
    * Let an admin in with admin.password (result 1), else 401 and the
    * connection closes.
    */
    private void handleAdminAccess(Endpoint client, AuthMessage access)
    {
        access.markHandled();
        if(access.getPassword().equals(config.adminPassword))
        {
            client.setFlag("access");
            access.setIntPayload(1);
            PublicChat.sendSafely(client, access);
        } //if
        else
        {
            client.sendError(401);
            client.close();
        } //else
    } //handleAdminAccess()

    /**
    * Answer an admin's shutdown, then stop the server.
    */
    private void handleShutdown(Endpoint client, TextMessage shutdown)
    {
        shutdown.markHandled();
        shutdown.clearFlag(true);
        PublicChat.sendSafely(client, shutdown);
        LoggerStream.logMessage("Shutting down.");
        shutdown();
    } //handleShutdown()

    /**
    * Stop: disconnect every client, stop the status reporter and the web
    * server, and close the ports; run() then returns.
    */
    final void shutdown()
    {
        Endpoint[] clients = Endpoint.getAll();
        for(int i = 0; i < clients.length; i++)
            clients[i].close();
        reporter.stop();
        web.stop();
        try
        {
            adminSocket.close();
            serverSocket.close();
        } //try
        catch(IOException e)
        {
        } //catch IOException
    } //shutdown()

    /**
    * Check the signed challenge: result 1 lets the client in, else 401 and
    * the connection closes.
    */
    private void handleAuthenticate(Endpoint client, DataMessage authenticate)
    {
        authenticate.markHandled();
        byte[] challenge = (byte[]) client.getAttribute("challenge");
        if(challenge != null && verify(challenge, authenticate.getData()))
        {
            client.setFlag("access");
            authenticate.setStringPayload(1, new String[0]);
            PublicChat.sendSafely(client, authenticate);
        } //if
        else
        {
            client.sendError(401);
            client.close();
        } //else
    } //handleAuthenticate()

    /**
    * Does the signature fit the challenge, under the key that the client's
    * signer (Q) makes?
    */
    static synchronized boolean verify(byte[] challenge, byte[] signature)
    {
        try
        {
            if(publicKey == null)
            {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("DSA");
                generator.initialize(512, new DeterministicSecureRandom());
                publicKey = generator.generateKeyPair().getPublic();
            } //if
            Signature verifier = Signature.getInstance("DSA");
            verifier.initVerify(publicKey);
            verifier.update(challenge);
            return verifier.verify(signature);
        } //try
        catch(Exception e)
        {
            return false;
        } //catch Exception
    } //verify()

    /**
    * Find or make the room a client asks to enter, and let it take the client.
    */
    private void handleEnter(Endpoint client, RoomInfoMessage enter)
    {
        String name = enter.getRoomName();
        if(name.length() > config.roomNameLength)
        {
            enter.markHandled();
            client.sendError(413);
            return;
        } //if
        if(!AccessControl.allowsReferrer(name))
        {
            // Result 5: the applet shows its denied text.
            enter.markHandled();
            enter.setLimit(5);
            PublicChat.sendSafely(client, enter);
            return;
        } //if
        PublicChat room;
        synchronized(this)
        {
            room = (PublicChat) chats.get(name);
            if(room == null && !config.roomNoDynamic)
                room = createRoom(name, false);
            if(room != null)
                room.incrementPending();
        } //synchronized
        if(room == null)
        {
            enter.markHandled();
            enter.setLimit(4);
            PublicChat.sendSafely(client, enter);
            return;
        } //if
        try
        {
            room.handleSubscribe(client, enter);
        } //try
        finally
        {
            room.decrementPending();
        } //finally
    } //handleEnter()

} //CLASS Server
