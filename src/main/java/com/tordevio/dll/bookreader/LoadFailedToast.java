/*
 * UI-thread task for a failed load: hides the loading view and shows a short toast asking the user
 * to check the network and retry.
 */
package com.tordevio.dll.bookreader;

import android.view.View;
import android.widget.Toast;

class LoadFailedToast implements Runnable {
   final BookReader.AppPingReceiver receiver;

   LoadFailedToast(BookReader.AppPingReceiver receiver) {
      this.receiver = receiver;
   }

   public void run() {
      this.receiver.reader.loadingView.setVisibility(View.GONE);
      Toast.makeText(this.receiver.reader.activity, "加载失败，请确认网络已联通后再试！", 0).show();
   }
}
