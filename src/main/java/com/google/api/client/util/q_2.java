/*
 * Output stream wrapper that writes each byte to the wrapped stream and then the same bytes to a
 * LoggingByteArrayOutputStream; getLogStream exposes that log so a caller can close it without
 * closing the wrapped stream, as r_2 does.
 */
package com.google.api.client.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public class q_2 extends FilterOutputStream {
   private final LoggingByteArrayOutputStream logStream;

   public q_2(OutputStream outputStream, Logger logger, Level level, int limit) {
      super(outputStream);
      this.logStream = new LoggingByteArrayOutputStream(logger, level, limit);
   }

   public final LoggingByteArrayOutputStream getLogStream() {
      return this.logStream;
   }

   @Override
   public void close() throws IOException {
      this.logStream.close();
      super.close();
   }

   @Override
   public void write(byte[] buffer, int offset, int length) throws IOException {
      // The real stream is written first, so if it throws, nothing is logged for that call.
      this.out.write(buffer, offset, length);
      this.logStream.write(buffer, offset, length);
   }

   @Override
   public void write(int value) throws IOException {
      this.out.write(value);
      this.logStream.write(value);
   }
}
