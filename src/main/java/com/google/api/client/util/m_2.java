package com.google.api.client.util;

import common.CharJoiner;

public final class m_2 {
   private final CharJoiner a;

   private m_2(CharJoiner a) {
      this.a = a;
   }

   /**
    * Wraps a CharJoiner that puts the separator between adjacent parts.
    */
   public static m_2 b(char separator) {
      return new m_2(CharJoiner.on(separator));
   }

   public final String a(Iterable parts) {
      return this.a.join(parts);
   }
}
