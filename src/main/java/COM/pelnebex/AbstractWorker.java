package COM.pelnebex;

import java.io.IOException;
import java.util.Vector;

/**
* AbstractWorker queues events for its thread, which takes them in batches
* until it stops.
*/
abstract class AbstractWorker
{
    protected volatile boolean running = true;
    private Vector queue = new Vector();

    /**
    * Queue an event and wake the thread.
    * @param event The event.
    */
    protected final void enqueue(Object event)
    {
        synchronized(queue)
        {
            queue.addElement(event);
            queue.notify();
        } //synchronized
    } //enqueue()

    /**
    * Wait for events and take all that are queued.
    * @return The events, oldest first.
    */
    protected final Object[] drainEvents()
    throws InterruptedException, IOException
    {
        synchronized(queue)
        {
            while(queue.isEmpty())
                queue.wait();
            Object[] events = queue.toArray();
            queue.removeAllElements();
            return events;
        } //synchronized
    } //drainEvents()

    /**
    * Stop the worker once the current batch is done.
    */
    protected void flush()
    {
        running = false;
    } //flush()

} //CLASS AbstractWorker
