/*
 * Wraps a StreamingContent so that writing it also logs what is written: writeTo runs the content
 * through a q_2 on the target stream, closes only the log stream afterward and then flushes the
 * target.
 */
package com.google.api.client.util;

import java.io.IOException;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class r_2 implements StreamingContent {
   private final int contentLoggingLimit;
   private final StreamingContent content;
   private final Level loggingLevel;
   private final Logger logger;

   public r_2(StreamingContent content, Logger logger, Level level, int limit) {
      this.content = content;
      this.logger = logger;
      this.loggingLevel = level;
      this.contentLoggingLimit = limit;
   }

   @Override
   public void writeTo(OutputStream outputStream) throws IOException {
      q_2 loggingStream = new q_2(outputStream, this.logger, this.loggingLevel, this.contentLoggingLimit);

      try {
         this.content.writeTo(loggingStream);
      } finally {
         // Closing the log stream instead of loggingStream keeps outputStream open for its owner;
         // this runs even when writing throws.
         loggingStream.getLogStream().close();
      }

      outputStream.flush();
   }
}
