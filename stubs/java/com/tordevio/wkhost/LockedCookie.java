// Licence and ad stand-in (not the real service): the licence server always refuses, and no
// setting, key or date unlocks it; the ad calls do nothing.
package com.tordevio.wkhost;

import android.app.Activity;
import android.view.ViewGroup;

import com.tordevio.wkbase.ICookie;
import com.tordevio.wkbase.XCookieNotifier;

class LockedCookie implements ICookie {
    @Override
    public boolean isUnlocked() {
        return false;
    }

    @Override
    public void showW(Activity activity, XCookieNotifier notifier) {
        notifier.onFailure("licence refused");
    }

    @Override
    public void cancelShowW() {
    }

    @Override
    public void showXBs(Activity activity, ViewGroup container, Object arg1, Object arg2) {
    }

    @Override
    public void cancelShowXBs() {
    }
}
