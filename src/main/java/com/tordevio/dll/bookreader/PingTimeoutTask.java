/*
 * Timer task doing the same ping check as PingTimeoutCheckTask, but directly on the timer thread
 * rather than on the UI thread.
 */
package com.tordevio.dll.bookreader;

import java.util.TimerTask;

class PingTimeoutTask extends TimerTask {
   final BookReader.AppPingReceiver receiver;

   PingTimeoutTask(BookReader.AppPingReceiver receiver) {
      this.receiver = receiver;
   }

   public void run() {
      if(!this.receiver.reader.pinging.get()) {
         this.receiver.reader.checkUnlockAndRun(null);
      }
   }
}
