package com.tordevio.dll.bookreader;

/**
 * Fetched chapter bytes go to the page they were fetched for; content that does not decode leaves
 * that page as it was.
 */
class ContentLoadCallback extends com.a.b.c {
   final ChapterPage page;
   final boolean firstPage;

   ContentLoadCallback(ChapterPage page, boolean firstPage) {
      this.page = page;
      this.firstPage = firstPage;
   }

   public void a(String url, Object data, com.a.b.d status) {
      if(data != null) {
         try {
            this.page.showDecodedContent((byte[])data, this.firstPage);
         } catch (Exception e) {
         }
      }

   }
}
