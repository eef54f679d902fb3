package COM.pelnebex;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Observable;
import java.util.Observer;

/**
* UrlObserver posts each event of a chat, as its text, to an address.
*/
final class UrlObserver
implements Observer
{
    private URL url;

    /**
    * Constructor.
    * @param chat The chat to observe.
    * @param url The address that receives the events.
    */
    UrlObserver(Observable chat, URL url)
    {
        this.url = url;
        chat.addObserver(this);
    } //CONSTRUCTOR

    /**
    * Post an event; the null that ends a chat is not posted.
    * @param chat The chat.
    * @param event The event.
    */
    public final void update(Observable chat, Object event)
    {
        if(event == null || event instanceof Message)
            return;
        try
        {
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(event.toString().getBytes("UTF-8"));
            out.close();
            connection.getResponseCode();
            connection.disconnect();
        } //try
        catch(IOException e)
        {
            LoggerStream.logError(MessageFormatter.format("Unable to send an event to %0", url), e);
        } //catch IOException
    } //update()

} //CLASS UrlObserver
