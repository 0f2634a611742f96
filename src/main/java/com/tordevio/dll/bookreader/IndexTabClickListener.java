/*
 * Shows the reader's index tab, mirroring the cover listener. It records TabType.INDEX and
 * restyles the switchers. It then hides the cover body, shows the index body and sets
 * indexTabShown.
 */
package com.tordevio.dll.bookreader;

import android.view.View;

class IndexTabClickListener implements View.OnClickListener {
   final BookReader reader;

   IndexTabClickListener(BookReader reader) {
      this.reader = reader;
   }

   public void onClick(View view) {
      this.reader.currentTab = TabType.INDEX;
      this.reader.updateTabSwitchers();
      this.reader.aq.id(BookViewId.TAB_BODY_COVER.getId()).gone();
      this.reader.aq.id(BookViewId.TAB_BODY_INDEX.getId()).visible();
      this.reader.indexTabShown = true;
   }
}
