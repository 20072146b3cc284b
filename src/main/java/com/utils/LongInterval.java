/*
 * Immutable closed interval of long values, both ends inclusive.
 */
package com.utils;

public final class LongInterval {
   private final long from;
   private final long to;

   public LongInterval(long from, long to) {
      this.from = from;
      this.to = to;
   }

   public long getFrom() {
      return from;
   }

   public long getTo() {
      return to;
   }
}
