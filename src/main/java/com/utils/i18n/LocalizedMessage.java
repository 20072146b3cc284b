/*
 * Renders a message template by substituting tokens. A $name token takes a value set on this
 * message. A %name token is mapped through the property-key table to another resource string,
 * which is itself rendered with the same values. The result is cached until a value or key mapping
 * actually changes.
 */
package com.utils.i18n;

import com.google.common.collect.Maps;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;

public class LocalizedMessage {
   private final String message;
   private final ResourceHolder resourceHolder;
   private final Map<String, String> values = Maps.newHashMap();
   private final Map<String, String> keymap = Maps.newHashMap();
   private String renderedMessage;
   private int replacedTokenCount = 0;
   /**
    * A token is $ or % followed by letters and digits, so in "$user.name" only "$user" matches.
    */
   private static Pattern regexp = Pattern.compile("([$%][a-zA-Z0-9]+)");

   private LocalizedMessage(ResourceHolder res, String message) {
      this.message = message;
      this.resourceHolder = res;
   }

   /**
    * The text is looked up once here; for MapResourceHolder a missing key leaves the key itself as
    * the message.
    */
   public static LocalizedMessage createWithKey(ResourceHolder res, String messageKey) {
      return new LocalizedMessage(res, res.getString(messageKey));
   }

   public static LocalizedMessage createWithLiteral(String message) {
      return new LocalizedMessage(MapResourceHolder.empty(), message);
   }

   public static LocalizedMessage createWithLiteral(ResourceHolder res, String message) {
      return new LocalizedMessage(res, message);
   }

   /**
    * Clears the cached rendering only when the stored value differs, so repeating the same value
    * keeps the cache.
    */
   public void setValue(String key, String value) {
      String old = this.values.put(key, value);
      if (old == null || !old.equals(value)) {
         this.renderedMessage = null;
      }

   }

   public void setValue(String key, int value) {
      String cur = Integer.toString(value);
      String old = this.values.put(key, cur);
      if (old == null || !old.equals(cur)) {
         this.renderedMessage = null;
      }

   }

   public void setValue(String key, long value) {
      String cur = Long.toString(value);
      String old = this.values.put(key, cur);
      if (old == null || !old.equals(cur)) {
         this.renderedMessage = null;
      }

   }

   public String getValue(String key) {
      return this.values.get(key);
   }

   public void setPropertyKey(String key, String toKey) {
      String old = this.keymap.put(key, toKey);
      if (old == null || !old.equals(toKey)) {
         this.renderedMessage = null;
      }

   }

   public String getPropertyKey(String key) {
      return this.keymap.get(key);
   }

   public ResourceHolder getResourceHolder() {
      return this.resourceHolder;
   }

   @Nonnull
   public String renderMessage() {
      if (this.renderedMessage == null) {
         this.renderedMessage = this.renderMessageRec(this.resourceHolder, this.message);
      }

      return this.renderedMessage;
   }

   @Nonnull
   private String renderMessageRec(ResourceHolder res, String message) {
      StringBuilder buf = new StringBuilder();
      Matcher matcher = regexp.matcher(message);

      int lastEnd;
      // Copies the text between matches, then the replacement. Example: "Hi $user, %sig", with
      // user=Ann and sig mapped to a key whose resource is "from $user", renders as "Hi Ann, from
      // Ann".
      for(lastEnd = 0; matcher.find(); lastEnd = matcher.end()) {
         String match = matcher.group();
         char type = match.charAt(0);
         String token = match.substring(1);
         String value = this.getValue(token);
         buf.append(message, lastEnd, matcher.start());
         if (type == '$') {
            if (value != null) {
               buf.append(value);
               ++this.replacedTokenCount;
            } else {
               // An unset $ token stays in the output unchanged and is not counted.
               buf.append(match);
            }
         } else if (type == '%') {
            String otherToken = this.getPropertyKey(token);
            if (otherToken != null) {
               value = res.getString(otherToken);
               buf.append(this.renderMessageRec(res, value));
               ++this.replacedTokenCount;
            } else {
               // An unmapped % token, like an unset $ token, stays unchanged and is not counted.
               buf.append(match);
            }
         }
      }

      buf.append(message, lastEnd, message.length());
      return buf.toString();
   }

   public String toString() {
      return this.renderMessage();
   }

   /**
    * Counts replacements over every fresh render and is not reset between them; a cached render
    * adds nothing.
    */
   public int getReplacedTokenCount() {
      return this.replacedTokenCount;
   }
}
