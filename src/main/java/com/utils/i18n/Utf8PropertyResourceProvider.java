/*
 * Reads "<baseName>[_language[_COUNTRY[_variant]]].properties" as UTF-8 through the class loader
 * that its provider currently supplies. Dots in the base name become path separators, so a class
 * name finds the file beside the class.
 */
package com.utils.i18n;

import com.google.common.collect.Maps;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class Utf8PropertyResourceProvider implements ResourceProvider {
   private final ClassLoaderProvider classLoaderProvider;

   public Utf8PropertyResourceProvider(ClassLoaderProvider classLoaderProvider) {
      this.classLoaderProvider = classLoaderProvider;
   }

   public ResourceHolder getResource(ResourceLocale rl) {
      String fileName = rl.getFullName().replace('.', '/') + ".properties";
      InputStream in = this.classLoaderProvider.getClassLoader().getResourceAsStream(fileName);
      if (in == null) {
         return null;
      }

      Properties properties = new Properties();
      try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
         properties.load(reader);
      } catch (IOException e) {
         throw new UncheckedIOException("Could not read resource " + fileName, e);
      }

      return MapResourceHolder.fromMap(rl.getFullName(), Maps.fromProperties(properties));
   }
}
