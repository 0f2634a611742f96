// Host stand-in's download manager (not the real one): a book counts as downloaded when its
// folder under <data home>/downloaded/ holds pubInfo; progress is what it last broadcast.
package com.tordevio.wkhost;

import android.content.Intent;

import com.tordevio.wkbase.WkDownloadManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class HostDownloadManager implements WkDownloadManager {
    public static final String ACTION = ".DOWNLOAD";
    private final HostApp app;
    private final Map<String, Integer> progress = new HashMap<>();

    HostDownloadManager(HostApp app) {
        this.app = app;
    }

    @Override
    public boolean hasBeenDownloaded(String bookId) {
        return new File(app.getWkDataHome() + "/downloaded/" + bookId, "pubInfo").exists();
    }

    @Override
    public boolean isDownloading(String bookId) {
        return progress.containsKey(bookId) && !hasBeenDownloaded(bookId);
    }

    @Override
    public int getProgressByID(String bookId) {
        Integer p = progress.get(bookId);
        return p == null ? 0 : p;
    }

    /** Tells the pages how a download goes; status 0 means finished. */
    public void broadcast(String bookId, int status, int percent) {
        progress.put(bookId, percent);
        app.sendBroadcast(new Intent(app.getPackageName() + ACTION)
                .putExtra("id", bookId).putExtra("status", status).putExtra("progress", percent));
    }
}
