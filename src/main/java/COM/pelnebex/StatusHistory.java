/*
 * Turns each StatusSnapshot it observes into a StatusRecord and keeps the records newest first, up
 * to a fixed capacity. Memory values are converted to rounded kilobytes and percentages. Byte
 * rates come from the difference against the previous snapshot, which is why the last time and
 * byte counters are kept between calls.
 */
package COM.pelnebex;

import java.util.Date;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

final class StatusHistory implements Observer {
  private int capacity;
  private Vector history;

  private boolean started;
  private long lastTime;
  private long lastIn;
  private long lastOut;


  StatusHistory(int capacity) {
    this.capacity = capacity;
    this.history = new Vector(capacity);

    new StatusRecord();
  }


  private synchronized void addRecord(StatusRecord record) {
    if (capacity > 0) {
      // A full list drops its oldest record, the last element, before the new one is put at the
      // front; with capacity 3 and records [C,B,A], adding D gives [D,C,B]. A capacity of zero or
      // less stores nothing.
      if (history.size() == capacity) {
        history.removeElementAt(capacity - 1);
      }

      history.insertElementAt(record, 0);
    }
  }


  /** Gets the newest record. */
  final synchronized StatusRecord getLatest() {
    // Vector.firstElement throws NoSuchElementException when the list is empty, which is the case
    // before the first update or when capacity is zero.
    return (StatusRecord) history.firstElement();
  }


  public final void update(Observable subject, Object arg) {
    StatusSnapshot snapshot = (StatusSnapshot) arg;

    long thisTime = snapshot.getTimestamp();
    long thisIn = snapshot.getBytesIn();
    long thisOut = snapshot.getBytesOut();
    long freeMemory = snapshot.getFreeMemory();
    long totalMemory = snapshot.getTotalMemory();
    int threadCount = snapshot.getThreadCount();
    int activeClients = snapshot.getActiveClients();
    int closedClients = snapshot.getClosedClients();
    int chatCount = snapshot.getChatCount();
    int subscriptionCount = snapshot.getSubscriptionCount();

    Date reportedTime = new Date(thisTime);
    long usingMemory = totalMemory - freeMemory;
    // Rounds to the nearest kilobyte, so 1536 bytes becomes 2 KB.
    long usingKb = Math.round(usingMemory / 1024.0f);
    long freeKb = Math.round(freeMemory / 1024.0f);
    long totalKb = Math.round(totalMemory / 1024.0f);
    // Used is total minus free: 48 MB used of 64 MB gives 75 percent used and 25 percent free.
    int usedPercent = Math.round((usingMemory / (float) totalMemory) * 100.0f);
    int freePercent = 100 - usedPercent;


    int inRate = 0, outRate = 0, totalRate = 0;

    // The first snapshot has no earlier one to compare with, so its rates stay at zero.
    if (started) {
      long deltaIn = thisIn - lastIn;
      long deltaOut = thisOut - lastOut;

      // Rates are bytes per second: 20000 more bytes in over 5000 ms gives 4000.
      float deltaSeconds = (thisTime - lastTime) / 1000.0f;

      inRate = Math.round(deltaIn / deltaSeconds);
      outRate = Math.round(deltaOut / deltaSeconds);
      totalRate = inRate + outRate;
    }

    StatusRecord record =new StatusRecord(reportedTime, usingKb, freeKb, totalKb,
                                          usedPercent, freePercent, threadCount,
                                          activeClients, closedClients,
                                          chatCount, subscriptionCount,
                                          thisIn, thisOut, inRate, outRate, totalRate);
    addRecord(record);

    // The counters are saved only after the record is built, so the next call measures its deltas
    // from this snapshot.
    started = true;
    lastTime = thisTime;
    lastIn = thisIn;
    lastOut = thisOut;

  }
}
