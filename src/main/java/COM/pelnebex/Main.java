package COM.pelnebex;

/**
* Main is the main PelnebexServer class.
* This class only invokes the Server class.
*/
public class Main
{
    /**
    * Start the server.
    */
    public static void main(String[] args)
    {
        // All startup work, including argument handling, is done by Server.start.
        Server.start(args);
    } //main()

} //CLASS Main
