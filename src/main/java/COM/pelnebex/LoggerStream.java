package COM.pelnebex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Date;

import org.apache.catalina.LifecycleException;
import org.apache.catalina.Logger;
import org.apache.catalina.logger.FileLogger;

/**
* LoggerStream writes its buffered text to a FileLogger, and logs messages
* and stack traces to the standard error stream.
*/
final class LoggerStream extends ByteArrayOutputStream
{
    static boolean verbose;
    static Logger accessLog;
    static Logger connectionLog;
    static Logger debugLog;
    static Logger privateLog;
    static Logger publicLog;
    static Logger errorLog;

    private FileLogger logger;


    /**
    * Open the log files under log.directory: the access and error logs, and
    * the public and private logs when their prefixes are set.
    * @param config The server configuration.
    */
    static void open(ServerConfig config)
    throws IOException
    {
        accessLog = open(config.logDirectory, config.accessLogPrefix, config.accessLogSuffix, false);
        errorLog = open(config.logDirectory, config.errorLogPrefix, config.errorLogSuffix, true);
        publicLog = config.publicLogPrefix.length() == 0 ? null
            : open(config.logDirectory, config.publicLogPrefix, config.publicLogSuffix, false);
        privateLog = config.privateLogPrefix.length() == 0 ? null
            : open(config.logDirectory, config.privateLogPrefix, config.privateLogSuffix, false);
    } //open()

    /**
    * Start a FileLogger.
    */
    static FileLogger open(String directory, String prefix, String suffix, boolean timestamp)
    throws IOException
    {
        FileLogger logger = new FileLogger();
        logger.setDirectory(directory);
        logger.setPrefix(prefix);
        logger.setSuffix(suffix);
        logger.setTimestamp(timestamp);
        try
        {
            logger.start();
        } //try
        catch(LifecycleException e)
        {
            throw new IOException(e.getMessage());
        } //catch LifecycleException
        return logger;
    } //open()

    /**
    * Log an informational message to the standard error stream.
    * @param msg The text to dump to the stream.
    */
    static void logMessage(String msg)
    {
        System.err.println("[" + new Date() + "] " + msg);
    } //logMessage()

    /**
    * Log an error message to the standard error stream.
    * @param msg The text to dump to the stream.
    * @param t The Throwable to print to the stream.
    */
    static void logError(String msg, Throwable t)
    {
        if(verbose)
        {
            // Locking System.err keeps the message and its stack trace together against other
            // writers that lock it too.
            synchronized(System.err)
            {
                logMessage(msg);
                t.printStackTrace(System.err);
            } //synchronized
        } //if
        else
            logMessage(msg + " (" + t + ")");
    } //logError()

    /**
    * Constructor.
    * @param logger The FileLogger to use.
    */
    public LoggerStream(FileLogger logger)
    {
        this.logger = logger;
    } //CONSTRUCTOR

    /**
    * Write the entire stream to the FileLogger.log() method, and then reset the stream.
    */
    public final void flush()
    {
        if(size() > 0)
        {
            // A buffer holding only whitespace is not logged but is still reset.
            String text = toString().trim();
            if(text.length() > 0)
                logger.log(text);
            // The buffer is emptied so the same text is never logged twice.
            reset();
        } //if
    } //flush()

    /**
    * Write the last of the stream to the FileLogger.log() method,
    * and then stop the FileLogger.
    */
    public final void close()
    throws IOException
    {
        // Buffered text must reach the logger before it is stopped.
        flush();
        try
        {
            logger.stop();
        } //try
        catch(LifecycleException e)
        {
            // Converted to fit close()'s signature. Only the message is kept.
            throw new IOException(e.getMessage());
        } //catch Lifecycle exception
    } //close()

} //CLASS LoggerStream
