/*
 * Forwards a tap on chapter text from the wtext view to the page's toggleTopBar, ignoring which
 * view was tapped.
 */
package com.tordevio.dll.bookreader;

import android.view.View;

import com.tordevio.dll.bookreader.wtext.WTextTextClickHandler;

class ChapterClickListener implements WTextTextClickHandler {
   final ChapterPage page;

   ChapterClickListener(ChapterPage page) {
      this.page = page;
   }

   @Override
   public void onTextClick(View view) {
      this.page.toggleTopBar();
   }
}
