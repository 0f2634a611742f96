/*
 * Every draw is clipped to a rounded rectangle the size of the view before ImageView draws, so the
 * image's corners come out round.
 */
package com.tordevio.dll.bookreader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.ImageView;

/**
 * An ImageView whose corners are cut round with the given radius in pixels.
 */
class RoundCornerImageView extends ImageView {
   private final int radiusPx;
   private final Path clip = new Path();

   RoundCornerImageView(Context context, int radiusPx) {
      super(context);
      this.radiusPx = radiusPx;
   }

   @Override
   protected void onDraw(Canvas canvas) {
      // The path is rebuilt on each draw from the current width and height, so it still fits after
      // the view is resized.
      this.clip.reset();
      this.clip.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), this.radiusPx, this.radiusPx, Path.Direction.CW);
      canvas.clipPath(this.clip);
      super.onDraw(canvas);
   }
}
