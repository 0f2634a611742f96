// Host stand-in (not the real host app): the Application that loads the bookreader pages. It is
// the WkFramework and WkAppService; the book server's address comes from the system property
// wk.server, cover mode from wk.cover.
package com.tordevio.wkhost;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.tordevio.wkbase.ICookie;
import com.tordevio.wkbase.WkAppService;
import com.tordevio.wkbase.WkConf;
import com.tordevio.wkbase.WkDownloadManager;
import com.tordevio.wkbase.WkFramework;

public class HostApp extends Application implements WkFramework, WkAppService {
    private ICookie cookie;
    private HostDownloadManager downloadManager;

    @Override
    public WkConf getWkConf() {
        return new WkConf(System.getProperty("wk.server", "http://localhost/"));
    }

    @Override
    public ICookie getCookie() {
        return cookie;
    }

    @Override
    public void ping() {
        cookie = new LockedCookie();
        sendBroadcast(new Intent(getPackageName() + ".APP_PING")
                .putExtra("SUCCESS", true).putExtra("MSG", "pong"));
    }

    @Override
    public void startWkPage(Activity activity, String dll, String page, int requestCode, Intent intent) {
        activity.startActivityForResult(PageActivity.forPage(activity, dll, page, intent), requestCode);
    }

    @Override
    public String getWkDataHome() {
        return getFilesDir() + "/wk";
    }

    @Override
    public boolean isCoverMode() {
        return Boolean.getBoolean("wk.cover");
    }

    @Override
    public WkDownloadManager getDownloadManager() {
        if (downloadManager == null)
            downloadManager = new HostDownloadManager(this);
        return downloadManager;
    }
}
