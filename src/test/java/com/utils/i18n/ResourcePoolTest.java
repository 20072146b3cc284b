/*
 * Reads the testmessages bundle through the shared ResourcePool instance and checks locale
 * fallback, missing-key handling and LocalizedMessage token rendering.
 */
package com.utils.i18n;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Locale;

import org.junit.jupiter.api.Test;

class ResourcePoolTest {
   private final ResourcePool pool = ResourcePool.getInstance();

   @Test
   void fallsBackFromCountryToLanguageToRoot() {
      // For de_AT, each key comes from the most specific file that holds it, down to the root
      // file.
      ResourceHolder austrian = pool.getResource("testmessages", new Locale("de", "AT"));
      assertEquals("Servus", austrian.getObject("greeting"));
      assertEquals("Tschüß", austrian.getObject("farewell"));
      assertEquals("root value", austrian.getObject("only_root"));
      assertEquals("Hallo", ResourcePool.getResourceWithLocale("testmessages", Locale.GERMAN).getObject("greeting"));
   }

   @Test
   void fallsBackToRootWithoutLanguageFile() {
      // With no French language file, lookups for fr_CA still reach the root, as farewell shows.
      ResourceHolder canadian = pool.getResource("testmessages", Locale.CANADA_FRENCH);
      assertEquals("Bonjour", canadian.getObject("greeting"));
      assertEquals("Goodbye", canadian.getObject("farewell"));
   }

   @Test
   void missingKeyThrows() {
      ResourceHolder holder = pool.getResource("testmessages", Locale.GERMAN);
      // A missing key throws on getObject, gives null on getObjectOrNull and falls back to the key
      // itself on getString.
      assertThrows(ResourceNotFoundException.class, () -> holder.getObject("missing"));
      assertNull(holder.getObjectOrNull("missing"));
      assertEquals("missing", holder.getString("missing"));
      // An unknown bundle still yields a holder, and the failure only comes at lookup.
      assertThrows(ResourceNotFoundException.class,
            () -> pool.getResource("nosuchbundle", Locale.GERMAN).getObject("greeting"));
   }

   @Test
   void rendersMessageTokens() {
      LocalizedMessage message = LocalizedMessage.createWithKey(pool.getResource("testmessages", Locale.GERMAN), "welcome");
      message.setValue("user", "Ann");
      message.setPropertyKey("sig", "signature");
      assertEquals("Hi Ann, from Ann", message.renderMessage());
      // Only two names are set, so 3 counts replacements rather than distinct tokens.
      assertEquals(3, message.getReplacedTokenCount());
      LocalizedMessage unset = LocalizedMessage.createWithLiteral("Hi $user");
      // An unset token and a lone percent sign are left as written.
      assertEquals("Hi $user", unset.renderMessage());
      assertEquals("50%off", LocalizedMessage.createWithLiteral("50%off").renderMessage());
   }
}
