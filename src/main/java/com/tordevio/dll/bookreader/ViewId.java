package com.tordevio.dll.bookreader;

enum ViewId {
   TOP_BTN_BACK,
   TOP_BTN_NEXT,
   TOP_BTN_PREV,
   TOP_TITLE_TEXT,
   TITLE_TEXT,
   TITLE_TEXT_2,
   WTEXT_TEXT,
   WTEXT_TEXT_2,
   FOOT_TXT_PREV,
   FOOT_TXT_PREV_2,
   FOOT_TXT_NEXT,
   FOOT_TXT_NEXT_2;

   /**
    * View ids of the chapter page start at 1000 plus the ordinal, like BookViewId.
    */
   int id() {
      // TOP_BTN_BACK is 1000 and FOOT_TXT_NEXT_2 is 1011; reordering the constants changes the
      // ids.
      return 1000 + this.ordinal();
   }
}
