/*
 * Runs through checkUnlockAndRun: a single-chapter book opens chapter 0 directly; otherwise the
 * cover tab body is hidden, the index body shown and indexTabShown set.
 */
package com.tordevio.dll.bookreader;

class InitTabsTask implements Runnable {
   final ShowTabsClickListener owner;

   InitTabsTask(ShowTabsClickListener owner) {
      this.owner = owner;
   }

   public void run() {
      if(this.owner.reader.singleChapter) {
         this.owner.reader.loadChapter(0);
      } else {
         this.owner.reader.aq.id(BookViewId.TAB_BODY_COVER.getId()).gone();
         this.owner.reader.aq.id(BookViewId.TAB_BODY_INDEX.getId()).visible();
         this.owner.reader.indexTabShown = true;
      }

   }
}
