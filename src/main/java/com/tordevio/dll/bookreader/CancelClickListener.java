/*
 * On any button press it dismisses the dialog first and then finishes the activity of the MyPlayer
 * it was built with; the which argument is not read.
 */
package com.tordevio.dll.bookreader;

import android.content.DialogInterface;

/**
 * Declining the Flash Player install closes the player.
 */
class CancelClickListener implements DialogInterface.OnClickListener {
   final MyPlayer player;

   CancelClickListener(MyPlayer player) {
      this.player = player;
   }

   public void onClick(DialogInterface dialog, int which) {
      dialog.dismiss();
      this.player.activity.finish();
   }
}
