package com.tordevio.dll.bookreader;

/**
 * Runs on the UI thread after activation succeeds, then resumes the deferred action.
 */
class ActivateSuccessTask implements Runnable {
   final ActivationNotifier notifier;

   ActivateSuccessTask(ActivationNotifier notifier) {
      this.notifier = notifier;
   }

   public void run() {
      // The value 8 is View.GONE.
      this.notifier.reader.loadingView.setVisibility(8);
      if(this.notifier.callback != null) {
         this.notifier.callback.run();
      }

   }
}
