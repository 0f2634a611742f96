package com.tordevio.dll.bookreader;

import android.app.Activity;

/**
 * Made for every page with the dll's zip file; the pages of this dll build their views in code, so
 * nothing is rendered from the zip.
 */
class PageRenderer {
   /**
    * The body is empty, so the arguments are accepted and not kept.
    */
   PageRenderer(Activity activity, String zipFile, DpConverter converter) {
   }
}
