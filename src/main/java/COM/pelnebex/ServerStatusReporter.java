package COM.pelnebex;

import java.io.File;
import java.util.Vector;

/**
* ServerStatusReporter prints the status of a running server, read over its
* admin port, with format.status, format.status.memory and
* format.status.resources.
*/
final class ServerStatusReporter
{
    /**
    * Print the status of the server of the properties file named by args[0].
    * @param args The arguments.
    * @return The exit status: 0 once the status is printed.
    */
    static int report(String[] args)
    {
        try
        {
            ServerConfig config = new ServerConfig(args.length > 0 ? new File(args[0]) : null);
            // The server answers with the snapshot before its newest, then the newest.
            Vector replies = ServerStopper.ask(config, new StatusSnapshot(), 2);
            if(!(replies.lastElement() instanceof StatusSnapshot))
            {
                System.out.println("The server refused the admin password.");
                return 1;
            } //if
            StatusHistory history = new StatusHistory(1);
            for(int i = 0; i < replies.size(); i++)
                history.update(null, replies.elementAt(i));
            System.out.println(format(config, history.getLatest()));
            return 0;
        } //try
        catch(Exception e)
        {
            System.out.println(MessageFormatter.format("No server answers on the admin port (%0).", e.toString()));
            return 1;
        } //catch Exception
    } //report()

    /**
    * Format a status record: format.status gets the date, the memory and
    * resources parts, chats, subscriptions, bytes in and out, and the byte
    * rates in, out and in all.
    * @param config The configuration with the patterns.
    * @param record The record.
    * @return The status line.
    */
    static String format(ServerConfig config, StatusRecord record)
    {
        Object[] memory = {
            new Long(record.usedKb), new Long(record.totalKb), new Double(record.usedPercent / 100.0),
            new Long(record.freeKb), new Double(record.freePercent / 100.0)};
        Object[] resources = {
            new Integer(record.threadCount), new Integer(record.activeClients), new Integer(record.closedClients)};
        Object[] status = {
            config.formatDate(record.timestamp),
            config.statusMemoryFormat.format(memory),
            config.statusResourcesFormat.format(resources),
            new Integer(record.chatCount), new Integer(record.subscriptionCount),
            new Long(record.bytesIn), new Long(record.bytesOut),
            new Integer(record.bandwidthReceived), new Integer(record.bandwidthSent),
            new Integer(record.bandwidthTotal)};
        return config.statusFormat.format(status);
    } //format()

} //CLASS ServerStatusReporter
