package COM.pelnebex;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Vector;

/**
* Endpoint is one connected client. Its thread reads the client's messages
* and hands each to the observers; a null tells them the client is gone.
* After a message the client waits the delay of its type.
*/
class Endpoint
extends Observable
implements Runnable
{
    static boolean useThreadGroups = true;
    private static Vector open = new Vector();
    private static boolean counting = false;
    private static int closedClients = 0;
    private static long bytesIn = 0;
    private static long bytesOut = 0;
    private static int idCounter = 0;
    private static ThreadGroup group;

    private Socket socket;
    private MessageFactory factory;
    private DataInputStream in;
    private OutputStream out;
    private int id;
    private String label;
    private Hashtable attributes = new Hashtable();
    private boolean closed = false;

    /**
    * Constructor.
    * @param socket The client's socket.
    * @param factory The factory that makes the messages read.
    */
    Endpoint(Socket socket, MessageFactory factory)
    throws IOException
    {
        this.socket = socket;
        this.factory = factory;
        label = socket.getInetAddress().getHostAddress();
        in = new DataInputStream(new BufferedInputStream(new CountingStream(socket.getInputStream())));
        out = socket.getOutputStream();
        synchronized(open)
        {
            id = ++idCounter;
            open.addElement(this);
        } //synchronized
    } //CONSTRUCTOR

    /**
    * Start the reading thread.
    * @param name The thread name.
    */
    final void start(String name)
    {
        synchronized(open)
        {
            if(group == null && useThreadGroups)
                group = new ThreadGroup("Endpoints");
        } //synchronized
        Thread thread = new Thread(useThreadGroups ? group : null, this, name + "-" + id);
        thread.setDaemon(true);
        thread.start();
    } //start()

    final int getId()
    {
        return id;
    } //getId()

    /**
    * Get the client's address as text.
    * @return The address.
    */
    final String getLabel()
    {
        return label;
    } //getLabel()

    final boolean hasFlag(String name)
    {
        return "true".equals(attributes.get(name));
    } //hasFlag()

    final void setFlag(String name)
    {
        attributes.put(name, "true");
    } //setFlag()

    final Object getAttribute(String name)
    {
        return attributes.get(name);
    } //getAttribute()

    final void setAttribute(String name, Object value)
    {
        attributes.put(name, value);
    } //setAttribute()

    /**
    * Send a message to the client.
    * @param message The message.
    */
    void send(Message message)
    throws IOException
    {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        MessageFactory.write(new DataOutputStream(buffer), message);
        synchronized(this)
        {
            buffer.writeTo(out);
            out.flush();
        } //synchronized
        count(0, buffer.size());
    } //send()

    /**
    * Send the error notice, ignoring a failure to send it.
    * @param code The error code.
    */
    final void sendError(int code)
    {
        sendError(code, "");
    } //sendError()

    /**
    * Send the error notice, ignoring a failure to send it.
    * @param code The error code.
    * @param detail The text that goes with it.
    */
    final void sendError(int code, String detail)
    {
        try
        {
            send(new NamedCountMessage(detail, code));
        } //try
        catch(IOException e)
        {
        } //catch IOException
    } //sendError()

    /**
    * Close the connection; the reading thread then tells the observers.
    */
    final void close()
    {
        try
        {
            socket.close();
        } //try
        catch(IOException e)
        {
        } //catch IOException
    } //close()

    /**
    * Read messages until the connection ends.
    */
    public void run()
    {
        try
        {
            while(true)
            {
                Message message = factory.read(in);
                setChanged();
                notifyObservers(message);
                if(message.getDelay() > 0)
                    Thread.sleep(message.getDelay());
            } //while
        } //try
        catch(Exception e)
        {
            // The client is gone or sent what is no message.
        } //catch Exception
        finally
        {
            close();
            synchronized(open)
            {
                open.removeElement(this);
                if(counting)
                    closedClients++;
            } //synchronized
            setChanged();
            notifyObservers(null);
            deleteObservers();
        } //finally
    } //run()

    /**
    * Find the connected clients with an address.
    * @param label The address as text.
    * @return The clients.
    */
    static Endpoint[] findAll(String label)
    {
        Vector found = new Vector();
        synchronized(open)
        {
            for(int i = 0; i < open.size(); i++)
                if(((Endpoint) open.elementAt(i)).label.equals(label))
                    found.addElement(open.elementAt(i));
        } //synchronized
        return (Endpoint[]) found.toArray(new Endpoint[0]);
    } //findAll()

    /**
    * Get every connected client.
    * @return The clients.
    */
    static Endpoint[] getAll()
    {
        synchronized(open)
        {
            return (Endpoint[]) open.toArray(new Endpoint[0]);
        } //synchronized
    } //getAll()

    /**
    * Start or stop counting closed clients and bytes for the status report.
    * @param on true to count.
    */
    static synchronized void setCounting(boolean on)
    {
        counting = on;
    } //setCounting()

    private static synchronized void count(long received, long sent)
    {
        if(counting)
        {
            bytesIn += received;
            bytesOut += sent;
        } //if
    } //count()

    static int getActiveClients()
    {
        return open.size();
    } //getActiveClients()

    static int getClosedClients()
    {
        return closedClients;
    } //getClosedClients()

    static synchronized long getBytesIn()
    {
        return bytesIn;
    } //getBytesIn()

    static synchronized long getBytesOut()
    {
        return bytesOut;
    } //getBytesOut()

    /**
    * Counts the bytes a client sends.
    */
    private static final class CountingStream
    extends FilterInputStream
    {
        CountingStream(InputStream in)
        {
            super(in);
        } //CONSTRUCTOR

        public int read()
        throws IOException
        {
            int value = super.read();
            if(value != -1)
                count(1, 0);
            return value;
        } //read()

        public int read(byte[] b, int off, int len)
        throws IOException
        {
            int n = super.read(b, off, len);
            if(n > 0)
                count(n, 0);
            return n;
        } //read()
    } //CLASS CountingStream

} //CLASS Endpoint
