package com.tordevio.dll.bookreader;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Takes the wait dialog away once the page has finished loading.
 */
class FlashWebViewClient extends WebViewClient {
   final MyPlayer player;

   FlashWebViewClient(MyPlayer player) {
      this.player = player;
   }

   @Override
   public void onPageFinished(WebView view, String url) {
      // May run more than once for one page; dismissing a dismissed dialog does nothing.
      this.player.progressDialog.dismiss();
   }
}
