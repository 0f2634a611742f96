/*
 * Timer task that moves the ping-timeout check onto the activity's UI thread instead of running it
 * on the timer thread.
 */
package com.tordevio.dll.bookreader;

import java.util.TimerTask;

class PingTimeoutPoster extends TimerTask {
   final BookReader.AppPingReceiver receiver;

   PingTimeoutPoster(BookReader.AppPingReceiver receiver) {
      this.receiver = receiver;
   }

   public void run() {
      this.receiver.reader.activity.runOnUiThread(new PingTimeoutCheckTask(this));
   }
}
