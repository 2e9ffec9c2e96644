package com.squareup.picasso;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;

import java.io.IOException;

import okio.Okio;
import okio.Source;

public class AndroidAssetRequestHandler extends RequestHandler {
    public final Object lock = new Object();
    public final Context context;
    /**
     * Fetched lazily by the first load.
     */
    public AssetManager assetManager;

    public AndroidAssetRequestHandler(Context context) {
        this.context = context;
    }

    @Override 
    public boolean canHandleRequest(Request data) {
        Uri uri = data.uri;
        return "file".equals(uri.getScheme()) && !uri.getPathSegments().isEmpty()
                && "android_asset".equals(uri.getPathSegments().get(0));
    }

    @Override 
    public RequestHandler.Result load(Request data, int networkPolicy) throws IOException {
        // AssetManager is fetched once on first load. The lock keeps concurrent loads from
        // fetching it twice.
        if (this.assetManager == null) {
            synchronized (this.lock) {
                if (this.assetManager == null) {
                    this.assetManager = this.context.getAssets();
                }
            }
        }
        String uriString = data.uri.toString();
        String assetPath = uriString.substring("file:///android_asset/".length());
        Source source = Okio.source(this.assetManager.open(assetPath));
        return new RequestHandler.Result(source, Picasso.LoadedFrom.DISK);
    }
}
