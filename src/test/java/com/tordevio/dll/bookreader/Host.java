/*
 * Starts a book server over the sample books folder before each Robolectric test and stops it
 * after, putting its base URL in the wk.server system property that the host's configuration
 * reads. Helpers open a bookreader page through the host's page Activity, copy the sample book
 * into the download folder, build the book-id extras, and pump the main looper while polling a
 * condition.
 */
package com.tordevio.dll.bookreader;

import android.content.Intent;
import android.os.Looper;

import com.tordevio.wkhost.BookServer;
import com.tordevio.wkhost.HostApp;
import com.tordevio.wkhost.PageActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Base of the tests: the sample book's server, and pages opened as the host opens them. */
public abstract class Host {
    static final File BOOKS = new File("stubs/assets/data");
    BookServer server;

    @Before
    public void setUp() throws Exception {
        server = serve();
    }

    @After
    public void tearDown() {
        server.stop();
        // Clears cover mode so a test that set wk.cover leaves no trace for the next test.
        System.clearProperty("wk.cover");
    }

    static BookServer serve() throws IOException {
        BookServer server = new BookServer(BOOKS);
        System.setProperty("wk.server", server.url());
        return server;
    }

    static HostApp app() {
        return (HostApp) RuntimeEnvironment.getApplication();
    }

    /** Puts the sample book in the host's download folder. */
    static File download() throws IOException {
        File dir = new File(app().getWkDataHome() + "/downloaded/12-345");
        dir.mkdirs();
        // Files.copy throws if a target file already exists, so this runs at most once per test.
        for (File f : new File(BOOKS, "12-345").listFiles())
            Files.copy(f.toPath(), new File(dir, f.getName()).toPath());
        return dir;
    }

    static PageActivity open(String page, Intent extras) {
        return Robolectric.buildActivity(PageActivity.class,
                PageActivity.forPage(app(), "bookreader", page, extras)).setup().get();
    }

    static Intent bookIds() {
        return new Intent().putExtra("au_id", 12).putExtra("o_id", 345);
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    static boolean await(BooleanSupplier done) throws InterruptedException {
        // Each round idles the looper before checking, then sleeps 50 ms; 200 rounds give the
        // ten-second bound.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean())
                return true;
            Thread.sleep(50);
        }
        return false;
    }
}
