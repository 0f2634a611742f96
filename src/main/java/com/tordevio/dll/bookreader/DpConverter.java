package com.tordevio.dll.bookreader;

/**
 * Converts density-independent pixels to screen pixels for the views that pages build in code.
 */
public interface DpConverter {
   /**
    * At density 1.0, 60 dp gives 60 px; at density 2.0, 120 px.
    */
   int dpToPx(float dp);
}
