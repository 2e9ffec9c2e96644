package com.squareup.picasso;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;

import java.io.IOException;

import okio.Okio;
import okio.Source;

public class b_2 extends RequestHandler {
    public final Object b = new Object();
    public final Context a;
    public AssetManager c;

    public b_2(Context context) {
        this.a = context;
    }

    @Override 
    public boolean canHandleRequest(Request data) {
        Uri uri = data.uri;
        return "file".equals(uri.getScheme()) && !uri.getPathSegments().isEmpty()
                && "android_asset".equals(uri.getPathSegments().get(0));
    }

    @Override 
    public RequestHandler.Result load(Request data, int networkPolicy) throws IOException {
        // AssetManager is fetched once on first load. The lock on b keeps concurrent loads from
        // fetching it twice.
        if (this.c == null) {
            synchronized (this.b) {
                if (this.c == null) {
                    this.c = this.a.getAssets();
                }
            }
        }
        String uriString = data.uri.toString();
        String assetPath = uriString.substring("file:///android_asset/".length());
        Source source = Okio.source(this.c.open(assetPath));
        Picasso.LoadedFrom loadedFrom = Picasso.LoadedFrom.DISK;
        return new RequestHandler.Result(source, loadedFrom);
    }
}
