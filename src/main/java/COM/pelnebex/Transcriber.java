package COM.pelnebex;

import java.io.IOException;
import java.util.Observer;

/**
* Transcriber holds the one writer of the private chat transcript.
*/
final class Transcriber
{
    private static Observer transcriber;

    /**
    * Open the private transcript, log.chat.private in format.chat.private.
    * @param config The server configuration.
    */
    static synchronized void open(ServerConfig config)
    throws IOException
    {
        transcriber = new EventLogWriter(config.chatPrivateFile, config.chatPrivateFormat);
    } //open()

    /**
    * Get the private transcript's writer.
    * @return The writer.
    */
    static synchronized Observer getTranscriber()
    {
        return transcriber;
    } //getTranscriber()

} //CLASS Transcriber
