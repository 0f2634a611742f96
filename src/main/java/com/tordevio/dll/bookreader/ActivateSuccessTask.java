/*
 * Runs on the UI thread after a successful activation: hides the reader's loading view, then runs
 * the notifier's callback if one was given.
 */
package com.tordevio.dll.bookreader;

import android.view.View;

class ActivateSuccessTask implements Runnable {
   final ActivationNotifier notifier;

   ActivateSuccessTask(ActivationNotifier notifier) {
      this.notifier = notifier;
   }

   public void run() {
      this.notifier.reader.loadingView.setVisibility(View.GONE);
      if(this.notifier.callback != null) {
         this.notifier.callback.run();
      }

   }
}
