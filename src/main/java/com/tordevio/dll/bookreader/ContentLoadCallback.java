package com.tordevio.dll.bookreader;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

/**
 * Fetched chapter bytes go to the page they were fetched for; content that does not decode leaves
 * that page as it was.
 */
class ContentLoadCallback extends AjaxCallback<byte[]> {
   final ChapterPage page;
   final boolean firstPage;

   ContentLoadCallback(ChapterPage page, boolean firstPage) {
      this.page = page;
      this.firstPage = firstPage;
   }

   /**
    * Runs for every outcome of the fetch; null data means the fetch gave nothing back.
    */
   public void callback(String url, byte[] data, AjaxStatus status) {
      if(data != null) {
         try {
            // firstPage tells the page which of its two pages the bytes are for.
            this.page.showDecodedContent(data, this.firstPage);
         } catch (Exception e) {
         }
      }

   }
}
