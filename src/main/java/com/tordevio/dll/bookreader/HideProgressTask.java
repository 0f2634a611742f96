/*
 * UI-thread task that only hides the reader's loading view; ActivationNotifier posts it when
 * activation is dismissed.
 */
package com.tordevio.dll.bookreader;

import android.view.View;

class HideProgressTask implements Runnable {
   final ActivationNotifier notifier;

   HideProgressTask(ActivationNotifier notifier) {
      this.notifier = notifier;
   }

   public void run() {
      this.notifier.reader.loadingView.setVisibility(View.GONE);
   }
}
