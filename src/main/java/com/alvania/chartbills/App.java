/*
 * Holds a process-wide counter and a static application context; onCreate stores the context
 * before AppSetup.init runs, and the static count methods forward to the single Companion
 * instance.
 */
package com.alvania.chartbills;

import services.AppSetup;

public final class App extends FabricApplication {
   public static final Companion Companion = new Companion();
   private static volatile int counter;
   public static android.content.Context context;

   public static final int getCount() {
      return Companion.getCounter();
   }

   public static final void incrementCount() {
      Companion.incrementCounter();
   }

   @Override
   public void onCreate() {
      super.onCreate();
      context = this;
      AppSetup.init(this);
   }

   public static final class Companion {
      private Companion() {
      }

      public final int getCounter() {
         return counter;
      }

      /**
       * Synchronized on the one Companion, so two threads incrementing at once cannot both read
       * the same old value and lose a step.
       */
      public final synchronized void incrementCounter() {
         counter = this.getCounter() + 1;
      }
   }
}
