/*
 * Drives the bookreader PicZoomer and MyPlayer pages through the host's page Activity under
 * Robolectric, checking them by their views, WebView shadow, dialogs and started intents.
 * PicZoomer tests pass the image URL and offline flag as extras and read the drawable and matrix
 * of the ImageView with id 2001. MyPlayer tests reach the page object through getPage and work on
 * its webView and activity. The base class's book server backs the online image, while the offline
 * images come from a downloaded copy.
 */
package com.tordevio.dll.bookreader;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.tordevio.wkhost.PageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.time.Duration;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Issue 5: PicZoomer and MyPlayer as the host opens them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class ViewerTest extends Host {
    private static final String URI = "file:///android_asset/data/12-345/anim.html";

    private static PageActivity zoomer(String url, boolean offline) {
        return Host.open("PicZoomer", new Intent().putExtra("IMAGE_URL", url).putExtra("offline_read", offline));
    }

    private static Bitmap shown(PageActivity a) {
        // Gives null when there is no drawable or it is not a bitmap, so a test can tell nothing
        // shown from an image shown.
        Drawable d = ((ImageView) a.findViewById(2001)).getDrawable();
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    private static float scale(PageActivity a) {
        float[] v = new float[9];
        ((ImageView) a.findViewById(2001)).getImageMatrix().getValues(v);
        // Index 0 of the 3x3 matrix values is the x scale, which for an unskewed image is the zoom
        // factor the pinch test compares.
        return v[0];
    }

    /** Sends one touch of fingers at x,y pairs to the activity. */
    private static void touch(PageActivity a, int action, float... xy) {
        // Pointer ids are the pair index, so the first pair is pointer 0 and the second pointer 1;
        // an odd trailing value is dropped by the integer division.
        int n = xy.length / 2;
        PointerProperties[] p = new PointerProperties[n];
        PointerCoords[] c = new PointerCoords[n];
        for (int i = 0; i < n; i++) {
            p[i] = new PointerProperties();
            p[i].id = i;
            p[i].toolType = TOOL_TYPE_FINGER;
            c[i] = new PointerCoords();
            c[i].x = xy[2 * i];
            c[i].y = xy[2 * i + 1];
        }
        long t = SystemClock.uptimeMillis();
        // Down and event time are both now; after the coordinates come meta state, button state, x
        // and y precision of 1, device id, edge flags, source and flags.
        a.dispatchTouchEvent(obtain(t, t, action, n, p, c, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
    }

    private static void idle(long ms) {
        // idleFor moves the paused looper's clock forward, so work posted with a delay also runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A server URL loads through AQuery; two fingers zoom without closing; a tap closes. */
    @Test
    public void serverImagePinchZoomsAndTapCloses() throws Exception {
        PageActivity a = zoomer(server.url() + "12-345/p1.png", false);
        // The server load is asynchronous, so this polls until a bitmap 200 wide is shown.
        assertTrue(Host.await(() -> shown(a) != null && shown(a).getWidth() == 200));
        float before = scale(a);
        touch(a, ACTION_DOWN, 100, 200);
        // 1 << 8 puts pointer index 1 into the action's index bits, marking the second finger as
        // the one going down.
        touch(a, ACTION_POINTER_DOWN | 1 << 8, 100, 200, 220, 200);
        // The fingers spread from 120 px apart to 240 and then 300, a span 2.5 times larger; the
        // assertion asks only for 1.2 times the starting scale.
        touch(a, ACTION_MOVE, 40, 200, 280, 200);
        touch(a, ACTION_MOVE, 10, 200, 310, 200);
        touch(a, ACTION_POINTER_UP | 1 << 8, 10, 200, 310, 200);
        touch(a, ACTION_UP, 10, 200);
        idle(1000);
        assertTrue(scale(a) > before * 1.2f);
        assertEquals(ImageView.ScaleType.MATRIX, ((ImageView) a.findViewById(2001)).getScaleType());
        assertFalse(a.isFinishing());
        // One finger down and up at the same spot is the tap; the idle that follows lets any
        // delayed close run.
        touch(a, ACTION_DOWN, 150, 200);
        touch(a, ACTION_UP, 150, 200);
        idle(1000);
        assertTrue(a.isFinishing());
    }

    /** Local files are decoded and shown offline and in cover mode; a failed decode shows nothing. */
    @Test
    public void localImageIsDecodedInCoverAndOfflineMode() throws Exception {
        // The shadow decoder then returns null for data it cannot read, so the missing file shows
        // no bitmap.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        String png = new File(Host.download(), "p1.png").getPath();
        // No polling here: the local decode must already be done when activity setup returns.
        assertEquals(120, shown(zoomer(png, true)).getHeight());
        assertNull(shown(zoomer(png + ".missing", true)));
        System.setProperty("wk.cover", "true");
        assertEquals(120, shown(zoomer(png, false)).getHeight());
    }

    private static MyPlayer player(boolean flash) {
        return (MyPlayer) Host.open("MyPlayer", new Intent().putExtra("URI", URI).putExtra("IS_FLASH", flash)).getPage();
    }

    /** html5, or flash with the plugin installed: wait dialog, URI loads, dialog goes when finished. */
    @Test
    public void playerLoadsHtml5OrFlashWithPluginBehindWaitDialog() {
        for (boolean flash : new boolean[] {false, true}) {
            if (flash) {
                // The shadow package manager keeps this package installed for the rest of the
                // test, so only the second round sees the plugin.
                PackageInfo pi = new PackageInfo();
                pi.packageName = "com.adobe.flashplayer";
                shadowOf(Host.app().getPackageManager()).installPackage(pi);
            }
            MyPlayer p = player(flash);
            Dialog d = ShadowDialog.getLatestDialog();
            assertTrue(d instanceof ProgressDialog && d.isShowing());
            assertEquals("请稍等...", shadowOf(d).getTitle());
            assertTrue(p.webView.getSettings().getJavaScriptEnabled());
            assertEquals(URI, shadowOf(p.webView).getLastLoadedUrl());
            // The shadow WebView never finishes a load itself, so the page's WebViewClient is
            // called by hand to end the wait.
            shadowOf(p.webView).getWebViewClient().onPageFinished(p.webView, URI);
            assertFalse(d.isShowing());
        }
    }

    private static void click(String label) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("温馨提示", shadowOf(d).getTitle());
        // Presses whichever button has the label; a label on neither presses nothing and the later
        // assertions fail. idle(0) then runs posted work.
        for (int b : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE})
            if (label.contentEquals(d.getButton(b).getText()))
                d.getButton(b).performClick();
        idle(0);
    }

    /** Flash without the plugin: 温馨提示 offers the market page, 取消 closes the player. */
    @Test
    public void flashWithoutPluginAsksToInstall() {
        MyPlayer p = player(true);
        assertNull(shadowOf(p.webView).getLastLoadedUrl());
        click("去市场安装");
        // getNextStartedActivity takes the earliest intent the activity started that has not yet
        // been read, so the market intent must come first.
        Intent market = shadowOf(p.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.adobe.flashplayer", market.getDataString());
        // A fresh player brings the dialog back for the cancel path.
        p = player(true);
        click("取消");
        assertTrue(p.activity.isFinishing());
    }

    private static void back(MyPlayer p) {
        // Down and up make a full press: the Activity acts on back at the up after the down began
        // tracking, and the page sees the down through onKeyDown first.
        p.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        p.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(0);
    }

    /** Back walks the history, then leaves; back, leaving and destroying destroy the WebView. */
    @Test
    public void backWalksHistoryThenLeavingOrDestroyingDestroysWebView() {
        MyPlayer p = player(false);
        ShadowWebView w = shadowOf(p.webView);
        // Two entries give one step of history for the first back to walk; the second back has
        // none left and leaves.
        w.pushEntryToHistory(URI);
        w.pushEntryToHistory(URI + "#2");
        back(p);
        assertEquals(1, w.getGoBackInvocations());
        assertFalse(p.activity.isFinishing() || w.wasDestroyCalled());
        back(p);
        assertTrue(p.activity.isFinishing() && w.wasDestroyCalled());
        p = player(false);
        // This calls onUserLeaveHint, which the page Activity passes on to the page.
        ShadowInstrumentation.getInstrumentation().callActivityOnUserLeaving(p.activity);
        assertTrue(p.activity.isFinishing() && shadowOf(p.webView).wasDestroyCalled());
        p = player(false);
        // onDestroy unregisters the download receiver and then passes on to the page.
        ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(p.activity);
        assertTrue(shadowOf(p.webView).wasDestroyCalled());
    }
}
