package COM.pelnebex;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;

import org.apache.catalina.Logger;

/**
* BanList keeps the banned addresses (static and dynamic bans) and netblocks
* until their bans expire, and writes each ban to the banned log.
*/
final class BanList
{
    static final int STATIC = 0;
    static final int DYNAMIC = 1;
    static final int NETBLOCK = 2;

    private static long[] durations = new long[3];
    private static int[] netblockMask = new int[4];

    private SimpleDateFormat dateFormat;
    private MessageFormat bannedFormat;
    private Logger log;
    private Hashtable expiries = new Hashtable(); // Address or netblock -> Long.


    static void setStaticDuration(int minutes)
    {
        durations[STATIC] = minutes * 60000L;
    } //setStaticDuration()

    static void setDynamicDuration(int minutes)
    {
        durations[DYNAMIC] = minutes * 60000L;
    } //setDynamicDuration()

    static void setNetblockDuration(int minutes)
    {
        durations[NETBLOCK] = minutes * 60000L;
    } //setNetblockDuration()

    /**
    * Set the IPv4 mask that makes a netblock of an address.
    * @param mask The mask, e.g. 255.255.0.0.
    */
    static void setNetblockMask(String mask)
    {
        StringTokenizer octets = new StringTokenizer(mask, ".");
        for(int i = 0; i < 4; i++)
            netblockMask[i] = Integer.parseInt(octets.nextToken());
    } //setNetblockMask()

    /**
    * Get the netblock of an IPv4 address.
    * @param address The address as text.
    * @return The netblock as text, or null for an address that is not IPv4.
    */
    static String toNetblock(String address)
    {
        StringTokenizer octets = new StringTokenizer(address, ".");
        if(octets.countTokens() != 4)
            return null;
        String netblock = "" + (Integer.parseInt(octets.nextToken()) & netblockMask[0]);
        for(int i = 1; i < 4; i++)
            netblock += "." + (Integer.parseInt(octets.nextToken()) & netblockMask[i]);
        return netblock;
    } //toNetblock()

    /**
    * Constructor.
    * @param dateFormat The format of the ban date.
    * @param bannedFormat The format of a banned log line.
    */
    BanList(SimpleDateFormat dateFormat, MessageFormat bannedFormat)
    {
        this.dateFormat = dateFormat;
        this.bannedFormat = bannedFormat;
    } //CONSTRUCTOR

    /**
    * Set the banned log.
    * @param log The logger.
    */
    final void setLog(Logger log)
    {
        this.log = log;
    } //setLog()

    /**
    * Ban an address or netblock for the duration of its kind.
    * @param address The address, or the netblock for a netblock ban.
    * @param kind STATIC, DYNAMIC or NETBLOCK.
    * @param room The room the ban was made in.
    * @param name The name banned.
    * @param source Who or what made the ban.
    */
    final synchronized void ban(String address, int kind, String room, String name, String source)
    {
        Date now = new Date();
        expiries.put(address, new Long(now.getTime() + durations[kind]));
        if(log != null)
        {
            String date;
            synchronized(dateFormat)
            {
                date = dateFormat.format(now);
            } //synchronized
            log.log(bannedFormat.format(new Object[] {date, address, new Integer(kind), room, name, source}));
        } //if
    } //ban()

    /**
    * Is an address banned, itself or by its netblock?
    * @param address The address as text.
    * @return true while a ban lasts.
    */
    final synchronized boolean isBanned(String address)
    {
        return isKeyBanned(address) || isKeyBanned(toNetblock(address));
    } //isBanned()

    /**
    * Is a key banned? An expired ban is dropped.
    */
    private boolean isKeyBanned(String key)
    {
        Long expiry = (key == null ? null : (Long) expiries.get(key));
        if(expiry == null)
            return false;
        if(System.currentTimeMillis() < expiry.longValue())
            return true;
        expiries.remove(key);
        return false;
    } //isKeyBanned()

} //CLASS BanList
