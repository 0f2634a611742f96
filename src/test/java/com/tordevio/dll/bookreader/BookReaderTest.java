package com.tordevio.dll.bookreader;

import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tordevio.wkhost.BookServer;
import com.tordevio.wkhost.PageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BookReaderTest {
    private BookServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.serve();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("wk.cover");
    }

    private static String text(PageActivity activity, BookViewId id) {
        return ((TextView) activity.findViewById(id.getId())).getText().toString();
    }

    @Test
    public void coverPageComesFromTheServer() throws Exception {
        PageActivity activity = Host.open("BookReader", Host.bookIds());
        ListView index = activity.findViewById(BookViewId.INDEX_LISTVIEW.getId());
        ImageView cover = activity.findViewById(BookViewId.IMG_COVER.getId());
        assertTrue(Host.await(() -> index.getAdapter() != null && cover.getDrawable() != null));
        assertEquals("分类: 小说", text(activity, BookViewId.CAT_NAME));
        assertEquals("作者: 测试作者", text(activity, BookViewId.AUTHOR_NAME));
        assertEquals("字数: 1200, 图片数: 1", text(activity, BookViewId.CHAR_COUNT));
        assertEquals(4, index.getAdapter().getCount());
        BookReader reader = (BookReader) activity.getPage();
        assertEquals("12-345", reader.pageKey());
        assertTrue(!reader.offlineMode);
    }
}
