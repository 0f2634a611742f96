// AQuery's AjaxStatus under its short name.
package com.a.b;

import com.androidquery.callback.AjaxStatus;

public class d {
    public final AjaxStatus status;

    d(AjaxStatus status) {
        this.status = status;
    }
}
