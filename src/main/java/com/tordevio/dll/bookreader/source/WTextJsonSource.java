package com.tordevio.dll.bookreader.source;

import android.view.View;

import org.json.JSONArray;

/**
 * A chapter's "wtext" array as items for a WTextView: "[img]<wfile>" is an image, anything else
 * a text paragraph.
 */
public class WTextJsonSource {
   static final String IMAGE = "[img]";
   private final JSONArray items;
   private final TextSourceFactory factory;

   public WTextJsonSource(JSONArray items, TextSourceFactory factory) {
      this.items = items;
      this.factory = factory;
   }

   public int size() {
      return this.items.length();
   }

   /**
    * The wfile of an image item, or null for a text item.
    */
   public String getImage(int index) {
      // An index past the end gives "", which shows as an empty text paragraph.
      String item = this.items.optString(index);
      // "[img]12-345/p1.png" gives "12-345/p1.png"; the tag counts only at the very start.
      return item.startsWith(IMAGE) ? item.substring(IMAGE.length()) : null;
   }

   public View getView(int index) {
      String image = getImage(index);
      // Text items are shown exactly as stored, image items without their tag.
      return image != null ? this.factory.createImage(image) : this.factory.createText(this.items.optString(index));
   }
}
