package com.tordevio.dll.bookreader.source;

import android.app.Activity;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.tordevio.dll.bookreader.ChapterPage;

/**
 * Makes the item views of a chapter. Images load through the page, so they come from the assets,
 * the download folder or the server as the page reads its chapters.
 */
public class TextSourceFactory {
   private final ChapterPage page;
   private final Activity activity;
   /**
    * Multiplies the 18sp text size.
    */
   private final int zoom;

   public TextSourceFactory(ChapterPage page, Activity activity, int zoom) {
      this.page = page;
      this.activity = activity;
      this.zoom = zoom;
   }

   TextView createText(String text) {
      TextView textView = new TextView(this.activity);
      textView.setText(text);
      textView.setTextColor(Color.BLACK);
      // The size is in sp, so zoom 2 gives 36sp and zoom 0 gives size 0.
      textView.setTextSize(18 * this.zoom);
      // Vertical padding only: 4 dp above and below each paragraph.
      textView.setPadding(0, this.page.dpToPx(4), 0, this.page.dpToPx(4));
      return textView;
   }

   ImageView createImage(String wfile) {
      ImageView imageView = new ImageView(this.activity);
      // Lets the view keep the image's aspect ratio when its width is bounded.
      imageView.setAdjustViewBounds(true);
      // A fresh AQuery bound to this one view, so each image loads into its own view.
      this.page.loadImage(new AQuery(this.activity).id(imageView), wfile, 0, false, true);
      return imageView;
   }
}
