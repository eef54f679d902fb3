package COM.pelnebex;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.Vector;

/**
* AccessControl holds the access rules: the hosts and referrers lists, the
* DNS lists, the bans, and the member sign-in.
*/
final class AccessControl
{
    private static BanList banList;
    private static String[] hostsAllow = new String[0];
    private static String[] hostsDeny = new String[0];
    private static String[] referrersAllow = new String[0];
    private static String[] referrersDeny = new String[0];


    /**
    * Set the ban list of a new configuration; its lists start empty until
    * they are loaded.
    */
    static void setBanList(BanList list)
    {
        banList = list;
        hostsAllow = hostsDeny = referrersAllow = referrersDeny = new String[0];
    } //setBanList()

    static void loadHostsAllow(InputStream in)
    throws IOException
    {
        hostsAllow = readLines(in);
    } //loadHostsAllow()

    static void loadHostsDeny(InputStream in)
    throws IOException
    {
        hostsDeny = readLines(in);
    } //loadHostsDeny()

    static void loadReferrersAllow(InputStream in)
    throws IOException
    {
        referrersAllow = readLines(in);
    } //loadReferrersAllow()

    static void loadReferrersDeny(InputStream in)
    throws IOException
    {
        referrersDeny = readLines(in);
    } //loadReferrersDeny()

    /**
    * Read a list: one entry a line; blank lines and '#' comments are skipped.
    */
    private static String[] readLines(InputStream in)
    throws IOException
    {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        Vector lines = new Vector();
        String line;
        while((line = reader.readLine()) != null)
        {
            line = line.trim();
            if(line.length() > 0 && !line.startsWith("#"))
                lines.addElement(line);
        } //while
        reader.close();
        return (String[]) lines.toArray(new String[0]);
    } //readLines()

    /**
    * Open the banned log, a file of the day under the log directory.
    */
    static void openLog(String directory, String prefix, String suffix)
    throws IOException
    {
        banList.setLog(LoggerStream.open(directory, prefix, suffix, false));
    } //openLog()

    /**
    * Ban an address, and its netblock, at a monitor's request.
    * @param address The address.
    * @param room The room.
    * @param name The member banned.
    * @param source The monitor.
    */
    static void ban(String address, String room, String name, String source)
    {
        banList.ban(address, BanList.STATIC, room, name, source);
        String netblock = BanList.toNetblock(address);
        if(netblock != null)
            banList.ban(netblock, BanList.NETBLOCK, room, name, source);
    } //ban()

    /**
    * May a client from this address pass? Checks the hosts lists, the bans
    * and the DNS lists; a dynamic listing bans the address.
    * @param address The address as text.
    * @return true to let it pass.
    */
    static boolean allowsHost(String address)
    {
        if(!isAllowed(address, hostsAllow, hostsDeny, false) || banList.isBanned(address)
           || DnsListSettings.isListed(DnsListSettings.deniedKey(), address))
            return false;
        if(DnsListSettings.isListed(DnsListSettings.dynamicKey(), address))
        {
            banList.ban(address, BanList.DYNAMIC, "", "", DnsListSettings.dynamicKey());
            return false;
        } //if
        return true;
    } //allowsHost()

    /**
    * May a client enter from this location? An entry names a location or
    * the start of one.
    * @param location The page address the client sends.
    * @return true to let it enter.
    */
    static boolean allowsReferrer(String location)
    {
        return isAllowed(location, referrersAllow, referrersDeny, true);
    } //allowsReferrer()

    /**
    * Denied when the deny list names the value; else allowed when the allow
    * list is empty or names it.
    */
    private static boolean isAllowed(String value, String[] allow, String[] deny, boolean prefix)
    {
        for(int i = 0; i < deny.length; i++)
            if(prefix ? value.startsWith(deny[i]) : value.equals(deny[i]))
                return false;
        for(int i = 0; i < allow.length; i++)
            if(prefix ? value.startsWith(allow[i]) : value.equals(allow[i]))
                return true;
        return allow.length == 0;
    } //isAllowed()

    /**
    * Ask the sign-in service whether a member name and password are good.
    * @param format The service's address, with {0} the name and {1} the password.
    * @return true when the first line of the answer is "yes".
    */
    static boolean signIn(MessageFormat format, String name, String password)
    {
        try
        {
            URL url = new URL(format.format(new Object[] {URLEncoder.encode(name, "UTF-8"), URLEncoder.encode(password, "UTF-8")}));
            BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
            String answer = in.readLine();
            in.close();
            return "yes".equals(answer);
        } //try
        catch(IOException e)
        {
            LoggerStream.logError("Unable to ask the sign-in service.", e);
            return false;
        } //catch IOException
    } //signIn()

} //CLASS AccessControl
