/*
 * Stream helpers: copy moves all bytes from input to output and, by default, closes the input even
 * if copying fails, and computeLength measures content by writing it into a byte-counting stream.
 */
package com.google.api.client.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class l_2 {
   public static void copy(InputStream inputStream, OutputStream outputStream) throws IOException {
      copy(inputStream, outputStream, true);
   }

   public static long computeLength(StreamingContent content) throws IOException {
      ByteCountingOutputStream countingStream = new ByteCountingOutputStream();

      try {
         content.writeTo(countingStream);
      } finally {
         countingStream.close();
      }

      return countingStream.count;
   }

   /**
    * The output stream is left open in both cases.
    */
   public static void copy(InputStream inputStream, OutputStream outputStream, boolean closeInput) throws IOException {
      try {
         ByteStreams.copy(inputStream, outputStream);
      } finally {
         if (closeInput) {
            inputStream.close();
         }
      }
   }
}
