package COM.pelnebex;

/**
* Status is a utility class which reports the status of a running server.
*/
public class Status
{
    /**
    * Report the server status.
    */
    public static void main(String[] args)
    {
        // All reporting, including argument handling, is in ServerStatusReporter.report.
        System.exit(ServerStatusReporter.report(args));
    } //main()

} //CLASS Status
