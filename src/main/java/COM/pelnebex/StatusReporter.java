/*
 * Samples server status on a background daemon thread and publishes each sample as a
 * StatusSnapshot to its observers. Each pass reads JVM memory, the active thread count, Endpoint
 * traffic and client counters, and the sizes of the chat, subscription and client registries, then
 * sleeps for the interval. The thread field serves as the run flag: start() sets it and turns on
 * endpoint counting, while stop() clears it, interrupts the thread, turns counting off and drops
 * every observer.
 */
package COM.pelnebex;

import java.util.Observable;

/**
  Produces status reports.
*/
final class StatusReporter extends Observable implements Runnable {
  private long intervalMillis;
  private ChatRegistry chats;
  private ChatRegistry subscriptions;
  private ObserverRegistry clients;
  private Runtime runtime;

  private Thread thread;

  private long timestamp;
  private long freeMemory;
  private long totalMemory;
  private int threadCount;
  private int activeClients;
  private int closedClients;
  private int chatCount;
  private int subscriptionCount;
  private int clientCount;
  private long bytesIn;
  private long bytesOut;


  StatusReporter(int intervalSeconds,
                 ChatRegistry chats,
                 ChatRegistry subscriptions,
                 ObserverRegistry clients) {

    this.chats = chats;
    this.subscriptions = subscriptions;
    this.clients = clients;

    // Multiplying by a long avoids int overflow for very large intervals.
    intervalMillis = intervalSeconds * 1000L;
    runtime = Runtime.getRuntime();
  }


  // -- THREADING --

  /**
    Starts the reporter thread.
  */
  final synchronized void start(ThreadGroup context, int priority) {
    // A call made while the reporter is running is ignored.
    if (thread == null) {
      // Start counting registered endpoints for report.

      Endpoint.setCounting(true);

      // Start reporter thread.

      thread = new Thread(context, this, "StatusReporter");
      thread.setPriority(priority);
      // As a daemon, the reporter does not keep the JVM alive on its own.
      thread.setDaemon(true);
      thread.start();
    }
  }


  /**
    Stops the reporter thread, stops endpoint counting and removes
    all observers.
  */
  synchronized void stop() {
    if (thread != null) {
      Endpoint.setCounting(false);

      // Clearing the field first ends the loop even if the interrupt lands while the thread is not
      // sleeping; the interrupt wakes it from sleep.
      Thread doomed = thread;
      thread = null;
      doomed.interrupt();

      // After a stop, observers must register again before a later start.
      deleteObservers();
    }
  }


  // -- REFLECTION --

  /** Reflects status of virtual machine. */
  public final void run() {
    Thread self = Thread.currentThread();

    try {
      // The loop runs only while this thread is still the one recorded in the field.
      while (thread == self) {
        timestamp = System.currentTimeMillis();
        freeMemory = runtime.freeMemory();
        totalMemory = runtime.totalMemory();
        threadCount = Thread.activeCount();
        activeClients = Endpoint.getActiveClients();
        closedClients = Endpoint.getClosedClients();
        chatCount = chats.size();
        subscriptionCount = subscriptions.size();
        clientCount = clients.size();
        bytesIn = Endpoint.getBytesIn();
        bytesOut = Endpoint.getBytesOut();

        // Without setChanged, notifyObservers would do nothing. Observers run on this reporter
        // thread.
        setChanged();
        notifyObservers(new StatusSnapshot(timestamp, freeMemory, totalMemory,
                                           threadCount, activeClients, closedClients,
                                           chatCount, subscriptionCount, clientCount,
                                           bytesIn, bytesOut));

        // Sleeping after the notify means the first snapshot is published at once.
        Thread.sleep(intervalMillis);
      }
    }

    catch (InterruptedException exception) {
      // The reporter was stopped.
    }

    catch (ThreadDeath epitaph) {
      // Thread is officially dead.

      throw epitaph;
    }

    catch (Throwable exception) {
      // Any other error is logged and ends the reporter thread.
      LoggerStream.logError(MessageFormatter.format("Unexpected error in %0 thread.", "StatusReporter"), exception);
    }
  }

  /**
    Stops the reporter thread when the reporter is collected.
  */
  protected final void finalize() throws Throwable {
    super.finalize();
    // Stopping here turns endpoint counting off if the reporter is collected while still running.
    stop();
  }


}
