/*
 * AQuery byte callback that hands a downloaded response to BookReader.applyPubInfo, with callback
 * simply forwarding to onBytes.
 */
package com.tordevio.dll.bookreader;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

class BookDataHandler extends AjaxCallback<byte[]> {
   final BookReader reader;

   BookDataHandler(BookReader reader) {
      this.reader = reader;
   }

   public void callback(String url, byte[] data, AjaxStatus status) {
      this.onBytes(url, data, status);
   }

   public void onBytes(String url, byte[] data, AjaxStatus status) {
      // A null body is dropped with no error handling, leaving the reader unchanged.
      if(data != null) {
         this.reader.applyPubInfo(data);
      }

   }
}
