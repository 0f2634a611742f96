package com.tordevio.dll.bookreader;

import android.content.Intent;

/**
 * Opens one chapter, either as a flash chapter or as a ChapterPage with the book JSON.
 */
class OpenChapterTask implements Runnable {
   final BookReader reader;
   final int chapterIndex;

   OpenChapterTask(BookReader reader, int chapterIndex) {
      this.reader = reader;
      this.chapterIndex = chapterIndex;
   }

   public void run() {
      // Does nothing until the chapter JSON has been loaded.
      if(this.reader.chapterJson != null) {
         try {
            if(this.reader.isFlashChapter(this.chapterIndex)) {
               this.reader.openFlashChapter(this.reader.flashUrl, this.chapterIndex);
               return;
            }
         } catch (Exception e) {
            // fall back to the chapter page
         }

         Intent intent = new Intent();
         intent.putExtra("book_root", this.reader.chapterJson.toString());
         intent.putExtra("ch_index", this.chapterIndex);
         intent.putExtra("au_id", this.reader.auId);
         intent.putExtra("o_id", this.reader.oId);
         intent.putExtra("o_rev", this.reader.oRev);
         // Offline reading also passes the local directory so the page can read from disk.
         if(this.reader.offline) {
            intent.putExtra("offline_read", true);
            intent.putExtra("offline_dir", this.reader.getOfflineDir());
         }

         this.reader.pageNavigator.startWkPage(this.reader.activity, "bookreader", "ChapterPage", 0, intent);
      }

   }
}
