package COM.pelnebex;

import java.util.Date;

/**
  Collects data for a report.
*/
public final class StatusRecord {
  StatusRecord() {
    new Date();
  }

  /**
   * Argument order matches StatusHistory: time, memory in KB and percent, counts, byte totals,
   * then byte rates.
   */
  StatusRecord(Date timestamp,
               long usedKb,
               long freeKb,
               long totalKb,
               int usedPercent,
               int freePercent,
               int threadCount,
               int activeClients,
               int closedClients,
               int chatCount,
               int subscriptionCount,
               long bytesIn,
               long bytesOut,
               int bandwidthReceived,
               int bandwidthSent,
               int bandwidthTotal) {
  }

}
