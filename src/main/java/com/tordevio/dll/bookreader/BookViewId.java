/*
 * Fixed view ids for the reader's views built in code.
 */
package com.tordevio.dll.bookreader;

enum BookViewId {
   BUTTON_BACK,
   TITLE_TEXT,
   TAB_SWITCHER,
   SWITCHER_COVER,
   SWITCHER_INDEX,
   TAB_BODY_COVER,
   INDEX_LISTVIEW,
   TAB_BODY_INDEX,
   IMG_COVER,
   CAT_NAME,
   AUTHOR_NAME,
   PUBLISH_TIME,
   CHAR_COUNT,
   BUTTON_READ,
   BUTTON_DOWNLOAD,
   DOWNLOAD_PROGRESS,
   INTRO,
   INTRO_TITLE,
   INDEX_LINE_ICON,
   INDEX_LINE_TITLE,
   INDEX_LINE_HR;

   /**
    * Ids are 1000 plus the ordinal, so BUTTON_BACK is 1000 and INDEX_LINE_HR is 1020; reordering
    * constants changes every later id.
    */
   int getId() {
      return 1000 + this.ordinal();
   }
}
