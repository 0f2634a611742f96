package com.tordevio.dll.bookreader;

import android.view.View;

/**
 * A tap on the image closes the viewer.
 */
class ImageZoomClickListener implements View.OnClickListener {
   final PicZoomer zoomer;

   ImageZoomClickListener(PicZoomer zoomer) {
      this.zoomer = zoomer;
   }

   /**
    * Any tap, zoomed or not, finishes the viewer's activity.
    */
   public void onClick(View view) {
      this.zoomer.activity.finish();
   }
}
