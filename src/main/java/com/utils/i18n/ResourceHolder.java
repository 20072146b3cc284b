/*
 * Read-only string lookup keyed by resource name, iterable over its own entries, that can be
 * chained to a parent holder for fallback lookups.
 */
package com.utils.i18n;

import java.util.Iterator;
import java.util.Map;

public interface ResourceHolder extends Iterable<Map.Entry<String, String>> {
   String getString(String key);

   String getObject(String key);

   String getObjectOrNull(String key);

   Iterator<Map.Entry<String, String>> deepIterator();

   Map<String, String> asMap();

   Map<String, String> asDeepMap();

   ResourceHolder getParent();

   void setParent(ResourceHolder parent);

   int deepSize();
}
