/*
 * Handles activation failure on the UI thread by hiding the loading view and showing a long toast.
 */
package com.tordevio.dll.bookreader;

import android.view.View;
import android.widget.Toast;

class NetworkErrorToast implements Runnable {
   final ActivationNotifier notifier;

   NetworkErrorToast(ActivationNotifier notifier) {
      this.notifier = notifier;
   }

   public void run() {
      this.notifier.reader.loadingView.setVisibility(View.GONE);
      // Picks the message by connectivity: one for no network, another for a server failure while
      // online.
      if(!this.notifier.reader.isNetworkAvailable()) {
         Toast.makeText(this.notifier.reader.activity, "需要联网激活，请确认网络可用后再试！", 1).show();
      } else {
         Toast.makeText(this.notifier.reader.activity, "需要联网激活，由于服务器加载失败，请稍后重试！", 1).show();
      }

   }
}
