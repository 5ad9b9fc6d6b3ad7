package com.google.api.client.util;

import com.google.common.base.Joiner;

public final class m_2 {
   private final Joiner a;

   private m_2(Joiner a) {
      this.a = a;
   }

   /**
    * Wraps a Guava Joiner that puts the separator between adjacent parts.
    */
   public static m_2 b(char separator) {
      return new m_2(Joiner.on(separator));
   }

   public final String a(Iterable parts) {
      return this.a.join(parts);
   }
}
