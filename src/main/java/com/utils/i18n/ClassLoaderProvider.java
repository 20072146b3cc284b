/*
 * Supplies the class loader to read resources through, asked anew at each lookup.
 */
package com.utils.i18n;

@FunctionalInterface
public interface ClassLoaderProvider {
   ClassLoader getClassLoader();
}
