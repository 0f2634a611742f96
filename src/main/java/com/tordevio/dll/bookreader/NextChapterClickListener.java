/*
 * Any click hands off to showNextChapter on the ChapterPage it was built with.
 */
package com.tordevio.dll.bookreader;

import android.view.View;

class NextChapterClickListener implements View.OnClickListener {
   final ChapterPage page;

   NextChapterClickListener(ChapterPage page) {
      this.page = page;
   }

   public void onClick(View view) {
      this.page.showNextChapter();
   }
}
