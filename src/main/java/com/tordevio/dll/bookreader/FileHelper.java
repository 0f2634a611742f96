package com.tordevio.dll.bookreader;

import android.content.Context;

import com.androidquery.util.AQUtility;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

final class FileHelper {
   private FileHelper() {
   }

   /**
    * Keeps the files that AQuery fetches under "<dataHome>/cache".
    */
   static void setup(Context context, String dataHome) {
      // AQuery then keeps its fetched files under the data home given here.
      AQUtility.setCacheDir(new File(dataHome, "cache"));
   }

   /**
    * "12-345/c1.dat" gives "c1.dat", the name the file has in the asset and download folders.
    */
   static String getFileName(String wfile) {
      // With no slash, lastIndexOf gives -1 and the whole string comes back unchanged.
      return wfile.substring(wfile.lastIndexOf('/') + 1);
   }

   static byte[] readFile(File file) throws IOException {
      // Reads the whole file into memory in one go.
      return Files.readAllBytes(file.toPath());
   }

   /**
    * Close errors are dropped, so a failing close never interrupts the caller.
    */
   static void closeQuietly(Closeable closeable) {
      try {
         closeable.close();
      } catch (IOException ignored) {
      }
   }
}
