package COM.pelnebex;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;

/**
* ServerAddress stores the host address and port of the server.
*/
final class ServerAddress
{
    private boolean stopped = false;
    boolean registered = false;
    private boolean failed = false;
    private int attempts = 0;
    private Date lastAttempt = null;
    InetAddress address = null;
    int port = -1;


    /**
    * Constructor.
    * @param hostName The host name.
    * @param port The port number.
    */
    ServerAddress(String hostName, int port)
    throws UnknownHostException
    {
        registered = true;
        attempts = 0;
        lastAttempt = null;
        if(hostName == null || hostName.length() == 0 || hostName.equals("0.0.0.0"))
            address = null;
        else
            address = InetAddress.getByName(hostName);
        this.port = port;
    } //ServerAddress()

    /**
    * Get the host name of the address, or of the local host if none is set.
    * @return The object's host name.
    */
    final String getHostName2()
    {
        if(address != null)
            return address.getHostName();
        try
        {
            return InetAddress.getLocalHost().getHostName();
        } //try
        catch(UnknownHostException e)
        {
        } //catch UnknownHostException
        // Returned when the local host name cannot be resolved.
        return "0.0.0.0";
    } //getHostName2()

    /**
    * Get the host address of the address, or of the local host if none is set.
    * @return The object's host address.
    */
    final String getHostAddress2()
    {
        if(address != null)
            return address.getHostAddress();
        try
        {
            return InetAddress.getLocalHost().getHostAddress();
        } //try
        catch(UnknownHostException e)
        {
        } //catch UnknownHostException
        // Returned when the local host address cannot be resolved.
        return "0.0.0.0";
    } //getHostAddress2()

    /**
    * Get the string representation of the server characteristics.
    * @return The product name and connection limit.
    */
    public final String toString()
    {
        String status = null;
        if(registered)
            status = "PelnebexChatPro";
        return status + " - unlimited connections";
    } //toString()

} //CLASS ServerAddress
