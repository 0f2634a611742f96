// Stand-in for the host framework's app service (not rebuilt).
package com.tordevio.wkbase;

public interface WkAppService {
    String getWkDataHome();
    /** True when the book is bundled in the app's assets. */
    boolean isCoverMode();
    WkDownloadManager getDownloadManager();
}
