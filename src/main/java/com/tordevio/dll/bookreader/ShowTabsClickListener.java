/*
 * Click handler that gates showing the tabs behind checkUnlockAndRun, passing InitTabsTask as the
 * task to run.
 */
package com.tordevio.dll.bookreader;

import android.view.View;

class ShowTabsClickListener implements View.OnClickListener {
   final BookReader reader;

   ShowTabsClickListener(BookReader reader) {
      this.reader = reader;
   }

   public void onClick(View view) {
      InitTabsTask task = new InitTabsTask(this);
      this.reader.checkUnlockAndRun(task);
   }
}
