package COM.pelnebex;

import java.net.InetAddress;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
* DnsListSettings holds the DNS lists, each a space separated set of
* "host:answer" entries. An address is listed when its octets, reversed
* and put under a list host, resolve to that entry's answer.
*/
final class DnsListSettings
{
    private static Hashtable lists = new Hashtable();


    static String deniedKey()
    {
        return "dnslist.denied";
    } //deniedKey()

    static String dynamicKey()
    {
        return "dnslist.dynamic";
    } //dynamicKey()

    /**
    * Set a list.
    * @param key The list key.
    * @param value The "host:answer" entries separated by spaces.
    */
    static void set(String key, String value)
    {
        lists.put(key, value);
    } //set()

    /**
    * Is an IPv4 address on a list?
    * @param key The list key.
    * @param address The address as text.
    * @return true when one entry's lookup gives its answer.
    */
    static boolean isListed(String key, String address)
    {
        String value = (String) lists.get(key);
        if(value == null)
            return false;
        StringTokenizer octets = new StringTokenizer(address, ".");
        String reversed = "";
        while(octets.hasMoreTokens())
            reversed = octets.nextToken() + "." + reversed;
        StringTokenizer entries = new StringTokenizer(value, " ");
        while(entries.hasMoreTokens())
        {
            String entry = entries.nextToken();
            int colon = entry.indexOf(':');
            try
            {
                if(InetAddress.getByName(reversed + entry.substring(0, colon)).getHostAddress().equals(entry.substring(colon + 1)))
                    return true;
            } //try
            catch(Exception e)
            {
                // Not listed there.
            } //catch Exception
        } //while
        return false;
    } //isListed()

} //CLASS DnsListSettings
