package COM.pelnebex;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Observer;

/**
* ObserverRegistry is a hash table registry used to keep track of a set of
* observers. The registry has a worker thread which runs at the specified
* priority and checks the registered observers every given number of
* milliseconds, removing those whose count has dropped to zero.
*/
class ObserverRegistry
extends Hashtable
implements Runnable
{
    private String name;
    private int interval;
    private Thread thread;


    /**
    * Constructor.
    * @param name The registry name.
    * @param priority The registry thread priority.
    * @param interval The orphaned observer check interval.
    */
    ObserverRegistry(String name, int priority, int interval)
    {
        this.name = name;
        this.interval = interval;
        // The thread starts once name and interval are set. It is a daemon, so the registry never
        // keeps the JVM alive.
        thread = new Thread(this, name);
        thread.setPriority(priority);
        thread.setDaemon(true);
        thread.start();
    } //CONSTRUCTOR

    /**
    * Get the registered observers.
    * @return The observers in an array.
    */
    final synchronized Observer[] getObservers()
    {
        // Synchronized so that size() and the enumeration agree and the array is filled exactly.
        Observer[] array = new Observer[size()];
        Enumeration e = elements();
        for(int i = 0; i < array.length; i++)
            array[i] = (Observer) e.nextElement();
        return array;
    } //getObservers()

    /**
    * Check observers periodically and remove the orphaned ones.
    */
    public void run()
    {
        Thread currentThread = Thread.currentThread();
        try
        {
            //Stop if the registry thread does not match the current thread.
            while(thread == currentThread)
            {
                // Sleep comes first, so the first sweep runs one interval after start.
                Thread.sleep(interval);
                synchronized(this)
                {
                    ChatBase chat;
                    // Hashtable enumerations are not fail-fast, so removing entries here does not
                    // throw. Entries must be keyed by getName() for the removal to hit. Every
                    // value must be a ChatBase, or the cast error ends the thread.
                    for(Enumeration e = elements(); e.hasMoreElements(); )
                        if((chat = (ChatBase) e.nextElement()).getCount() == 0)
                            remove(chat.getName());
                } //synchronized
            } //while
        } //try
        catch(InterruptedException e)
        {} //catch InterruptedException
        catch(Throwable e)
        {
            LoggerStream.logError(MessageFormatter.format("Unexpected error in %0 thread.", name), e);
        } //catch Throwable
        finally
        {
            // A null thread marks the registry as stopped, so finalize() will not interrupt it
            // again.
            thread = null;
            LoggerStream.logMessage(MessageFormatter.format("%0 thread is stopping.", name));
        } //finally
    } //run()

    /**
    * Stop the registry thread.
    */
    protected void finalize()
    throws Throwable
    {
        super.finalize();
        if(thread != null)
        {
            // Cleared before the interrupt, so the loop condition fails even if the interrupt
            // arrives outside sleep().
            Thread t = thread;
            thread = null;
            t.interrupt();
        } //if
    } //finalize()

} //CLASS ObserverRegistry
