package com.google.api.client.util;

import java.io.IOException;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Wraps content so whatever it writes is also logged, up to limit bytes.
 */
public final class r_2 implements StreamingContent {
   private final int b;
   private final StreamingContent a;
   private final Level c;
   private final Logger d;

   public r_2(StreamingContent content, Logger logger, Level level, int limit) {
      this.a = content;
      this.d = logger;
      this.c = level;
      this.b = limit;
   }

   @Override
   public void writeTo(OutputStream outputStream) throws IOException {
      q_2 loggingStream = new q_2(outputStream, this.d, this.c, this.b);

      try {
         this.a.writeTo(loggingStream);
      } finally {
         // Only the logging buffer is closed, so the caller's stream stays open.
         loggingStream.a().close();
      }

      // Reached only when the wrapped content wrote without throwing.
      outputStream.flush();
   }
}
