package com.google.api.client.util;

import com.google.common.base.Objects;

public abstract class u_2 {
   /**
    * Passes both arguments through to Guava's Objects.equal in the same order.
    */
   public static boolean equal(Object first, Object second) {
      return Objects.equal(first, second);
   }
}
