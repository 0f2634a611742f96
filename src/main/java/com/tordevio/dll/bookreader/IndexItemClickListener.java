/*
 * Opens the tapped chapter: the list position goes straight to BookReader.loadChapter, so it must
 * match the adapter's flattened order.
 */
package com.tordevio.dll.bookreader;

import android.view.View;
import android.widget.AdapterView;

class IndexItemClickListener implements AdapterView.OnItemClickListener {
   final BookReader reader;

   IndexItemClickListener(BookReader reader) {
      this.reader = reader;
   }

   public void onItemClick(AdapterView parent, View view, int position, long id) {
      this.reader.loadChapter(position);
   }
}
