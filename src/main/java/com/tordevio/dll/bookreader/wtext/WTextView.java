package com.tordevio.dll.bookreader.wtext;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.tordevio.dll.bookreader.source.WTextJsonSource;

/**
 * Shows a chapter's items top to bottom: text paragraphs, and images for "[img]<wfile>" items.
 */
public class WTextView extends LinearLayout {
   private WTextTextClickHandler textClickHandler;
   private WTextImageClickHandler imageClickHandler;

   public WTextView(Context context) {
      super(context);
      setOrientation(VERTICAL);
   }

   public void setOnTextClickListener(WTextTextClickHandler handler) {
      this.textClickHandler = handler;
   }

   public void setOnImageClickListener(WTextImageClickHandler handler) {
      this.imageClickHandler = handler;
   }

   /**
    * Replaces the shown items with the source's; a null source leaves the view empty.
    */
   public void setWSource(WTextJsonSource source) {
      // Old items go first, so a second call never appends to the previous chapter.
      removeAllViews();
      for(int i = 0; source != null && i < source.size(); i++) {
         // Captured per item so each click knows its own wfile, or null for text.
         final String image = source.getImage(i);
         View item = source.getView(i);
         item.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
               // Each tap reaches exactly one handler, which must be set before items are tapped.
               if(image != null) {
                  imageClickHandler.onImageClick(view, image);
               } else {
                  textClickHandler.onTextClick(view);
               }
            }
         });
         addView(item);
      }
   }
}
