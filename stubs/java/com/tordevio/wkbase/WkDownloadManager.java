// Stand-in for the host framework's download manager (not rebuilt): book downloads by book id.
package com.tordevio.wkbase;

public interface WkDownloadManager {
    boolean hasBeenDownloaded(String bookId);
    boolean isDownloading(String bookId);
    int getProgressByID(String bookId);
}
