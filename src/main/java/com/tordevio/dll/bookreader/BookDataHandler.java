package com.tordevio.dll.bookreader;

/**
 * Treats the fetched result as a byte array; a null result is ignored silently.
 */
class BookDataHandler extends com.a.b.c {
   final BookReader reader;

   BookDataHandler(BookReader reader) {
      this.reader = reader;
   }

   public void a(String url, Object data, com.a.b.d status) {
      this.onBytes(url, (byte[])data, status);
   }

   public void onBytes(String url, byte[] data, com.a.b.d status) {
      if(data != null) {
         this.reader.applyPubInfo(data);
      }

   }
}
