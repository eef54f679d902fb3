package COM.pelnebex;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.StringTokenizer;

/**
* MemberService stands in for the member sign-in service that member.access
* names, which can't be had here. It answers HTTP GETs on a loopback port:
* "yes" when the query's name and password make a "name:password" line of
* the members file, else "no". Point member.access at it, e.g.
* http://127.0.0.1:8002/?name={0}&password={1}
* Run: java COM.pelnebex.MemberService members-file port
*/
public class MemberService
implements Runnable
{
    private File members;
    ServerSocket socket;


    public static void main(String[] args)
    throws IOException
    {
        new MemberService(new File(args[0]), Integer.parseInt(args[1])).run();
    } //main()

    /**
    * Constructor: opens the port on the loopback address.
    * @param members The members file.
    * @param port The port, or 0 for a free one.
    */
    public MemberService(File members, int port)
    throws IOException
    {
        this.members = members;
        socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    } //CONSTRUCTOR

    /**
    * Answer requests until the port closes.
    */
    public void run()
    {
        while(!socket.isClosed())
        {
            try
            {
                Socket client = socket.accept();
                BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
                String request = in.readLine();
                String query = request.substring(request.indexOf('?') + 1, request.lastIndexOf(' '));
                String name = "", password = "";
                StringTokenizer pairs = new StringTokenizer(query, "&");
                while(pairs.hasMoreTokens())
                {
                    String pair = pairs.nextToken();
                    String value = URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8");
                    if(pair.startsWith("name="))
                        name = value;
                    else if(pair.startsWith("password="))
                        password = value;
                } //while
                OutputStream out = client.getOutputStream();
                out.write(("HTTP/1.0 200 OK\r\nContent-Type: text/plain\r\n\r\n" + (isMember(name, password) ? "yes" : "no") + "\n").getBytes("UTF-8"));
                client.close();
            } //try
            catch(IOException e)
            {
            } //catch IOException
        } //while
    } //run()

    private boolean isMember(String name, String password)
    throws IOException
    {
        BufferedReader in = new BufferedReader(new FileReader(members));
        String line;
        boolean found = false;
        while((line = in.readLine()) != null)
            found |= line.equals(name + ":" + password);
        in.close();
        return found;
    } //isMember()

} //CLASS MemberService
