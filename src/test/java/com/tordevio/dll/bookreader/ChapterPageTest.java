/*
 * Robolectric tests open ChapterPage in three modes: from the server, from a downloaded folder
 * (offline), and from bundled assets (cover). The page flips between two pages, so the helpers
 * pick TITLE_TEXT, WTEXT_TEXT and the footer ids, or their _2 twins, by which child pageFlipper
 * shows. shown() flattens the visible page into a "title|item|…" string that is compared with C1,
 * C2 and C21. swipe sends a down event at 200,200 and an up event at the given offset from there.
 */
package com.tordevio.dll.bookreader;

import android.content.Intent;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tordevio.dll.bookreader.wtext.WTextView;
import com.tordevio.wkbase.ICookie;
import com.tordevio.wkhost.HostApp;
import com.tordevio.wkhost.PageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChapterPageTest extends Host {
    /**
     * Expected shown() strings for chapter 0, chapter 1 and chapter 1's section; "img" marks an
     * image item.
     */
    static final String C1 = "第一章 出发|清晨，他背起行囊出了门。|路的尽头是一座山。",
            C2 = "第二章 山路|山路弯弯，一直通到云里。|img|他在图前站了很久。",
            C21 = "第一节 林间|林间很静，只听得见鸟叫。";
    static final String[] MODES = {"server", "offline", "cover"};
    private File dl;
    private PageActivity a;
    private ChapterPage p;

    /**
     * A null root stands for the decoded index.dat of book 12-345, the real three-chapter tree.
     */
    private static Intent book(String root, int ch) throws Exception {
        if (root == null)
            root = BookDataParser.decode(Files.readAllBytes(
                    new File(Host.BOOKS, "12-345/index.dat").toPath()), 12, 345).toString();
        return Host.bookIds().putExtra("book_root", root).putExtra("ch_index", ch).putExtra("o_rev", 2);
    }

    /** Opens the page; outside server mode the server address is dead, so nothing comes from it. */
    private void openIn(String mode, Intent i) throws Exception {
        if (!mode.equals("server"))
            System.setProperty("wk.server", "http://localhost:1/");
        if (mode.equals("offline")) {
            // The folder is downloaded once per test and reused by later offline opens.
            if (dl == null)
                dl = Host.download();
            i.putExtra("offline_read", true).putExtra("offline_dir", dl.toString());
        }
        // wk.cover is written on every open, so one mode's value never carries into the next.
        System.setProperty("wk.cover", "" + mode.equals("cover"));
        a = Host.open("ChapterPage", i);
        p = (ChapterPage) a.getPage();
    }

    /**
     * Page one is the flipper's child 0; each id helper picks its twin from this.
     */
    private boolean first() {
        return p.pageFlipper.getDisplayedChild() == 0;
    }

    private WTextView text() {
        return a.findViewById((first() ? ViewId.WTEXT_TEXT : ViewId.WTEXT_TEXT_2).id());
    }

    /** The shown page: title, then each item's text or "img". */
    private String shown() {
        StringBuilder s = new StringBuilder(((TextView) a.findViewById(
                (first() ? ViewId.TITLE_TEXT : ViewId.TITLE_TEXT_2).id())).getText());
        for (int i = 0; i < text().getChildCount(); i++) {
            View v = text().getChildAt(i);
            s.append('|').append(v instanceof TextView ? ((TextView) v).getText() : "img");
        }
        return s.toString();
    }

    private View view(ViewId id) {
        return a.findViewById(id.id());
    }

    private View foot(boolean next) {
        return view(next ? (first() ? ViewId.FOOT_TXT_NEXT : ViewId.FOOT_TXT_NEXT_2)
                : (first() ? ViewId.FOOT_TXT_PREV : ViewId.FOOT_TXT_PREV_2));
    }

    private void swipe(int dx, int dy) {
        p.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 200, 0));
        p.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 200 + dx, 200 + dy, 0));
    }

    /** The move stays on the same chapter and page and bounces the shown page. */
    private void bounce(Runnable move) {
        // The animation is cleared first, so the AnimationSet checked afterwards must come from
        // this move.
        ScrollView page = first() ? p.firstPageScroll : p.secondPageScroll;
        String before = shown();
        page.clearAnimation();
        move.run();
        assertEquals(before, shown());
        assertTrue(page.getAnimation() instanceof AnimationSet);
    }

    /** Waits for chapter 2's three items, its image drawn. */
    private void loaded() throws Exception {
        // Chapter 2 has three items with the image at index 1, and its drawable is set only once
        // loading is done.
        assertTrue(Host.await(() -> text().getChildCount() == 3
                && ((ImageView) text().getChildAt(1)).getDrawable() != null));
    }

    @Test
    public void readsAChapterInEachMode() throws Exception {
        for (String mode : MODES) {
            openIn(mode, book(null, 1));
            loaded();
            assertEquals(mode, C2, shown());
            TextView title = (TextView) view(ViewId.TITLE_TEXT);
            assertEquals(Color.RED, title.getCurrentTextColor());
            // After layout the title must sit above the text: its bottom is positive and no lower
            // than the text's top.
            assertTrue(title.getBottom() > 0 && title.getBottom() <= text().getTop());
        }
    }

    @Test
    public void emptyAndUnreadableChapters() throws Exception {
        // A has no wfile, B names a missing file, and C names pubInfo, which is plain JSON and
        // fails the chapter decode; each case shows its own message per mode.
        String root = "{\"chapters\":[{\"title\":\"A\"},{\"title\":\"B\",\"wfile\":\"12-345/x.dat\"},"
                + "{\"title\":\"C\",\"wfile\":\"12-345/pubInfo\"}]}";
        openIn("cover", book(root, 0));
        assertEquals("A|没有找到该章节", shown());
        // A leftward swipe of 150 moves to the next chapter.
        swipe(-150, 0);
        assertEquals("B|文件读取错误", shown());
        swipe(-150, 0);
        assertEquals("C|文件读取错误", shown());
        openIn("offline", book(root, 1));
        assertEquals("B|本地文件读取错误", shown());
        swipe(-150, 0);
        assertEquals("C|本地文件读取错误", shown());
    }

    @Test
    public void movesInReadingOrderAndBouncesAtTheEnds() throws Exception {
        openIn("cover", book(null, 0));
        // At chapter 0 the previous footer is hidden, and both a right swipe and the top prev
        // button only bounce.
        assertEquals(View.GONE, foot(false).getVisibility());
        bounce(() -> swipe(150, 0));
        bounce(() -> view(ViewId.TOP_BTN_PREV).performClick());
        foot(true).performClick();
        assertEquals(C2, shown());
        assertFalse(first());
        view(ViewId.TOP_BTN_NEXT).performClick();
        assertEquals(C21, shown());
        swipe(-150, 0);
        // The animation chapter shows its html5 link as text, and as the last chapter it hides the
        // next footer.
        assertEquals("第三章 动画|[html5]file:///android_asset/data/12-345/anim.html", shown());
        assertEquals(View.GONE, foot(true).getVisibility());
        assertEquals(View.VISIBLE, foot(false).getVisibility());
        bounce(() -> swipe(-150, 0));
        bounce(() -> view(ViewId.TOP_BTN_NEXT).performClick());
        swipe(150, 0);
        assertEquals(C21, shown());
        view(ViewId.TOP_BTN_PREV).performClick();
        assertEquals(C2, shown());
        foot(false).performClick();
        assertEquals(C1, shown());
        assertTrue(first());
    }

    @Test
    public void theOtherPageIsReusedOnlyWhenItHoldsTheChapter() throws Exception {
        openIn("cover", book(null, 1));
        // This item view must come back whenever the other page still holds chapter 2. It does so
        // after a visit to chapter 1, and after chapter 2's section is drawn on the other page.
        View item = text().getChildAt(0);
        swipe(150, 0);
        assertEquals(C1, shown());
        swipe(-150, 0);
        assertEquals(C2, shown());
        assertSame(item, text().getChildAt(0));
        swipe(-150, 0);
        assertEquals(C21, shown());
        swipe(150, 0);
        assertSame(item, text().getChildAt(0));
    }

    @Test
    public void shortOrSteepStrokesDoNotMove() throws Exception {
        openIn("cover", book(null, 1));
        // A horizontal move of 100, or 150 with a vertical move of 60, changes nothing; 101 flat
        // and 151 with a vertical move of 50 do move.
        for (int[] s : new int[][] {{100, 0}, {-100, 0}, {150, 60}, {-150, -60}}) {
            swipe(s[0], s[1]);
            assertEquals(C2, shown());
            assertTrue(first());
        }
        swipe(101, 0);
        assertEquals(C1, shown());
        swipe(-151, 50);
        assertEquals(C2, shown());
    }

    @Test
    public void topBar() throws Exception {
        openIn("cover", book(null, 0));
        // The top bar is the back button's parent and starts hidden.
        View bar = (View) view(ViewId.TOP_BTN_BACK).getParent();
        assertEquals(View.GONE, bar.getVisibility());
        // Tapping a text item toggles the bar.
        text().getChildAt(0).performClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
        text().getChildAt(0).performClick();
        assertEquals(View.GONE, bar.getVisibility());
        // A downward drag of 50 does nothing, 200 shows the bar, and an upward drag of 200 hides
        // it.
        swipe(0, 50);
        assertEquals(View.GONE, bar.getVisibility());
        swipe(0, 200);
        assertEquals(View.VISIBLE, bar.getVisibility());
        swipe(0, -200);
        assertEquals(View.GONE, bar.getVisibility());
        swipe(0, 200);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Laying the content out 5000 tall makes the page scrollable; scrolled to 300, a downward
        // drag hides the bar instead of showing it.
        p.firstPageScroll.getChildAt(0).layout(0, 0, 300, 5000);
        p.firstPageScroll.scrollTo(0, 300);
        assertEquals(300, p.firstPageScroll.getScrollY());
        swipe(0, 200);
        assertEquals(View.GONE, bar.getVisibility());
        view(ViewId.TOP_BTN_BACK).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void imageTapOpensPicZoomer() throws Exception {
        // In server mode the zoomer gets the server URL. In the other modes it gets a local file
        // with p1.png's bytes, and offline that file is p1.png in the download folder.
        byte[] png = Files.readAllBytes(new File(Host.BOOKS, "12-345/p1.png").toPath());
        for (String mode : MODES) {
            openIn(mode, book(null, 1));
            loaded();
            text().getChildAt(1).performClick();
            Intent i = shadowOf(a).getNextStartedActivity();
            assertEquals("PicZoomer", i.getStringExtra(PageActivity.PAGE));
            assertEquals(mode.equals("offline"), i.getBooleanExtra("offline_read", false));
            String url = i.getStringExtra("IMAGE_URL");
            if (mode.equals("server"))
                assertEquals(server.url() + "12-345/p1.png", url);
            else
                assertArrayEquals(png, Files.readAllBytes(new File(url).toPath()));
            if (mode.equals("offline"))
                assertEquals(new File(dl, "p1.png"), new File(url));
        }
    }

    @Test
    public void adsBarFollowsResumeAndPauseInCoverMode() throws Exception {
        List<Object> calls = new ArrayList<>();
        // HostApp's private cookie is replaced with a proxy that records each call: the method
        // name when there are no arguments, else the argument list.
        Field f = HostApp.class.getDeclaredField("cookie");
        f.setAccessible(true);
        f.set(Host.app(), Proxy.newProxyInstance(ICookie.class.getClassLoader(),
                new Class<?>[] {ICookie.class}, (o, m, x) -> {
                    calls.add(x == null ? m.getName() : Arrays.asList(x));
                    return null;
                }));
        openIn("server", book(null, 0));
        p.onPause();
        // In server mode, opening and pausing make no cookie call.
        assertTrue(calls.isEmpty());
        openIn("cover", book(null, 0));
        p.onPause();
        View bar = ((ViewGroup) p.pageFlipper.getParent()).getChildAt(1);
        // In cover mode there is one call with the activity and the flipper parent's second child,
        // then cancelShowXBs from onPause.
        assertEquals(Arrays.asList(Arrays.asList(a, bar, null, null), "cancelShowXBs"), calls);
    }
}
