/*
 * AQuery byte callback for chapter-index data: a non-null body goes to
 * BookReader.loadChapterFromBytes, and a null body is silently ignored.
 */
package com.tordevio.dll.bookreader;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

class IndexDataHandler extends AjaxCallback<byte[]> {
   final BookReader reader;

   IndexDataHandler(BookReader reader) {
      this.reader = reader;
   }

   public void callback(String url, byte[] data, AjaxStatus status) {
      this.onBytes(url, data, status);
   }

   public void onBytes(String url, byte[] data, AjaxStatus status) {
      if(data != null) {
         this.reader.loadChapterFromBytes(data);
      }

   }
}
