/*
 * Forwards a tap on an image in chapter text to ChapterPage.openImage, passing along the image's
 * source string from the wtext view.
 */
package com.tordevio.dll.bookreader;

import android.view.View;

import com.tordevio.dll.bookreader.wtext.WTextImageClickHandler;

class ChapterLinkListener implements WTextImageClickHandler {
   final ChapterPage page;

   ChapterLinkListener(ChapterPage page) {
      this.page = page;
   }

   @Override
   public void onImageClick(View view, String source) {
      this.page.openImage(source);
   }
}
