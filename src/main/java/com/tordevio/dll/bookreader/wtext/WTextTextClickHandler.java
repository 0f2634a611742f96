package com.tordevio.dll.bookreader.wtext;

import android.view.View;

/**
 * Told when a text item of a WTextView is tapped.
 */
public interface WTextTextClickHandler {
   /**
    * Gets the tapped paragraph's view; no item index comes with it.
    */
   void onTextClick(View view);
}
