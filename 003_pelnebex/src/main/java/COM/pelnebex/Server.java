package COM.pelnebex;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.Observable;
import java.util.Observer;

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
    StatusHistory history;
    ServerSocket serverSocket;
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
        server.run();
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
        chats = new ChatRegistry("Rooms", 0, config.roomSweepInterval * 1000);
        links = new ObserverRegistry("Links", Thread.NORM_PRIORITY, config.roomSweepInterval * 1000);
        for(int i = 0; i < config.rooms.length; i++)
            createRoom(config.rooms[i], true);
        serverSocket = new ServerSocket(config.license.port, config.serverBacklog, config.license.address);
        reporter = new StatusReporter(config.statusInterval, chats, chats, links);
        history = new StatusHistory(config.statusHistory);
        reporter.addObserver(history);
        reporter.start(null, Thread.MIN_PRIORITY);
        LoggerStream.logMessage(MessageFormatter.format("Accepting chat clients on port %0.", "" + serverSocket.getLocalPort()));
    } //CONSTRUCTOR

    /**
    * Accept chat clients until the port closes.
    */
    final void run()
    {
        while(!serverSocket.isClosed())
        {
            try
            {
                Socket socket = serverSocket.accept();
                Endpoint endpoint = new Endpoint(socket, factory);
                endpoint.addObserver(this);
                endpoint.start("Client");
            } //try
            catch(IOException e)
            {
                if(!serverSocket.isClosed())
                    LoggerStream.logError("Unable to accept a client.", e);
            } //catch IOException
        } //while
    } //run()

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
        Endpoint client = (Endpoint) subject;
        if(event instanceof AuthMessage)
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
        PublicChat.sendSafely(client, access);
    } //handleAccess()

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
