/*
 * Source of resource holders that ResourcePool asks, one base name and locale at a time.
 */
package com.utils.i18n;

public interface ResourceProvider {
   /**
    * Returns the holder for exactly this base name and locale, or null when there is none.
    */
   ResourceHolder getResource(ResourceLocale rl);
}
