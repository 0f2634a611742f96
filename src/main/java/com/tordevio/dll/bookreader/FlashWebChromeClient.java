package com.tordevio.dll.bookreader;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Shows the page's load progress in the wait dialog.
 */
class FlashWebChromeClient extends WebChromeClient {
   final MyPlayer player;

   FlashWebChromeClient(MyPlayer player) {
      this.player = player;
   }

   @Override
   public void onProgressChanged(WebView view, int newProgress) {
      // newProgress runs from 0 to 100, so the message reads e.g. "加载中...40%".
      this.player.progressDialog.setMessage("加载中..." + newProgress + "%");
   }
}
