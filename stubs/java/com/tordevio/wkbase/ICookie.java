// Stand-in for the host framework's licence and ad cookie (not rebuilt).
package com.tordevio.wkbase;

import android.app.Activity;
import android.view.ViewGroup;

public interface ICookie {
    boolean isUnlocked();
    /** Asks the licence server to unlock; the answer goes to the notifier. */
    void showW(Activity activity, XCookieNotifier notifier);
    void cancelShowW();
    /** Shows the ads bar in the given container. */
    void showXBs(Activity activity, ViewGroup container, Object arg1, Object arg2);
    void cancelShowXBs();
}
