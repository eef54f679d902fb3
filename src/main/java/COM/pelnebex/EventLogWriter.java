package COM.pelnebex;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

/**
* EventLogWriter is a thread which continually records events to the specified
* log file.
* @see AbstractWorker
*/
public final class EventLogWriter extends AbstractWorker implements Runnable, Observer
{
    private MessageFormat format;
    private File file;
    private PrintWriter writer;


    /**
    * Constructor.
    * @param file The log file.
    * @param format The log message format.
    */
    EventLogWriter(File file, MessageFormat format)
    throws IOException
    {
        this.file = file;
        this.format = format;

        //Autoflush when a newline character is printed.
        writer = new PrintWriter(new FileWriter(file.getPath(), true), true);
        // The worker thread starts only after file, format and writer are assigned, so run() sees
        // them all. As a daemon it does not keep the JVM alive.
        Thread thread = new Thread(this, "EventLogger");
        thread.setDaemon(true);
        thread.start();
    } //CONSTRUCTOR

    /**
    * Write log entries.
    */
    public final void run()
    {
        try
        {
            while(running)
            {
                Object[] events = drainEvents();
                // Checking running here lets a stop take effect partway through a drained batch
                // instead of after it.
                for(int i = 0; i < events.length && running; i++)
                    if(events[i] instanceof TopicChangedEvent)
                    {
                        TopicChangedEvent event = (TopicChangedEvent) events[i];
                        // Format pattern indices: {0} from, {1} to, {2} text, {3} the time
                        // the entry is written, not when the event was queued. The patterns are
                        // markup, so the texts are escaped.
                        Object[] args = new Object[4];
                        args[0] = MessageFormatter.escape(event.fromName);
                        args[1] = MessageFormatter.escape(event.toName);
                        args[2] = MessageFormatter.escape(event.text);
                        args[3] = new Date();
                        // The writer was built with autoflush, so each entry reaches the file as
                        // soon as it is printed.
                        writer.println(format.format(args));
                    } //if
                    else if(events[i] == null)
                        flush();
                Thread.yield();
            } //while
        } //try
        catch(InterruptedException e)
        {
        } //catch InterruptedException
        catch(IOException e)
        {
            LoggerStream.logError(MessageFormatter.format("Error writing to %0",
                file.getPath()), e);
        } //catch IOException
        catch(ThreadDeath e)
        {
            //Handle as required by Thread class contract.
            throw e;
        } //catch ThreadDeath
        catch(Throwable e)
        {
            LoggerStream.logError(MessageFormatter.format("Error writing to %0",
                file.getPath()), e);
        } //catch Throwable
        finally
        {
            // The writer is closed on every exit path. If the loop ended while still running,
            // through an error, flush() is called as well.
            writer.close();
            if(running)
                flush();
        } //finally
    } //run()

    /**
    * Enqueue this event.
    * @param event The event to record.
    */
    public final void update(Observable subject, Object event)
    {
        // run() writes only TopicChangedEvent entries and treats null entries as a flush request.
        // Other objects are dropped.
        enqueue(event);
    } //update()

    /**
    * Compare the specified object to the writer.
    * @param obj Another object to compare.
    * @return true if the objects are equal.
    */
    public final boolean equals(Object obj)
    {
        // Equality and hashCode both depend only on the file, so two writers on the same log file
        // are equal. Keep the two methods consistent.
        if(obj instanceof EventLogWriter && file.equals(
            (((EventLogWriter)obj).file)))
            return true;
        return false;
    } //equals()

    /**
    * Get the hash code.
    * @return The file name hash code.
    */
    public final int hashCode()
    {
        return file.hashCode();
    } //hashCode()

    /**
    * Get the name of this writer.
    * @return The writer name.
    */
    public final String toString()
    {
        return getClass().getName() + "<" + file + ">";
    } //toString()

} //CLASS EventLogWriter
