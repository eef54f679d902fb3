package COM.pelnebex;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Vector;

/**
* ServerStopper stops a running server over its admin port, and holds the
* admin conversation that Status uses too.
*/
final class ServerStopper
{
    /**
    * Stop the server of the properties file named by args[0].
    * @param args The arguments.
    * @return The exit status: 0 once the server stops.
    */
    static int stop(String[] args)
    {
        try
        {
            ServerConfig config = new ServerConfig(args.length > 0 ? new File(args[0]) : null);
            Message reply = ask(config, new TextMessage("shutdown"));
            if(!(reply instanceof TextMessage))
            {
                System.out.println("The server refused the admin password.");
                return 1;
            } //if
            System.out.println("The server is stopping.");
            return 0;
        } //try
        catch(Exception e)
        {
            System.out.println(MessageFormatter.format("No server answers on the admin port (%0).", e.toString()));
            return 1;
        } //catch Exception
    } //stop()

    /**
    * Pass access with admin.password, send a request, and read the reply.
    * @param config The configuration of the server.
    * @param request The request.
    * @return The reply, or the error notice when the password is refused.
    */
    static Message ask(ServerConfig config, Message request)
    throws IOException
    {
        return (Message) ask(config, request, 1).lastElement();
    } //ask()

    /**
    * Pass access with admin.password, send a request, and read its replies.
    * @param config The configuration of the server.
    * @param request The request.
    * @param count The number of replies.
    * @return The replies, or the error notice alone when the password is refused.
    */
    static Vector ask(ServerConfig config, Message request, int count)
    throws IOException
    {
        // A server on every interface is asked on the loopback address.
        Socket socket = new Socket(config.license.address != null ? config.license.address : InetAddress.getLoopbackAddress(), config.adminPort);
        try
        {
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            DataInputStream in = new DataInputStream(socket.getInputStream());
            MessageFactory factory = new ProtocolMessageFactory();
            MessageFactory.write(out, new AuthMessage(config.adminPassword));
            out.flush();
            Vector replies = new Vector();
            replies.addElement(factory.read(in));
            if(!(replies.lastElement() instanceof AuthMessage))
                return replies;
            replies.removeAllElements();
            MessageFactory.write(out, request);
            out.flush();
            while(replies.size() < count)
                replies.addElement(factory.read(in));
            return replies;
        } //try
        finally
        {
            socket.close();
        } //finally
    } //ask()

} //CLASS ServerStopper
