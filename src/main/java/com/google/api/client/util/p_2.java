/*
 * Input stream wrapper that copies each byte read through it into a LoggingByteArrayOutputStream
 * built from the given logger, level and limit, and closes that log stream before the wrapped
 * stream.
 */
package com.google.api.client.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public class p_2 extends FilterInputStream {
   private final LoggingByteArrayOutputStream logStream;

   public p_2(InputStream inputStream, Logger logger, Level level, int limit) {
      super(inputStream);
      this.logStream = new LoggingByteArrayOutputStream(logger, level, limit);
   }

   @Override
   public void close() throws IOException {
      this.logStream.close();
      super.close();
   }

   @Override
   public int read() throws IOException {
      int read = super.read();
      // At end of stream read returns -1, which is not a byte and is not logged.
      if (read != -1) {
         this.logStream.write(read);
      }
      return read;
   }

   @Override
   public int read(byte[] buffer, int offset, int length) throws IOException {
      int read = super.read(buffer, offset, length);
      // A read of 0 or -1 at end of stream logs nothing; only the bytes actually read are copied
      // from buffer, starting at offset.
      if (read > 0) {
         this.logStream.write(buffer, offset, read);
      }

      return read;
   }
}
