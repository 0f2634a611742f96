/*
 * Runs on the UI thread and, when the reader is not pinging, calls checkUnlockAndRun with no
 * follow-up task.
 */
package com.tordevio.dll.bookreader;

import java.util.TimerTask;

class PingTimeoutCheckTask extends TimerTask {
   final PingTimeoutPoster task;

   PingTimeoutCheckTask(PingTimeoutPoster task) {
      this.task = task;
   }

   public void run() {
      if(!this.task.receiver.reader.pinging.get()) {
         this.task.receiver.reader.checkUnlockAndRun(null);
      }

   }
}
