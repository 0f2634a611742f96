// Host stand-in's page Activity (not the real host): makes the page that startWkPage names, sets
// its properties, calls onCreate and forwards the activity's events and download broadcasts.
package com.tordevio.wkhost;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.tordevio.wkbase.WkFramework;
import com.tordevio.wkbase.WkObjectEnv;
import com.tordevio.wkbase.WkPage;

public class PageActivity extends Activity {
    public static final String DLL = "wk.dll";
    public static final String PAGE = "wk.page";
    private WkPage page;

    private final BroadcastReceiver downloads = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            page.onWkBroadcastReceive(intent);
        }
    };

    /** The intent that opens the page named by dll and page, with the page's own extras. */
    public static Intent forPage(Context context, String dll, String page, Intent intent) {
        return intent.setClass(context, PageActivity.class).putExtra(DLL, dll).putExtra(PAGE, page);
    }

    public WkPage getPage() {
        return page;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String dll = getIntent().getStringExtra(DLL);
        try {
            page = (WkPage) Class.forName("com.tordevio.dll." + dll + "."
                    + getIntent().getStringExtra(PAGE)).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
        ((WkObjectEnv) page).setWkProperty("dll.zipFile", getFilesDir() + "/dll/" + dll + ".zip");
        ((WkObjectEnv) page).setWkProperty("dll.dll_ver", 1);
        page.onCreate((WkFramework) getApplication(), this);
        registerReceiver(downloads, new IntentFilter(getPackageName() + HostDownloadManager.ACTION));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The page sees each touch first; the views still get it, so links stay clickable.
        page.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return page.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        if (!page.onBackPressed())
            super.onBackPressed();
    }

    @Override
    public void onUserInteraction() {
        page.onUserInteraction();
    }

    @Override
    protected void onUserLeaveHint() {
        page.onUserLeaveHint();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        page.onConfigurationChanged(newConfig);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        page.onLowMemory();
    }

    @Override
    protected void onResume() {
        super.onResume();
        page.onResume();
    }

    @Override
    protected void onPause() {
        page.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(downloads);
        page.onDestroy();
        super.onDestroy();
    }
}
