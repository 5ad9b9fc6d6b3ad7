package com.google.api.client.util;

import common.Checks;

/**
 * a, b and c check arguments, d, e and f check references, and g and h check state.
 */
public abstract class v_2 {
   public static void a(boolean expression) {
      Checks.checkArgument(expression);
   }

   public static void c(boolean expression, String template, Object... args) {
      Checks.checkArgumentFormatted(expression, template, args);
   }

   public static void b(boolean expression, Object message) {
      Checks.checkArgumentWithMessage(expression, message);
   }

   /**
    * Returns the reference, so the check can sit inline in an assignment.
    */
   public static Object d(Object reference) {
      return Checks.checkNotNull(reference);
   }

   public static Object f(Object reference, String template, Object... args) {
      return Checks.checkNotNullFormatted(reference, template, args);
   }

   public static Object e(Object reference, Object message) {
      return Checks.checkNotNullWithMessage(reference, message);
   }

   public static void g(boolean expression) {
      Checks.checkState(expression);
   }

   public static void h(boolean expression, String template, Object... args) {
      Checks.checkStateFormatted(expression, template, args);
   }
}
