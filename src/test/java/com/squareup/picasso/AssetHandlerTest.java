package com.squareup.picasso;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;

import okio.Okio;

/**
 * Picasso answers file:///android_asset/ requests through AndroidAssetRequestHandler with the
 * asset's bytes.
 */
@RunWith(RobolectricTestRunner.class)
public class AssetHandlerTest {

    @Test
    public void assetUriIsAnsweredWithTheAssetBytes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AndroidAssetRequestHandler handler = new AndroidAssetRequestHandler(context);
        Request request = new Request.Builder(Uri.parse("file:///android_asset/All_Fonts/DejaVuSerif.ttf")).build();

        assertTrue(handler.canHandleRequest(request));
        // 0 is the network policy; an asset load does not use it.
        RequestHandler.Result result = handler.load(request, 0);
        byte[] expected;
        try (InputStream in = context.getAssets().open("All_Fonts/DejaVuSerif.ttf")) {
            expected = Okio.buffer(Okio.source(in)).readByteArray();
        }
        assertArrayEquals(expected, Okio.buffer(result.getSource()).readByteArray());
        assertEquals(Picasso.LoadedFrom.DISK, result.getLoadedFrom());
    }

    @Test
    public void otherUrisAreLeftToTheOtherHandlers() {
        AndroidAssetRequestHandler handler = new AndroidAssetRequestHandler(RuntimeEnvironment.getApplication());
        assertFalse(handler.canHandleRequest(new Request.Builder(Uri.parse("file:///sdcard/a.png")).build()));
        // A content URI is refused even when its path names android_asset, so only the file scheme
        // with that first path segment is accepted.
        assertFalse(handler.canHandleRequest(new Request.Builder(Uri.parse("content://media/android_asset/a.png")).build()));
    }
}
