/*
 * Shows the reader's cover tab. It records TabType.COVER and has the reader restyle its tab
 * switchers. It then shows the cover body, hides the index body and clears indexTabShown.
 */
package com.tordevio.dll.bookreader;

import android.view.View;

class CoverTabClickListener implements View.OnClickListener {
   final BookReader reader;

   CoverTabClickListener(BookReader reader) {
      this.reader = reader;
   }

   public void onClick(View view) {
      this.reader.currentTab = TabType.COVER;
      this.reader.updateTabSwitchers();
      this.reader.aq.id(BookViewId.TAB_BODY_COVER.getId()).visible();
      this.reader.aq.id(BookViewId.TAB_BODY_INDEX.getId()).gone();
      this.reader.indexTabShown = false;
   }
}
