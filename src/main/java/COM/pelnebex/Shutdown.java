package COM.pelnebex;

/**
* Shutdown is a utility class to stop a running PelnebexServer.
*/
public class Shutdown
{
    /**
    * Stop the service.
    */
    public static void main(String[] args) 
    {
        // All stop logic, including argument handling, is in ServerStopper.stop.
        System.exit(ServerStopper.stop(args));
    } //main()

} //CLASS Shutdown
