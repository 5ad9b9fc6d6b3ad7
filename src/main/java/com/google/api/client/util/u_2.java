package com.google.api.client.util;

import common.ObjectEquality;

public abstract class u_2 {
   /**
    * Passes both arguments through to ObjectEquality in the same order.
    */
   public static boolean a(Object first, Object second) {
      return ObjectEquality.equal(first, second);
   }
}
