// AQuery's AjaxCallback under its short name: AQuery's callback goes to the abstract a().
package com.a.b;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

public abstract class c extends AjaxCallback<Object> {
    public abstract void a(String url, Object object, d status);

    @Override
    public void callback(String url, Object object, AjaxStatus status) {
        a(url, object, new d(status));
    }

    public c c(boolean fileCache) {
        fileCache(fileCache);
        return this;
    }
}
