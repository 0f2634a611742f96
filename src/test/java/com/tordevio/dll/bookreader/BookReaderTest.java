/*
 * Robolectric tests open the BookReader page in a PageActivity through the Host helpers and check
 * its cover, index and download views for book 12-345, whose files live in Host.BOOKS. They cover
 * three sources: the test server by default, a downloaded folder when wk.server points at a dead
 * address, and bundled assets when wk.cover is true. Views are found by BookViewId, and
 * asynchronous loads are waited for with Host.await. Some tests also read package fields such as
 * offlineMode and loadingView, or call IndexAdapter, OpenChapterTask and the parsers directly.
 */
package com.tordevio.dll.bookreader;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tordevio.wkhost.HostDownloadManager;
import com.tordevio.wkhost.PageActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookReaderTest extends Host {
    private static String text(PageActivity activity, BookViewId id) {
        return ((TextView) activity.findViewById(id.getId())).getText().toString();
    }

    private static int visibility(PageActivity activity, BookViewId id) {
        return activity.findViewById(id.getId()).getVisibility();
    }

    private static ListView index(PageActivity activity) {
        return activity.findViewById(BookViewId.INDEX_LISTVIEW.getId());
    }

    /**
     * The cover counts as shown once its ImageView holds any drawable.
     */
    private static boolean coverShown(PageActivity activity) {
        return ((ImageView) activity.findViewById(BookViewId.IMG_COVER.getId())).getDrawable() != null;
    }

    @Test
    public void coverPageComesFromTheServer() throws Exception {
        PageActivity activity = Host.open("BookReader", Host.bookIds());
        // The index adapter and the cover image both arrive later, so both are awaited before any
        // text is read.
        assertTrue(Host.await(() -> index(activity).getAdapter() != null && coverShown(activity)));
        assertEquals("分类: 小说", text(activity, BookViewId.CAT_NAME));
        assertEquals("作者: 测试作者", text(activity, BookViewId.AUTHOR_NAME));
        assertEquals("字数: 1200, 图片数: 1", text(activity, BookViewId.CHAR_COUNT));
        // Four rows: the three root chapters plus the one section nested under the second chapter.
        assertEquals(4, index(activity).getAdapter().getCount());
        assertFalse(((BookReader) activity.getPage()).offlineMode);
    }

    @Test
    public void downloadedBookIsReadFromItsFolder() throws Exception {
        System.setProperty("wk.server", "http://localhost:1/");
        File dir = Host.download();
        PageActivity activity = Host.open("BookReader", Host.bookIds());
        // offlineMode is already true right after opening, because the downloaded folder is found
        // while the server is unreachable.
        assertTrue(((BookReader) activity.getPage()).offlineMode);
        assertEquals("作者: 测试作者", text(activity, BookViewId.AUTHOR_NAME));
        assertEquals(4, index(activity).getAdapter().getCount());
        assertTrue(Host.await(() -> coverShown(activity)));
        // Position 2 is the nested section; its chapter intent must carry the offline flag and the
        // download folder's path.
        index(activity).performItemClick(null, 2, 2);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("ChapterPage", started.getStringExtra(PageActivity.PAGE));
        assertTrue(started.getBooleanExtra("offline_read", false));
        assertEquals(dir.getPath(), started.getStringExtra("offline_dir"));
    }

    @Test
    public void bundledBookWaitsForThePingAndStaysLocked() throws Exception {
        // In bundled mode an empty intent still yields the page key 12-345, so the ids do not come
        // from the intent.
        System.setProperty("wk.cover", "true");
        ActivityController<PageActivity> controller = Robolectric.buildActivity(PageActivity.class,
                PageActivity.forPage(Host.app(), "bookreader", "BookReader", new Intent()));
        PageActivity activity = controller.get();
        // Pausing the main looper before create holds back posted work, so the loading view can be
        // seen before it is hidden.
        shadowOf(activity.getMainLooper()).pause();
        controller.create();
        BookReader reader = (BookReader) activity.getPage();
        assertEquals("12-345", reader.pageKey());
        assertEquals(View.VISIBLE, reader.loadingView.getVisibility());
        // Idling runs the held work: the loading view is hidden, the index fills and cover.png is
        // written into the page's temp dir.
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(View.GONE, reader.loadingView.getVisibility());
        assertEquals(4, index(activity).getAdapter().getCount());
        assertTrue(new File(reader.getTmpDir(), "cover.png").exists());
        // The cover height is the screen height less 60dp, plus 35dp; for example, an 800px screen
        // at density 1 gives 740 + 35 = 775.
        int usable = activity.getWindowManager().getDefaultDisplay().getHeight() - reader.dpToPx(60);
        assertEquals(usable + reader.dpToPx(35),
                activity.findViewById(BookViewId.IMG_COVER.getId()).getLayoutParams().height);

        // Before a successful ping, a cover tap only shows the activation toast and leaves the
        // index hidden, and loadChapter starts nothing.
        activity.findViewById(BookViewId.IMG_COVER.getId()).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("需要联网激活"));
        assertEquals(View.GONE, visibility(activity, BookViewId.TAB_BODY_INDEX));
        reader.loadChapter(0);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A ping broadcast with SUCCESS false shows the network error toast.
        new BookReader.AppPingReceiver(reader).onReceive(activity, new Intent().putExtra("SUCCESS", false));
        assertEquals("加载失败，请确认网络已联通后再试！", ShadowToast.getTextOfLatestToast());

        // Chapter 3, the animation chapter, opens MyPlayer with the bundled asset URL and IS_FLASH
        // false.
        new OpenChapterTask(reader, 3).run();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("MyPlayer", started.getStringExtra(PageActivity.PAGE));
        assertEquals("file:///android_asset/data/12-345/anim.html", started.getStringExtra("URI"));
        assertFalse(started.getBooleanExtra("IS_FLASH", true));
        assertFalse(reader.isFlashChapter(4));
    }

    @Test
    public void coverTapShowsTheIndexAndBackReturns() throws Exception {
        PageActivity activity = Host.open("BookReader", Host.bookIds());
        BookReader reader = (BookReader) activity.getPage();
        assertTrue(Host.await(() -> index(activity).getAdapter() != null));
        // A cover tap switches to the index; the first back press returns to the cover without
        // finishing, and the second finishes.
        activity.findViewById(BookViewId.IMG_COVER.getId()).performClick();
        assertEquals(View.VISIBLE, visibility(activity, BookViewId.TAB_BODY_INDEX));
        assertEquals(View.GONE, visibility(activity, BookViewId.TAB_BODY_COVER));
        activity.onBackPressed();
        assertEquals(View.VISIBLE, visibility(activity, BookViewId.TAB_BODY_COVER));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // The switchers follow the tab: the index switcher's text is black while it is selected
        // and white otherwise.
        activity.findViewById(BookViewId.SWITCHER_INDEX.getId()).performClick();
        assertEquals(View.VISIBLE, visibility(activity, BookViewId.TAB_BODY_INDEX));
        assertEquals(Color.BLACK, ((TextView) activity.findViewById(BookViewId.SWITCHER_INDEX.getId())).getCurrentTextColor());
        activity.findViewById(BookViewId.SWITCHER_COVER.getId()).performClick();
        assertEquals(View.GONE, visibility(activity, BookViewId.TAB_BODY_INDEX));
        assertEquals(Color.WHITE, ((TextView) activity.findViewById(BookViewId.SWITCHER_INDEX.getId())).getCurrentTextColor());

        // After a new IndexAdapter is built over a one-chapter array, a cover tap starts a chapter
        // page with ch_index 0 instead of switching tabs.
        new IndexAdapter(reader, new JSONArray("[{\"title\":\"一\",\"wfile\":\"12-345/c1.dat\"}]"));
        activity.findViewById(BookViewId.IMG_COVER.getId()).performClick();
        assertEquals(0, shadowOf(activity).getNextStartedActivity().getIntExtra("ch_index", -1));
    }

    @Test
    public void indexRowsNestAndOpenTheirChapter() throws Exception {
        PageActivity activity = Host.open("BookReader", Host.bookIds());
        assertTrue(Host.await(() -> index(activity).getAdapter() != null));
        IndexAdapter adapter = (IndexAdapter) index(activity).getAdapter();
        // Titles in row order: the tree is flattened depth first, so chapter two's section sits at
        // position 2.
        String[] titles = {"第一章 出发", "第二章 山路", "第一节 林间", "第三章 动画"};
        for (int i = 0; i < titles.length; i++) {
            ViewGroup row = (ViewGroup) adapter.getView(i, null, null);
            TextView title = row.findViewById(BookViewId.INDEX_LINE_TITLE.getId());
            assertEquals(titles[i], title.getText().toString());
            boolean nested = i == 2;
            // A nested row has text size 15, left padding 50 and an icon width of 35; root rows
            // have 16, 0 and 40.
            assertEquals(nested ? 15 : 16, title.getTextSize(), 0.01);
            assertEquals(nested ? 50 : 0, row.getPaddingLeft());
            assertEquals(nested ? 35 : 40, row.findViewById(BookViewId.INDEX_LINE_ICON.getId()).getLayoutParams().width);
            // Every row has two children, plus one for rows 1 and 3 and another for row 3; for
            // example, row 3 has 2 + 1 + 1 = 4.
            int lines = (i == 1 || i == 3 ? 1 : 0) + (i == 3 ? 1 : 0);
            assertEquals(2 + lines, row.getChildCount());
        }
        index(activity).performItemClick(null, 2, 2);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("ChapterPage", started.getStringExtra(PageActivity.PAGE));
        // The chapter intent carries the position, both ids, the revision, and the whole decoded
        // book as book_root JSON with three root chapters.
        assertEquals(2, started.getIntExtra("ch_index", -1));
        assertEquals(12, started.getIntExtra("au_id", 0));
        assertEquals(345, started.getIntExtra("o_id", 0));
        assertEquals(2, started.getIntExtra("o_rev", 0));
        assertEquals(3, new JSONObject(started.getStringExtra("book_root")).getJSONArray("chapters").length());
        // Server mode adds no offline_read extra at all.
        assertFalse(started.hasExtra("offline_read"));
    }

    @Test
    public void downloadProgressShowsForThisBookOnly() throws Exception {
        PageActivity activity = Host.open("BookReader", Host.bookIds());
        BookReader reader = (BookReader) activity.getPage();
        HostDownloadManager downloads = (HostDownloadManager) Host.app().getDownloadManager();
        // Each broadcast is followed by an await so its receiver runs first. 12-345 at 40 shows
        // 40%, another book's key leaves it unchanged, and 12-345 at 100 clears the text and turns
        // offlineMode on.
        downloads.broadcast("12-345", 1, 40);
        Host.await(() -> true);
        assertEquals("40%", text(activity, BookViewId.DOWNLOAD_PROGRESS));
        downloads.broadcast("99-1", 0, 70);
        Host.await(() -> true);
        assertEquals("40%", text(activity, BookViewId.DOWNLOAD_PROGRESS));
        assertFalse(reader.offlineMode);
        downloads.broadcast("12-345", 0, 100);
        Host.await(() -> true);
        assertEquals("", text(activity, BookViewId.DOWNLOAD_PROGRESS));
        assertTrue(reader.offlineMode);
    }

    @Test
    public void bookDataDecodesOnlyWithItsIdsIntoTheChapterTree() throws Exception {
        byte[] data = Files.readAllBytes(new File(Host.BOOKS, "12-345/index.dat").toPath());
        // With work id 346 instead of 345, the XOR key differs and the bytes are not JSON, so
        // parse throws IllegalArgumentException.
        try {
            BookDataParser.decode(data, 12, 346);
            fail("decoded with the wrong ids");
        } catch (IllegalArgumentException expected) {
        }
        List<ChapterParser> roots = ChapterParser.parse(BookDataParser.decode(data, 12, 345).getJSONArray("chapters"), null);
        assertEquals(3, roots.size());
        assertEquals("第二章 山路", roots.get(1).title);
        assertEquals("12-345/c2.dat", roots.get(1).path);
        ChapterParser child = roots.get(1).children.get(0);
        // getLevel counts parents: a root chapter is 0 and its child is 1.
        assertEquals(0, roots.get(1).getLevel());
        assertEquals(1, child.getLevel());
        assertEquals("第一节 林间", child.title);
        // A chapter with no chapters array gets an empty list, not null.
        assertTrue(roots.get(2).children.isEmpty());
    }

    @Test
    public void categoryTextJoinsTheNonEmptyNames() throws Exception {
        PageActivity activity = Host.open("BookReader", Host.bookIds());
        ((BookReader) activity.getPage()).applyPubInfo(
                "{\"cat_idnames\":{\"1\":\"小说\",\"2\":\"\",\"5\":\"武侠\"}}".getBytes("UTF-8"));
        assertEquals("分类: 小说 武侠", text(activity, BookViewId.CAT_NAME));
        ((BookReader) activity.getPage()).applyPubInfo("{}".getBytes("UTF-8"));
        assertEquals("分类: ", text(activity, BookViewId.CAT_NAME));
    }
}
