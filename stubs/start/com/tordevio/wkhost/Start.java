// The start (not a test; run it with `mvn test -Dtest=Start`): plays the host's part under
// Robolectric. It serves the books folder wk.books with the book server stand-in, points the
// host's conf at it, opens BookReader for the book wk.book through the host's page Activity,
// waits until the page has loaded, prints the texts on screen and writes target/bookreader.png.
// wk.cover reads the book bundled in the assets; wk.downloaded puts it in the download folder.
package com.tordevio.wkhost;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        File books = new File(System.getProperty("wk.books", "stubs/assets/data"));
        String book = System.getProperty("wk.book", "12-345");
        BookServer server = new BookServer(books);
        try {
            System.setProperty("wk.server", server.url());
            HostApp app = (HostApp) RuntimeEnvironment.getApplication();
            if (Boolean.getBoolean("wk.downloaded")) {
                File target = new File(app.getWkDataHome() + "/downloaded/" + book);
                target.mkdirs();
                for (File f : new File(books, book).listFiles())
                    Files.copy(f.toPath(), new File(target, f.getName()).toPath());
            }
            String[] ids = book.split("-");
            Intent intent = PageActivity.forPage(app, "bookreader", "BookReader", new Intent()
                    .putExtra("au_id", Integer.parseInt(ids[0])).putExtra("o_id", Integer.parseInt(ids[1])));
            Activity activity = Robolectric.buildActivity(PageActivity.class, intent).setup().get();
            View root = activity.getWindow().getDecorView();
            for (int i = 0; i < 200 && !loaded(activity); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            printTexts(root);
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream("target/bookreader.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen: target/bookreader.png");
        } finally {
            server.stop();
        }
    }

    /** Loaded: the cover shows and the chapter index has its rows. */
    private static boolean loaded(Activity activity) {
        ImageView cover = activity.findViewById(1008); // BookViewId.IMG_COVER
        ListView index = activity.findViewById(1006); // BookViewId.INDEX_LISTVIEW
        return cover != null && cover.getDrawable() != null && index.getAdapter() != null;
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
