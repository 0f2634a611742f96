/*
 * Each click finishes the activity of the BasePage passed in, which closes that page.
 */
package com.tordevio.dll.bookreader;

import android.view.View;

/**
 * The back buttons close the page.
 */
class BackClickListener implements View.OnClickListener {
   final BasePage page;

   BackClickListener(BasePage page) {
      this.page = page;
   }

   public void onClick(View view) {
      this.page.activity.finish();
   }
}
