/*
 * Base for reader pages. It holds the framework, app service, activity and helpers that onCreate
 * sets up, plus a property map that other code fills through setWkProperty and reads back, such as
 * the zip file path and dll version. A per-book key built from authorId and workId names the
 * bundled asset folder, the tmp folder and the download folder, so extracted and downloaded files
 * for one book sit together. loadImage chooses between bundled assets, downloaded files and the
 * server according to the cover and offline flags. The many Activity callbacks are empty defaults,
 * so subclasses override only the events they handle.
 */
package com.tordevio.dll.bookreader;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.androidquery.AQuery;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.AQUtility;
import com.tordevio.wkbase.WkAppService;
import com.tordevio.wkbase.WkConf;
import com.tordevio.wkbase.WkDownloadManager;
import com.tordevio.wkbase.WkFramework;
import com.tordevio.wkbase.WkObjectEnv;
import com.tordevio.wkbase.WkPage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * authorId and workId start at 0 and are not assigned in this class, so until a subclass sets them
 * pageKey yields "0-0" and every path points at that folder.
 */
public abstract class BasePage implements DpConverter, WkObjectEnv, WkPage {

    protected WkFramework wkFramework;
    /**
     * Untyped store behind getWkProperty and setWkProperty. getZipFile reads "dll.zipFile" from it
     * and getDllVer reads "dll.dll_ver".
     */
    protected HashMap properties = new HashMap();
    protected WkAppService wkAppService;
    protected Activity activity;
    protected AQuery aq;
    protected WkDownloadManager downloadManager;
    protected PageRenderer pageRenderer;

    /**
     * coverMode is copied from the app service in onCreate. offlineMode is never set in this
     * class, so it stays false unless a subclass changes it.
     */
    protected boolean coverMode = false;
    protected boolean offlineMode = false;

    int authorId;
    int workId;
    int workRev;


    /**
     * Returns null when the property is absent. onCreate passes this value to PageRenderer, so the
     * property must be stored before onCreate runs.
     */
    String getZipFile() {
        return (String) properties.get("dll.zipFile");
    }

    public WkConf getWkConf() {
        return wkFramework.getWkConf();
    }

    /**
     * Key "12-345" gives <data home>/downloaded/12-345. Offline loadImage reads covers from this
     * folder.
     */
    public String getDownloadDir() {
        return (wkAppService.getWkDataHome() + "/downloaded/" + this.pageKey());
    }

    @Override
    public Activity getActivity() {
        return this.activity;
    }

    @Override
    public int getDllVer() {
        Object o = null;
        int ret = -1;
        // Returns -1 when the property is missing or is not an Integer. The catch absorbs the
        // ClassCastException from the cast.
        try {
            o = properties.get("dll.dll_ver");
            ret = o != null ? ((Integer) o).intValue() : ret;
        } catch (Throwable ignored) {
        }
        return ret;
    }

    @Override
    public WkAppService getWkAppService() {
        return this.wkAppService;
    }

    @Override
    public WkFramework getWkFramework() {
        return this.wkFramework;
    }

    @Override
    public Object getWkProperty(String key) {
        return properties.get(key);
    }

    @Override
    public void setWkProperty(String key, Object object) {
        properties.put(key, object);
    }

    /**
     * extractAsset copies bundled assets into this folder, so a file extracted once stays there
     * and later calls reuse it.
     */
    public String getTmpDir() {
        return (wkAppService.getWkDataHome() + "/tmp/" + this.pageKey());
    }

    @Override
    public int dpToPx(float dp) {
        // Uses the activity's display density, so it needs onCreate to have set activity first.
        return AQUtility.dip2pixel(this.activity, dp);
    }

    /**
     * Author 12, work 345 gives "12-345". This key names the asset, tmp and download folders, so
     * every page of one book shares them. The revision is not part of the key.
     */
    public String pageKey() {
        return authorId + "-" + workId;
    }

    /**
     * Loads a cover image from one of three sources. Cover mode reads it from the bundled assets,
     * offline mode from the download directory, and otherwise from the server URL. Only cover mode
     * resizes the cover view, and only when bool is set. In cover mode f goes to image
     * unconverted, while offline mode converts it from dp first.
     */
    public void loadImage(AQuery viewHelper, String coverFile, float f, boolean bool, boolean useTop) {
        if (coverMode) {
            try {
                // extractAsset returns a File in the tmp folder, or the copy already there, and
                // AQuery loads it with f as the target width. If extraction throws, the catch
                // below drops the IOException, so nothing is loaded and the call returns quietly.
                File coverFileObj = extractAsset(FileHelper.getFileName(coverFile));
                viewHelper.image(coverFileObj, (int) f);
                if (bool) {
                    Bitmap bitmap = null;
                    int height = 0;
                    String filename = coverFileObj.toString();
                    // decodeFile returns null when the file cannot be decoded, and in that case
                    // the size is taken from the file name instead.
                    bitmap = BitmapFactory.decodeFile(filename);
                    if (bitmap == null) {
                        // Fall back to the size encoded in the file name as "...-width-height.ext"
                        int index = filename.lastIndexOf(".");
                        if (index <= 0) {
                            return;
                        }
                        String name = filename.substring(0, index);
                        String[] besent = name.split("-");
                        if (besent.length < 3) {
                            return;
                        }
                        // The split runs on the whole path without its extension, and the last two
                        // parts are taken. For example, ".../cover-600-900.jpg" gives width 600
                        // and height 900, and with f 300 the height becomes 300 * 900 / 600 = 450.
                        String pic_w = besent[besent.length - 2];
                        String pic_h = besent[besent.length - 1];
                        if (!isNumeric(pic_w) || !isNumeric(pic_h)) {
                            return;
                        }
                        height = (int) (f * (float) Integer.parseInt(pic_h) / (float) Integer.parseInt(pic_w));
                    } else {
                        // The bitmap's own aspect ratio scales to width f. For example, an
                        // 800x1200 bitmap with f 400 gives 600. The math is done in float and
                        // truncated by the cast.
                        height = (int) (f * bitmap.getHeight() / bitmap.getWidth());
                    }
                    Display display = activity.getWindowManager().getDefaultDisplay();
                    // Usable height is the screen height minus 60dp. For example, a 1920px screen
                    // at density 3 gives 1920 - 180 = 1740.
                    int deviceHeight = display.getHeight() - dpToPx(60);
                    // With useTop, the cover view gets the larger of the scaled height and the
                    // usable height, so it never ends up shorter than the screen area. Without
                    // useTop, it gets a fixed usable height plus 35dp, whatever the image size.
                    // The resized view is IMG_COVER through the page's own aq, not through
                    // viewHelper.
                    if (useTop) {
                        if (height > deviceHeight) {
                            aq.id(BookViewId.IMG_COVER.getId()).height(height, false);
                        } else {
                            aq.id(BookViewId.IMG_COVER.getId()).height(deviceHeight, false);
                        }
                    } else {
                        int bias = dpToPx(35);
                        aq.id(BookViewId.IMG_COVER.getId()).height(deviceHeight + bias, false);
                    }
                }

            } catch (IOException e) {
            }
        } else if (offlineMode) {
            File image = new File(getDownloadDir(), FileHelper.getFileName(coverFile));
            // Only the file name part of coverFile is kept, and f is converted from dp to pixels
            // before it is used as the target width.
            viewHelper.image(image, dpToPx(f));
        } else {
            // WkConf turns coverFile into a server URL. The two true flags are AQuery's
            // memory-cache and file-cache options.
            String uri = wkFramework.getWkConf().parseWfileUrl(coverFile);
            viewHelper.image(uri, true, true);
        }
    }

    public byte[] readAsset(String fileName) throws IOException {
        // Reads assets/data/<key>/<fileName> whole. The array is sized from available(), and the
        // loop repeats because a single read may return fewer bytes than asked for.
        InputStream is = activity.getAssets().open("data/" + pageKey() + "/" + fileName);
        try {
            byte[] bs = new byte[is.available()];
            int n = 0, len;
            while (n < bs.length && (len = is.read(bs, n, bs.length - n)) != -1) {
                n += len;
            }
            return bs;
        } finally {
            is.close();
        }
    }

    /**
     * The copy happens only when the target is absent, so an existing file in the tmp folder is
     * returned as it is and never refreshed.
     */
    public File extractAsset(String filename) throws IOException {
        File target = new File(getTmpDir(), filename);
        // Creates tmp/<key> and any subfolders that filename names.
        target.getParentFile().mkdirs();
        if (!target.exists()) {
            InputStream is;
            is = activity.getAssets().open("data/" + pageKey() + "/" + filename);
            OutputStream os = null;
            try {
                os = new FileOutputStream(target);
                byte[] buffer = new byte[1024];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    os.write(buffer, 0, len);
                }
                os.flush();
            } catch (IOException e) {
                // a partial copy is not kept, so the next call copies again
                target.delete();
                throw e;
            } finally {
                // Both streams are closed on success and on failure. os is still null if the
                // FileOutputStream could not be created.
                FileHelper.closeQuietly(is);
                if (os != null)
                    FileHelper.closeQuietly(os);
            }
        }
        return target;
    }

    protected final String getPageServerUrl() {
        // Full URL of the "p.jsp" page, built by WkConf from its server address.
        return wkFramework.getWkConf().getServerUrl("p.jsp");
    }

    public boolean isCoverMode() {
        return coverMode;
    }

    protected boolean isNumeric(String str) {
        // Matches only ASCII digits, and because of "*" the empty string also matches.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        return isNum.matches();
    }

    public boolean isOfflineMode() {
        return this.offlineMode;
    }

    //////////////////////////////////Page 重要事件触发////////////////////////////////////////////
    @Override
    public void onApplyThemeResource(Resources.Theme theme, int i, boolean b) {
    }

    /**
     * From here on, the callbacks do nothing. Boolean ones return false and object ones return
     * null, so a subclass overrides only what it needs.
     */
    @Override
    public void onTitleChanged(CharSequence charsequence, int i) {
    }

    @Override
    public CharSequence onCreateDescription() {
        return null;
    }

    @Override
    public void onActivityResult(int i, int j, Intent intent) {
    }

    @Override
    public void onContentChanged() {
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onUserLeaveHint() {
    }

    @Override
    public void onLowMemory() {
        // This clears AQuery's shared bitmap cache, which affects every user of that cache and not just
        // this page.
        BitmapAjaxCallback.clearCache();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
    }

    @Override
    public View onCreatePanelView(int featureId) {
        return null;
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        return false;
    }

    @Override
    public boolean onPreparePanel(int featureId, View view, Menu menu) {
        return false;
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        return false;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        return false;
    }

    @Override
    public void onPanelClosed(int id, Menu menu) {
    }

    @Override
    public Dialog onCreateDialog(int id) {
        return null;
    }

    @Override
    public void onPrepareDialog(int id, Dialog dialog) {
    }

    @Override
    public boolean onSearchRequested() {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent event) {
        return false;
    }

    @Override
    public void onUserInteraction() {
    }

    @Override
    public boolean onCreateThumbnail(Bitmap outBitmap, Canvas canvas) {
        return false;
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return null;
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onChildTitleChanged(Activity childActivity, CharSequence title) {
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        return null;
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    @Override
    public void onPostResume() {
    }

    @Override
    public void onAttachedToWindow() {
    }

    @Override
    public void onDetachedFromWindow() {
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public void onContextMenuClosed(Menu menu) {
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    }

    @Override
    public void onDestroy() {
    }

    /**
     * Must run before any other method here, since it sets the fields they all read.
     */
    @Override
    public void onCreate(WkFramework wkFramework, Activity activity) {
        this.wkFramework = wkFramework;
        // The framework object passed in must also implement WkAppService, or this cast throws
        // ClassCastException.
        this.wkAppService = (WkAppService) wkFramework;
        this.activity = activity;
        this.activity.getIntent();
        // coverMode is taken from the app service at creation, and later changes there are not
        // picked up.
        coverMode = wkAppService.isCoverMode();
        // FileHelper is prepared with the activity and data home before PageRenderer, which is
        // created below, is built.
        FileHelper.setup(activity, wkAppService.getWkDataHome());
        aq = new AQuery(activity);
        downloadManager = wkAppService.getDownloadManager();
        // PageRenderer receives the zip path read from properties and this page as its
        // environment, so "dll.zipFile" has to be set beforehand.
        pageRenderer = new PageRenderer(activity, getZipFile(), this);
    }

    @Override
    public void onWkBroadcastReceive(Intent intent) {
    }
}
