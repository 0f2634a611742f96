/*
 * Opens one chapter of the book; does nothing while the reader's chapterJson is still null.
 */
package com.tordevio.dll.bookreader;

import android.content.Intent;

class OpenChapterTask implements Runnable {
   final BookReader reader;
   final int chapterIndex;

   OpenChapterTask(BookReader reader, int chapterIndex) {
      this.reader = reader;
      this.chapterIndex = chapterIndex;
   }

   public void run() {
      if(this.reader.chapterJson != null) {
         try {
            // Flash chapters open through openFlashChapter and return here; if the check or that
            // call throws, control falls through to the normal chapter page.
            if(this.reader.isFlashChapter(this.chapterIndex)) {
               this.reader.openFlashChapter(this.reader.flashUrl, this.chapterIndex);
               return;
            }
         } catch (Exception e) {
            // fall back to the chapter page
         }

         // The whole chapter JSON, the chapter index and the author and work identifiers go to
         // ChapterPage under these keys.
         Intent intent = new Intent();
         intent.putExtra("book_root", this.reader.chapterJson.toString());
         intent.putExtra("ch_index", this.chapterIndex);
         intent.putExtra("au_id", this.reader.authorId);
         intent.putExtra("o_id", this.reader.workId);
         intent.putExtra("o_rev", this.reader.workRev);
         // Offline mode adds the offline flag and the download directory.
         if(this.reader.offlineMode) {
            intent.putExtra("offline_read", true);
            intent.putExtra("offline_dir", this.reader.getDownloadDir());
         }

         this.reader.wkFramework.startWkPage(this.reader.activity, "bookreader", "ChapterPage", 0, intent);
      }

   }
}
