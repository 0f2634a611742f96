// Stand-in for the host framework's licence answer callback (not rebuilt).
package com.tordevio.wkbase;

public interface XCookieNotifier {
    void onSuccess();
    void onFailure(String message);
    void onDismiss();
}
