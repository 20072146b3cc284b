/*
 * Thrown when a resource key is found nowhere in a holder's chain.
 */
package com.utils.i18n;

public class ResourceNotFoundException extends RuntimeException {
   public ResourceNotFoundException(String message) {
      super(message);
   }
}
