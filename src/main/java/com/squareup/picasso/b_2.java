package com.squareup.picasso;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;

import java.io.IOException;

import m8.y_2;

public class b_2 extends q_2 {
    public final Object b = new Object();
    public final Context a;
    public AssetManager c;

    public b_2(Context context) {
        this.a = context;
    }

    @Override 
    public boolean c(o_2 data) {
        Uri uri = data.c;
        return "file".equals(uri.getScheme()) && !uri.getPathSegments().isEmpty()
                && "android_asset".equals(uri.getPathSegments().get(0));
    }

    @Override 
    public q_2.a_2 f(o_2 data, int networkPolicy) throws IOException {
        // AssetManager is fetched once on first load. The lock on b keeps concurrent loads from
        // fetching it twice.
        if (this.c == null) {
            synchronized (this.b) {
                if (this.c == null) {
                    this.c = this.a.getAssets();
                }
            }
        }
        String uriString = data.c.toString();
        String assetPath = uriString.substring("file:///android_asset/".length());
        y_2 source = m8.o_2.f(this.c.open(assetPath));
        m_2.d_2 loadedFrom = m_2.d_2.DISK;
        return new q_2.a_2(source, loadedFrom);
    }
}
