/*
 * On a button press it starts an ACTION_VIEW intent from the activity given at construction, for a
 * market: details URI. Whatever app handles market: links shows the package's page, and the dialog
 * is left as it is.
 */
package com.tordevio.dll.bookreader;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the market page of the Flash Player package.
 */
class MarketInstallClickListener implements DialogInterface.OnClickListener {
   final MyPlayer player;
   final Activity context;

   MarketInstallClickListener(MyPlayer player, Activity context) {
      this.player = player;
      this.context = context;
   }

   public void onClick(DialogInterface dialog, int which) {
      this.context.startActivity(new Intent(Intent.ACTION_VIEW,
            Uri.parse("market://details?id=com.adobe.flashplayer")));
   }
}
