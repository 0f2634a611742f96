// Stand-in for the host framework's object environment (not rebuilt): what a page tells the host.
package com.tordevio.wkbase;

import android.app.Activity;

public interface WkObjectEnv {
    Activity getActivity();
    int getDllVer();
    WkAppService getWkAppService();
    WkFramework getWkFramework();
    Object getWkProperty(String key);
    void setWkProperty(String key, Object object);
}
