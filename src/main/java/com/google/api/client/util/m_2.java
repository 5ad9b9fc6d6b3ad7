package com.google.api.client.util;

import com.google.common.base.Joiner;

public final class m_2 {
   private final Joiner wrapped;

   private m_2(Joiner wrapped) {
      this.wrapped = wrapped;
   }

   /**
    * Wraps a Guava Joiner that puts the separator between adjacent parts.
    */
   public static m_2 on(char separator) {
      return new m_2(Joiner.on(separator));
   }

   public final String join(Iterable parts) {
      return this.wrapped.join(parts);
   }
}
