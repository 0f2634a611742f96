/*
 * Any click hands off to showPrevChapter on the ChapterPage it was built with.
 */
package com.tordevio.dll.bookreader;

import android.view.View;

class PrevChapterClickListener implements View.OnClickListener {
   final ChapterPage page;

   PrevChapterClickListener(ChapterPage page) {
      this.page = page;
   }

   public void onClick(View view) {
      this.page.showPrevChapter();
   }
}
