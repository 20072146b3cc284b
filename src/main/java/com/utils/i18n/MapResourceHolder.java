/*
 * Serves localized strings from a map, falling back along a chain of parent holders when a key is
 * missing. Depending on the method, a lookup returns the value, the key itself, null or an
 * exception. The deep variants merge this map with its ancestors. Parent links are read and
 * written under the ResourcePool class lock, and setting a parent refuses any link that would form
 * a cycle.
 */
package com.utils.i18n;

import com.google.common.collect.Iterators;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MapResourceHolder implements ResourceHolder {
   private static final Logger logger = LoggerFactory.getLogger(MapResourceHolder.class);
   private final String name;
   private final Map<String, String> map;
   private ResourceHolder parent;

   /**
    * getObjectOrNull throws instead of returning null, so getObject also throws, while getString
    * returns each key unchanged.
    */
   public static ResourceHolder empty() {
      return new MapResourceHolder("empty", Collections.emptyMap()) {
         public String getObjectOrNull(String key) {
            throw new ResourceNotFoundException("Resource not found: key=" + key);
         }

         public String getString(String key) {
            return key;
         }
      };
   }

   public static MapResourceHolder fromMap(String name, Map<String, String> map) {
      return new MapResourceHolder(name, map);
   }

   protected MapResourceHolder(String name, Map<String, String> map) {
      if (map == null) {
         throw new IllegalArgumentException("Argument 'map' may not be null.");
      } else {
         this.name = name;
         // The map is kept as given, not copied, so later changes by its owner show through.
         this.map = map;
      }
   }

   public String getString(String key) {
      String ret = this.getObjectOrNull(key);
      return ret != null ? ret : key;
   }

   public String getObject(String key) {
      String ret = this.getObjectOrNull(key);
      if (ret != null) {
         return ret;
      } else {
         throw new ResourceNotFoundException("Resource not found: key=" + key);
      }
   }

   /**
    * Recurses up the parent chain; returns null only when no holder in the chain has the key.
    */
   public String getObjectOrNull(String key) {
      String obj = this.map.get(key);
      if (obj != null) {
         return obj;
      } else {
         ResourceHolder parent = this.getParent();
         if (parent == null) {
            logger.debug("Localization object {}, no further parents", key);
            return null;
         } else {
            logger.debug("Localization object {}, searching parent", key);
            return parent.getObjectOrNull(key);
         }
      }
   }

   public Iterator<Map.Entry<String, String>> iterator() {
      return Collections.unmodifiableMap(this.map).entrySet().iterator();
   }

   /**
    * Adds only the direct parent's own entries, not grandparents', and a key found in both appears
    * twice.
    */
   public Iterator<Map.Entry<String, String>> deepIterator() {
      return Iterators.concat(this.iterator(), this.getParentIterator());
   }

   private Iterator<Map.Entry<String, String>> getParentIterator() {
      ResourceHolder localParent = this.getParent();
      return localParent == null ? Collections.emptyIterator() : localParent.iterator();
   }

   /**
    * Sums sizes along the whole chain, counting a key defined at two levels twice.
    */
   public int deepSize() {
      int size = this.map.size();
      ResourceHolder localParent = this.getParent();
      if (localParent != null) {
         size += localParent.deepSize();
      }

      return size;
   }

   public Map<String, String> asMap() {
      return Collections.unmodifiableMap(this.map);
   }

   /**
    * Parent entries are put first, so this holder's values override them for the same key.
    */
   public Map<String, String> asDeepMap() {
      Map<String, String> ret = new HashMap<>();
      ResourceHolder localParent = this.getParent();
      if (localParent != null) {
         ret.putAll(localParent.asDeepMap());
      }

      ret.putAll(this.asMap());
      return ret;
   }

   public ResourceHolder getParent() {
      synchronized(ResourcePool.class) {
         return this.parent;
      }
   }

   public void setParent(ResourceHolder rp) {
      synchronized(ResourcePool.class) {
         // Walks up from the new parent; reaching this holder means a cycle. Example: with A's
         // parent set to B, B.setParent(A) walks A, then B, and throws, as does setParent(this).
         ResourceHolder lastParent = rp;

         while(lastParent != null) {
            if (lastParent == this) {
               throw new IllegalArgumentException("Cycle detected when setting parent to " + rp + " in " + this);
            }

            lastParent = lastParent.getParent();
         }

         this.parent = rp;
      }
   }

   public String toString() {
      return "MapResourceHolder[name=" + this.name + "]";
   }
}
