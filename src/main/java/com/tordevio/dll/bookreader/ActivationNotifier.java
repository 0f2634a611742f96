/*
 * Receives the XCookieNotifier outcomes for a BookReader and posts each to the activity's UI
 * thread: dismissal hides the loading view, failure shows a network toast, and success hides it
 * and runs the stored callback.
 */
package com.tordevio.dll.bookreader;

import android.util.Log;

import com.tordevio.wkbase.XCookieNotifier;

class ActivationNotifier implements XCookieNotifier {
   final BookReader reader;
   final Runnable callback;

   ActivationNotifier(BookReader reader, Runnable callback) {
      this.reader = reader;
      this.callback = callback;
   }

   public void onDismiss() {
      this.reader.activity.runOnUiThread(new HideProgressTask(this));
   }

   public void onFailure(String message) {
      // The message is logged only when system property "z" is set; the toast is posted either
      // way.
      if(message != null && System.getProperty("z") != null) {
         Log.i("WKAPP", message);
      }

      this.reader.activity.runOnUiThread(new NetworkErrorToast(this));
   }

   public void onSuccess() {
      this.reader.activity.runOnUiThread(new ActivateSuccessTask(this));
   }
}
