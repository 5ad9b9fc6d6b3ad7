package com.google.api.client.util;

import com.google.common.base.Preconditions;

/**
 * a, b and c check arguments, d, e and f check references, and g and h check state.
 */
public abstract class v_2 {
   public static void a(boolean expression) {
      Preconditions.checkArgument(expression);
   }

   public static void c(boolean expression, String template, Object... args) {
      Preconditions.checkArgument(expression, template, args);
   }

   public static void b(boolean expression, Object message) {
      Preconditions.checkArgument(expression, message);
   }

   /**
    * Returns the reference, so the check can sit inline in an assignment.
    */
   public static Object d(Object reference) {
      return Preconditions.checkNotNull(reference);
   }

   public static Object f(Object reference, String template, Object... args) {
      return Preconditions.checkNotNull(reference, template, args);
   }

   public static Object e(Object reference, Object message) {
      return Preconditions.checkNotNull(reference, message);
   }

   public static void g(boolean expression) {
      Preconditions.checkState(expression);
   }

   public static void h(boolean expression, String template, Object... args) {
      Preconditions.checkState(expression, template, args);
   }
}
