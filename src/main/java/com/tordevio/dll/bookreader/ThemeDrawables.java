package com.tordevio.dll.bookreader;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * The pages' backgrounds, drawn in code as plain solid shapes: a selected tab is white under
 * black text, a normal one blue under white text, and the word-less top bar buttons carry a word.
 */
final class ThemeDrawables {
   /**
    * BAR backs both the tab bar and the top bar.
    */
   private static final int BAR = 0xFF2B5C8A;
   private static final int TAB = 0xFF4A90D9;
   private static final int BUTTON = 0xFF1565C0;

   private ThemeDrawables() {
   }

   static Drawable tabBarBackground() {
      return solid(BAR);
   }

   /**
    * Selected tabs, cover or index, share the same white shape.
    */
   static Drawable coverTabSelected() {
      return solid(Color.WHITE);
   }

   static Drawable coverTabNormal() {
      return solid(TAB);
   }

   static Drawable indexTabSelected() {
      return solid(Color.WHITE);
   }

   static Drawable indexTabNormal() {
      return solid(TAB);
   }

   static Drawable introLine() {
      return solid(Color.LTGRAY);
   }

   static Drawable topBarBackground() {
      return solid(BAR);
   }

   /**
    * The word is drawn into the background, so these drawables are whole button faces.
    */
   static Drawable backButtonBackground() {
      return new LabelDrawable("返回");
   }

   static Drawable prevButtonBackground() {
      return new LabelDrawable("上一章");
   }

   static Drawable nextButtonBackground() {
      return new LabelDrawable("下一章");
   }

   /**
    * A new drawable on every call, so no two views share one drawable's state.
    */
   private static GradientDrawable solid(int color) {
      GradientDrawable drawable = new GradientDrawable();
      drawable.setColor(color);
      return drawable;
   }

   /**
    * A rounded button shape with a white word in its middle.
    */
   static class LabelDrawable extends GradientDrawable {
      final String label;
      private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

      LabelDrawable(String label) {
         this.label = label;
         setColor(BUTTON);
         // The radius is 8 pixels, not dp, so corners look smaller on dense screens.
         setCornerRadius(8);
         paint.setColor(Color.WHITE);
         paint.setTextAlign(Paint.Align.CENTER);
      }

      @Override
      public void draw(Canvas canvas) {
         super.draw(canvas);
         // Text is a third of the button height: a 60 px button gets 20 px text.
         paint.setTextSize(getBounds().height() / 3f);
         canvas.drawText(label, getBounds().exactCenterX(),
               getBounds().exactCenterY() - (paint.ascent() + paint.descent()) / 2, paint);
      }
   }
}
