package com.tordevio.dll.bookreader.wtext;

import android.view.View;

/**
 * Told when an image item of a WTextView is tapped, with the image's wfile.
 */
public interface WTextImageClickHandler {
   /**
    * source is the item with "[img]" cut off, e.g. "12-345/p1.png".
    */
   void onImageClick(View view, String source);
}
