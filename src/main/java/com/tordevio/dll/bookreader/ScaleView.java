/*
 * Every touch event is fed to both a scale detector and a tap detector. A pinch multiplies the
 * current image matrix about the fingers' focus point. A confirmed single tap calls the listener
 * set through setOnImageClickListener, if one is set.
 */
package com.tordevio.dll.bookreader;

import android.content.Context;
import android.graphics.Matrix;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * An ImageView that two fingers zoom around their focus; a single tap goes to the image click
 * listener.
 */
class ScaleView extends ImageView {
   private View.OnClickListener onImageClickListener;
   private final ScaleGestureDetector scaleDetector;
   private final GestureDetector tapDetector;

   ScaleView(Context context) {
      super(context);
      this.scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
         @Override
         public boolean onScale(ScaleGestureDetector detector) {
            // The current matrix is copied and post-scaled, so each pinch step builds on the zoom
            // so far; for example, two steps with factor 1.1 give 1.21.
            Matrix matrix = new Matrix(getImageMatrix());
            matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
            // ImageView applies the image matrix only in MATRIX scale type, so the type is
            // switched before the matrix is set.
            setScaleType(ScaleType.MATRIX);
            setImageMatrix(matrix);
            return true;
         }
      });
      this.tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
         @Override
         public boolean onSingleTapConfirmed(MotionEvent event) {
            if(onImageClickListener != null) {
               onImageClickListener.onClick(ScaleView.this);
            }
            return true;
         }
      });
   }

   void setOnImageClickListener(View.OnClickListener listener) {
      this.onImageClickListener = listener;
   }

   @Override
   public boolean onTouchEvent(MotionEvent event) {
      this.scaleDetector.onTouchEvent(event);
      this.tapDetector.onTouchEvent(event);
      // Returning true claims the whole gesture, so later move and up events keep reaching both
      // detectors even with no listener set.
      return true;
   }
}
