/*
 * Saturating long arithmetic: a result past the long range is clamped to Long.MAX_VALUE or
 * Long.MIN_VALUE instead of wrapping around.
 */
package com.utils.math;

import com.google.common.math.LongMath;

public final class Math2 {

   private Math2() {
   }

   public static long boundedAdd(long a, long b) {
      return LongMath.saturatedAdd(a, b);
   }

   /**
    * For non-negative arguments, whose sum can only pass the upper bound.
    */
   public static long boundedAddNonnegative(long a, long b) {
      return LongMath.saturatedAdd(a, b);
   }

   /**
    * Meant for differences that normally fit, such as the length of a time span; the rare overflow
    * is clamped rather than thrown.
    */
   public static long boundedSubtractProbablyDoesNotOverflow(long a, long b) {
      return LongMath.saturatedSubtract(a, b);
   }
}
