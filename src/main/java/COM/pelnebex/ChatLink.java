package COM.pelnebex;

import java.io.IOException;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

/**
* ChatLink observes two Endpoint's, and passes messages between them.
* @see Endpoint
*/
final class ChatLink
extends ChatBase
implements Observer
{
    /**
     * A class-wide lock guards idCounter, so links created at the same time get distinct IDs,
     * starting at 1.
     */
    private static Object lock = new Object();
    private static int idCounter = 0;

    private ServerConfig config;
    private String label;
    private Endpoint from;
    private String fromName;
    private Endpoint to;
    private String toName;
    /**
     * 2 while active and 0 once finished. getCount() exposes it, and ObserverRegistry removes
     * entries whose count is 0.
     */
    private int state = 2;
    private boolean active = true;
    private long startTime = System.currentTimeMillis();
    private int sessionId = nextId();

    /**
    * Get the next session ID.
    * @return The next session ID, starting at one.
    */
    private static int nextId()
    {
        synchronized(lock)
        {
            return ++idCounter;
        } //synchronized
    } //nextId()

    /**
    * Constructor.
    * @param config The server configuration.
    * @param label The chat domain.
    * @param from The source client.
    * @param fromName The source name.
    * @param to The destination client.
    * @param toName The destination name.
    */
    ChatLink(ServerConfig config, String label, Endpoint from, String fromName,
        Endpoint to, String toName)
    {
        this.config = config;
        this.label = label;
        this.from = from;
        this.fromName = fromName;
        this.to = to;
        this.toName = toName;
    } //CONSTRUCTOR

    /**
    * Get the session ID.
    * @return The session ID.
    */
    public final Object getName()
    {
        // A new Integer each call. ObserverRegistry removes entries by this value, so the link
        // must be registered under an equal key.
        return new Integer(sessionId);
    } //getName()

    /**
    * Get the session state. This returns 2 while the session is active and
    * 0 once it is finished.
    * @return The session state.
    */
    public final int getCount()
    {
        return state;
    } //getCount()

    /**
    * Get the session ID as an integer.
    * @return The session ID.
    */
    final int getSessionId()
    {
        return sessionId;
    } //getSessionId()

    /**
    * Forward messages only if they carry this session's ID and are not
    * expired. If either of the clients nulls the observable, which occurs
    * upon disconnection, finish the session.
    * @param obs The client observable.
    * @param arg The incoming message or null.
    */
    public final void update(Observable obs, Object arg)
    {
        if(arg instanceof Countable && arg instanceof Message)
        {
            //Only handle unexpired messages for this session.
            Message msg;
            // A client may observe several links. Only unexpired messages whose count equals this
            // session ID are handled here.
            if(!(msg = (Message) arg).isExpired() && ((Countable)arg).getCount() == sessionId)
            {
                Endpoint client = (Endpoint)obs;
                if(msg instanceof StatusMessage)
                {
                    //Verify limits, update client name and state.
                    StatusMessage statusMessage = (StatusMessage)msg;
                    statusMessage.prepareForward();
                    String name = statusMessage.getSubject();
                    String text = statusMessage.getBody();
                    // An oversized name or text is answered with 413 to the sender only, and
                    // nothing is forwarded.
                    if(name.length() > config.usernameLength || text.length() > config.chatTextLength)
                        client.sendError(413);
                    else
                    {
                        // The subject is replaced with the sender's name in this link, so a client
                        // cannot claim a different name.
                        name = getPeerName(client);
                        statusMessage.setCountAndSubject(sessionId, name);
                        send(getOtherEnd(client), statusMessage);
                        // The event carries the session ID, both peer names and the text. This is
                        // the feed EventLogWriter records.
                        notifyChanged(new TopicChangedEvent(sessionId, name,
                            getPeerName(getOtherEnd(client)), text));
                    } //else
                } //if
                else if(msg instanceof UserJoinMessage)
                {
                    UserJoinMessage joinMessage = (UserJoinMessage)msg;
                    joinMessage.prepareForward();
                    // The leaving client is dropped before finish(), so it gets no further updates
                    // from this link.
                    client.deleteObserver(this);

                    //If the two ends are different clients, forward the message
                    //to the other end. Then finish.
                    if(from != to)
                    {
                        joinMessage.setUserName(getPeerName(client));
                        send(getOtherEnd(client), joinMessage);
                    } //if
                    finish();
                } //else if
            } //if
        } //if
        else if(arg == null)
        {
            //A client has disconnected, so stop observing it.
            Endpoint client = (Endpoint) obs;
            client.deleteObserver(this);

            //If the two ends are different clients, tell the other end.
            if(from != to)
            {
                UserJoinMessage joinMessage = new UserJoinMessage(sessionId, getPeerName(client));
                // The other end receives a join message for this session carrying the disconnected
                // peer's name.
                joinMessage.requestJoin();
                send(getOtherEnd(client), joinMessage);
            } //if

            finish();
        } //else if
    } //update()

    /**
    * Write a session summary to the private log.
    */
    private synchronized void finish()
    {
        // The active flag makes finish() run once even when both ends disconnect or leave.
        if(active)
        {
            active = false;
            try
            {
                // An entry is written only when a private log is set and privateFormat has a
                // non-empty pattern.
                if(LoggerStream.privateLog != null) if(config.privateFormat.toPattern().length() > 0)
                {
                    long finishTime = System.currentTimeMillis();
                    // Rounded to the nearest second: 1499 ms gives 1, 1500 ms gives 2.
                    int duration = Math.round((finishTime - startTime) / 1000.0f);
                    // Format indices: {0} finish date, {1} seconds, {2} label, {3} source name,
                    // {4} source address, {5} destination name, {6} destination address.
                    Object[] args = new Object[7];
                    args[0] = config.formatDate(new Date(finishTime));
                    args[1] = new Integer(duration);
                    args[2] = label;
                    args[3] = fromName;
                    args[4] = from.getLabel();
                    args[5] = toName;
                    args[6] = to.getLabel();
                    LoggerStream.privateLog.log(config.privateFormat.format(args));
                } //if
            } //try
            catch(IllegalArgumentException e)
            {
                // A formatting error is only logged, and the session still finishes below.
                LoggerStream.logError("Error formatting private log entry.", e);
            } //catch IllegalArgumentException
            // A count of 0 lets the registry sweep remove this link.
            state = 0;
            deleteObservers();
        } //if
    } //finish()

    /**
    * Send a message to the client, ignoring exception.
    * @param target The client to send to.
    * @param msg The message to send.
    */
    private static void send(Endpoint target, Message msg)
    {
        try
        {
            // Send failures are ignored, so a dead peer cannot stop the session from finishing.
            target.send(msg);
        } //try
        catch(IOException e)
        {
            //Ignore target IO failure.
        } //catch IOException
    } //send()

    /**
    * Get the other client in this link from the specified one.
    * @param client A part of the link.
    */
    private Endpoint getOtherEnd(Endpoint client)
    {
        // Any client other than from is treated as from's peer. For a self link both ends are the
        // same client.
        if(client == from)
            return to;
        return from;
    } //getOtherEnd()

    /**
    * Get the name associated with the specified client in this link.
    * @param client A part of the link.
    * @return The peer name associated with the client.
    */
    private String getPeerName(Endpoint client)
    {
        if(client == from)
            return fromName;
        return toName;
    } //getPeerName()

    /**
    * Get a debugging string.
    * @return The session details as a string.
    */
    public final String toString()
    {
        return fromName + " -> " + toName + " (" + label + ")";
    } //toString()

} //CLASS ChatLink
