/*
 * Holds one status report as plain fields: the sample time, memory use in kilobytes and percent,
 * thread, client, chat and subscription counts, byte totals and byte rates, all set together by
 * the full constructor.
 */
package COM.pelnebex;

import java.util.Date;

/**
  Collects data for a report.
*/
public final class StatusRecord {
  Date timestamp;
  /**
   * Memory figures in whole kilobytes, rounded to the nearest.
   */
  long usedKb, freeKb, totalKb;
  /**
   * Share of total memory in use, and 100 minus it, so the pair sums to 100.
   */
  int usedPercent, freePercent;
  int threadCount, activeClients, closedClients, chatCount, subscriptionCount;
  /**
   * Byte totals as sampled; the rates below come from the change between two samples.
   */
  long bytesIn, bytesOut;
  /**
   * Bytes per second since the previous sample, all zero in the first record; total is received
   * plus sent.
   */
  int bandwidthReceived, bandwidthSent, bandwidthTotal;

  /**
   * Leaves every field at its default, so timestamp is null and all numbers are zero.
   */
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
    this.timestamp = timestamp;
    this.usedKb = usedKb;
    this.freeKb = freeKb;
    this.totalKb = totalKb;
    this.usedPercent = usedPercent;
    this.freePercent = freePercent;
    this.threadCount = threadCount;
    this.activeClients = activeClients;
    this.closedClients = closedClients;
    this.chatCount = chatCount;
    this.subscriptionCount = subscriptionCount;
    this.bytesIn = bytesIn;
    this.bytesOut = bytesOut;
    this.bandwidthReceived = bandwidthReceived;
    this.bandwidthSent = bandwidthSent;
    this.bandwidthTotal = bandwidthTotal;
  }

}
