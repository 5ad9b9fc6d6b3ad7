/*
 * Static precondition checks that pass each call straight to Guava's Preconditions with the same
 * arguments: checkArgument throws IllegalArgumentException, checkState throws
 * IllegalStateException and checkNotNull throws NullPointerException when the check fails, while
 * checkNotNull otherwise returns the reference unchanged.
 */
package com.google.api.client.util;

import com.google.common.base.Preconditions;

public abstract class v_2 {
   public static void checkArgument(boolean expression) {
      Preconditions.checkArgument(expression);
   }

   /**
    * The template is formatted with args only when the check fails, and Guava's template uses %s
    * placeholders.
    */
   public static void checkArgument(boolean expression, String template, Object... args) {
      Preconditions.checkArgument(expression, template, args);
   }

   public static void checkArgument(boolean expression, Object message) {
      Preconditions.checkArgument(expression, message);
   }

   public static Object checkNotNull(Object reference) {
      return Preconditions.checkNotNull(reference);
   }

   public static Object checkNotNull(Object reference, String template, Object... args) {
      return Preconditions.checkNotNull(reference, template, args);
   }

   public static Object checkNotNull(Object reference, Object message) {
      return Preconditions.checkNotNull(reference, message);
   }

   public static void checkState(boolean expression) {
      Preconditions.checkState(expression);
   }

   public static void checkState(boolean expression, String template, Object... args) {
      Preconditions.checkState(expression, template, args);
   }
}
