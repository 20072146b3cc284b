/*
 * Checks how UncaughtExceptionLogger counts throwables in the uncaught_exception counter, tagged
 * by type as exception or error. JUnit creates a new instance for each test, so each test starts
 * with a fresh registry.
 */
package com.utils.xreport;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lorrevan.exception.AlreadyShutdownException;

import io.micrometer.core.instrument.simple.SimpleMeterRegistry;

import org.junit.jupiter.api.Test;

class UncaughtExceptionLoggerTest {
   private final SimpleMeterRegistry registry = new SimpleMeterRegistry();
   private final UncaughtExceptionLogger handler = new UncaughtExceptionLogger(registry);

   private double count(String type) {
      return registry.get("uncaught_exception").tag("type", type).counter().count();
   }

   @Test
   void countsExceptionThrownOnThread() throws InterruptedException {
      Thread thread = new Thread(() -> {
         throw new IllegalStateException("boom");
      });
      thread.setUncaughtExceptionHandler(handler);
      thread.start();
      // The handler runs on the failing thread before that thread ends, so joining it guarantees
      // the count is in place.
      thread.join();
      assertEquals(1, count("exception"));
      assertEquals(0, count("error"));
   }

   @Test
   void ignoresShutdownCausesAndRepeatedOutOfMemory() {
      // None of these count as exceptions. A cause chain holding AlreadyShutdownException is
      // ignored, and so is any OutOfMemoryError after the first, even when wrapped. The first
      // counts once as an error.
      handler.uncaughtException(Thread.currentThread(), new RuntimeException(new AlreadyShutdownException("closed")));
      handler.uncaughtException(Thread.currentThread(), new OutOfMemoryError("first"));
      handler.uncaughtException(Thread.currentThread(), new RuntimeException(new OutOfMemoryError("second")));
      assertEquals(0, count("exception"));
      assertEquals(1, count("error"));
   }

   @Test
   void handlesThroughTheDefaultHandler() {
      Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
      Thread.setDefaultUncaughtExceptionHandler(handler);
      try {
         // This call goes through the default handler, so this handler counts it. Once the
         // previous handler is restored, the second call does not reach it.
         UncaughtExceptionLogger.handleUncaughtException(new Exception("caught elsewhere"), "test");
      } finally {
         Thread.setDefaultUncaughtExceptionHandler(previous);
      }
      UncaughtExceptionLogger.handleUncaughtException(new Exception("no handler"), "test");
      assertEquals(1, count("exception"));
   }
}
