/*
 * Exercises SecureListenerList: add and remove report whether the list changed, forEachCatching
 * goes on past a throwing listener, and the list does not keep an otherwise unreachable listener
 * alive.
 */
package com.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;

class SecureListenerListTest {

   @Test
   void addsAndRemovesListeners() {
      SecureListenerList<Runnable> list = SecureListenerList.create();
      Runnable listener = () -> { };
      assertTrue(list.add(listener));
      assertTrue(list.contains(listener));
      assertTrue(list.remove(listener));
      // Removing a listener that is already gone returns false.
      assertFalse(list.remove(listener));
      assertTrue(list.isEmpty());
   }

   @Test
   void forEachCatchingGoesOnAfterThrowingListener() {
      SecureListenerList<Runnable> list = SecureListenerList.create();
      List<String> calls = new ArrayList<>();
      Runnable throwing = () -> {
         throw new IllegalStateException("listener failed");
      };
      Runnable recording = () -> calls.add("called");
      // The throwing listener is added first, so the recorded call shows that the loop went on
      // past it. Both listeners stay registered afterwards.
      list.add(throwing);
      list.add(recording);
      list.forEachCatching(Runnable::run, LoggerFactory.getLogger(SecureListenerListTest.class));
      assertEquals(List.of("called"), calls);
      assertTrue(list.containsAll(List.of(throwing, recording)));
   }

   @Test
   void dropsUnreachableListener() throws InterruptedException {
      SecureListenerList<Object> list = SecureListenerList.create();
      list.add(new Object());
      // One System.gc call need not collect, so the loop retries up to 100 times, about a second
      // in all, and ends early once the list is empty.
      for (int i = 0; i < 100 && !list.isEmpty(); i++) {
         System.gc();
         Thread.sleep(10);
      }
      assertTrue(list.isEmpty());
   }
}
