package com.tordevio.dll.bookreader;

/**
 * Fetched index bytes feed loadChapterFromBytes; null means no load.
 */
class IndexDataHandler extends com.a.b.c {
   final BookReader reader;

   IndexDataHandler(BookReader reader) {
      this.reader = reader;
   }

   public void a(String url, Object data, com.a.b.d status) {
      this.onBytes(url, (byte[])data, status);
   }

   public void onBytes(String url, byte[] data, com.a.b.d status) {
      if(data != null) {
         this.reader.loadChapterFromBytes(data);
      }

   }
}
