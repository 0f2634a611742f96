// The AQuery library (com.googlecode.android-query) under the short names the code calls; each
// member hands on to the served AbstractAQuery.
package com.a;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AbstractAQuery;

@SuppressWarnings({"rawtypes", "unchecked"})
public class a_2 extends AbstractAQuery<a_2> {
    public a_2(Activity activity) {
        super(activity);
    }

    public a_2(View root) {
        super(root);
    }

    public a_2 a(int id) {
        return id(id);
    }

    public a_2 a(CharSequence text) {
        return text(text);
    }

    public View a() {
        return getView();
    }

    public a_2 b() {
        return gone();
    }

    public a_2 c() {
        return invisible();
    }

    public a_2 d() {
        return visible();
    }

    public TextView e() {
        return getTextView();
    }

    public Button f() {
        return getButton();
    }

    public ListView g() {
        return getListView();
    }

    public a_2 b(int color) {
        return textColor(color);
    }

    public a_2 a(float size) {
        return textSize(size);
    }

    public a_2 a(Bitmap bitmap) {
        return image(bitmap);
    }

    public a_2 a(String url, boolean memCache, boolean fileCache) {
        return image(url, memCache, fileCache);
    }

    public a_2 a(int height, boolean dip) {
        return height(height, dip);
    }

    public a_2 a(String url, Class type, com.a.b.c callback) {
        return ajax(url, type, callback);
    }
}
