// Stand-in for the host framework (not rebuilt): the calls a page makes on it.
package com.tordevio.wkbase;

import android.app.Activity;
import android.content.Intent;

public interface WkFramework {
    WkConf getWkConf();
    /** The licence cookie, null until a ping has made one. */
    ICookie getCookie();
    /** Asks the host's server; the answer comes as the broadcast "<package>.APP_PING". */
    void ping();
    void startWkPage(Activity activity, String dll, String page, int requestCode, Intent intent);
}
