/*
 * Holds listeners as keys of a WeakHashMap, so a listener that the rest of the program no longer
 * references can drop out without being removed. A read-write lock guards that map, which is also
 * synchronized itself, as a WeakHashMap purges collected keys on reads too. Additions
 * build any reference value before taking the write lock, and queries take the read lock. The
 * forEach variants and the iterator work on a snapshot copied under the read lock, so callbacks
 * may add or remove listeners without disturbing the loop in progress; such changes show up only
 * on the next pass. A static callback, if set, sees each new list as it is constructed.
 */
package com.utils;

import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import hu.lorrevan.common.base.TriConsumer;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import javax.annotation.Nonnull;

import org.slf4j.Logger;

public class SecureListenerList<E> implements Collection<E> {
   private final static String DEFAULT_ERROR_MESSAGE = "Listener threw exception";
   /**
    * Keys are the listeners. A value is null when the list was built for WeakReference; otherwise
    * it is a Reference of the chosen type that wraps the listener.
    */
   private final Map<E, Reference<E>> listeners = Collections.synchronizedMap(new WeakHashMap<>());
   /**
    * Null for WeakReference lists; otherwise the public one-argument constructor used to wrap each
    * added listener.
    */
   private final Constructor<? extends Reference> constructor;
   /**
    * Static, so one callback is shared by every list created after it is set.
    */
   private static ConstructorCallback constCB = null; // will be called at the end of the constructor

   @Nonnull
   private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
   @Nonnull
   private final ReentrantReadWriteLock.ReadLock readLock = lock.readLock();
   @Nonnull
   private final ReentrantReadWriteLock.WriteLock writeLock = lock.writeLock();

   /**
    * Rejects a non-Reference type, then looks up the wrapping constructor. Any failure there,
    * including a RuntimeException from the construction callback, is rethrown wrapped in a
    * RuntimeException.
    */
   protected SecureListenerList(Class<? extends Reference> type) {
      if (!Reference.class.isAssignableFrom(type)) {
         throw new IllegalArgumentException();
      } else try {
         if (type != WeakReference.class) {
            constructor = type.getConstructor(Object.class);
         } else {
            constructor = null;
         }

         if (constCB != null) {
            constCB.constructed(this);
         }
      } catch (Exception e) {
         throw new RuntimeException("Unknown subclass of Reference or API changed.", e);
      }
   }

   /**
    * Builds a list whose map values stay null, so listeners are held only by the weak keys.
    */
   public static <E> SecureListenerList<E> create() {
      return new SecureListenerList<>(WeakReference.class);
   }

   public boolean add(@Nonnull E listener) {
      Preconditions.checkNotNull(listener, "listener cannot be null");
      Reference ref = null;
      if (constructor != null) {
         try {
            ref = constructor.newInstance(listener);
         } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Unknown subclass of Reference or API changed.", e);
         }
      }

      // The reflective wrap above runs before locking, so the write lock is held only for the put.
      // Re-adding a listener replaces its value and still returns true.
      writeLock.lock();

      try {
         listeners.put(listener, ref);
      } finally {
         writeLock.unlock();
      }

      return true;
   }

   /**
    * Wraps every element first, so a reflective failure aborts before anything is stored. The
    * parameter hides the field, hence the explicit this.listeners below.
    */
   public boolean addAll(Collection<? extends E> listeners) {
      Map<E, Reference<E>> listenersToAdd = Maps.newHashMapWithExpectedSize(listeners.size());

      try {
         for (E listener : listeners) {
            Reference ref = null;
            if (constructor != null) {
               ref = constructor.newInstance(listener);
            }

            listenersToAdd.put(listener, ref);
         }
      } catch (ReflectiveOperationException e) {
         throw new RuntimeException("Unknown subclass of Reference or API changed.", e);
      }

      writeLock.lock();

      try {
         this.listeners.putAll(listenersToAdd);
      } finally {
         writeLock.unlock();
      }

      // Refers to the parameter, so the result is true whenever the given collection is non-empty,
      // even if all its elements were already present.
      return !listeners.isEmpty();
   }

   public boolean remove(Object listener) {
      writeLock.lock();

      boolean removed;
      try {
         // values may be null, so presence is checked on the key
         removed = listeners.containsKey(listener);
         listeners.remove(listener);
      } finally {
         writeLock.unlock();
      }

      return removed;
   }

   public boolean removeAll(Collection<?> c) {
      writeLock.lock();

      boolean changed;
      try {
         changed = listeners.keySet().removeAll(c);
      } finally {
         writeLock.unlock();
      }

      return changed;
   }

   public boolean contains(Object o) {
      readLock.lock();

      boolean contained;
      try {
         contained = listeners.containsKey(o);
      } finally {
         readLock.unlock();
      }

      return contained;
   }

   public boolean containsAll(Collection<?> c) {
      readLock.lock();

      boolean contained;
      try {
         contained = listeners.keySet().containsAll(c);
      } finally {
         readLock.unlock();
      }

      return contained;
   }

   public boolean retainAll(Collection<?> c) {
      writeLock.lock();

      boolean changed;
      try {
         changed = listeners.keySet().retainAll(c);
      } finally {
         writeLock.unlock();
      }

      return changed;
   }

   public static void setConstructorCallback(ConstructorCallback constCallback) {
      constCB = constCallback;
   }

   /**
    * Iterates a copy, so removing through this iterator does not touch the list.
    */
   public Iterator<E> iterator() {
      return getListeners().iterator();
   }

   public Object[] toArray() {
      readLock.lock();

      Object[] result;
      try {
         result = listeners.keySet().toArray();
      } finally {
         readLock.unlock();
      }

      return result;
   }

   public <T> T[] toArray(T[] a) {
      readLock.lock();

      T[] result;
      try {
         result = listeners.keySet().toArray(a);
      } finally {
         readLock.unlock();
      }

      return result;
   }

   /**
    * Copies the keys while the read lock is held; callers then run outside the lock against this
    * copy.
    */
   private Collection<E> getListeners() {
      readLock.lock();

      ArrayList<E> snapshot;
      try {
         snapshot = new ArrayList<>(listeners.keySet());
      } finally {
         readLock.unlock();
      }

      return snapshot;
   }

   public boolean isEmpty() {
      return size() == 0;
   }

   public int size() {
      readLock.lock();

      int size;
      try {
         size = listeners.size();
      } finally {
         readLock.unlock();
      }

      return size;
   }

   public void clear() {
      writeLock.lock();

      try {
         listeners.clear();
      } finally {
         writeLock.unlock();
      }
   }

   public <T> void forEach(BiConsumer<E, T> consumer, T t) {
      for (E listener : getListeners()) {
         consumer.accept(listener, t);
      }
   }

   public <T, U> void forEach(TriConsumer<E, T, U> consumer, T t, U u) {
      for (E listener : getListeners()) {
         consumer.accept(listener, t, u);
      }
   }

   public void forEachCatching(Consumer<E> consumer, Logger logger) {
      this.forEachCatching(consumer, logger, DEFAULT_ERROR_MESSAGE);
   }

   /**
    * Only RuntimeExceptions are logged and skipped so the remaining listeners still run; an Error
    * propagates and stops the remaining calls.
    */
   public void forEachCatching(Consumer<E> consumer, Logger logger, String errorMessage) {
      for (E listener : getListeners()) {
         try {
            consumer.accept(listener);
         } catch (RuntimeException e) {
            logger.error(errorMessage, e);
         }
      }
   }

   public <T> void forEachCatching(BiConsumer<E, T> consumer, T t, Logger logger) {
      this.forEachCatching(consumer, t, logger, DEFAULT_ERROR_MESSAGE);
   }

   public <T> void forEachCatching(BiConsumer<E, T> consumer, T t, Logger logger, String errorMessage) {
      for (E listener : getListeners()) {
         try {
            consumer.accept(listener, t);
         } catch (RuntimeException e) {
            logger.error(errorMessage, e);
         }
      }
   }

   public <T, U> void forEachCatching(TriConsumer<E, T, U> consumer, T t, U u, Logger logger) {
      this.forEachCatching(consumer, t, u, logger, DEFAULT_ERROR_MESSAGE);
   }

   public <T, U> void forEachCatching(TriConsumer<E, T, U> consumer, T t, U u, Logger logger, String errorMessage) {
      for (E listener : getListeners()) {
         try {
            consumer.accept(listener, t, u);
         } catch (RuntimeException e) {
            logger.error(errorMessage, e);
         }
      }
   }

   /**
    * Receives each list at the end of its constructor, before the caller gets it.
    */
   public interface ConstructorCallback {
      void constructed(SecureListenerList<?> list);
   }
}
