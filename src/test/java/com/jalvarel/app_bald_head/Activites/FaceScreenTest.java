/*
 * Robolectric tests that drive the face screen the way a user reaches it. openFaceScreen writes a
 * generated picture to the cache, feeds it to the home screen as the result of Select image, and
 * builds FaceDetection from the intent that home then starts. The tests check where the four
 * markers land and which drawables they use, the case with no face, how sampled decoding closes
 * its streams, and how dragging moves a marker. A final test checks colour sampling through
 * GaussianBlur. Detection normally runs inline because of the @Before hook; the first test swaps
 * in a queue so it can step through the background and UI parts separately.
 */
package com.jalvarel.app_bald_head.Activites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.jalvarel.app_bald_head.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import face.marker.BitmapLoader;
import face.marker.FaceMarkView;
import face.marker.GaussianBlur;
import face.marker.Marker;

/** The face screen opened from Select image, and colour sampling. */
@RunWith(RobolectricTestRunner.class)
public class FaceScreenTest {

    @Before
    public void detectOnTheCallingThread() {
        // Runs each background task at once on the calling thread, so a screen built in
        // openFaceScreen has finished detection by the time the main looper is idled. It is set
        // again before every test, and a test may replace it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** The user picks a 480x640 picture on home; the face screen opens on it. */
    static FaceDetection openFaceScreen(boolean withFace) throws Exception {
        Bitmap picture = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        // Without the oval the picture is flat grey. withFace adds a skin-coloured oval 240 by 360
        // pixels, centred at (240, 300).
        picture.eraseColor(0xFF202020);
        if (withFace) {
            Paint skin = new Paint();
            skin.setColor(0xFFE0C0A0);
            new Canvas(picture).drawOval(120, 120, 360, 480, skin);
        }
        // The file name is fixed, so each call overwrites the picture written by the previous
        // call.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.png");
        try (OutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.selectImageBtnId).performClick();
        // The pick intent must be read back, because receiveResult matches the result to the
        // request by that intent.
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Intent next = shadowOf(home).getNextStartedActivity();
        // This is built from the very intent home started, so FaceDetection receives whatever data
        // home forwarded. Idling the main looper delivers the results that detection posts.
        FaceDetection screen = Robolectric.buildActivity(FaceDetection.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    static boolean drawnWith(Marker marker, int drawable) {
        Bitmap expected = android.graphics.BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), drawable);
        // sameAs compares size, config and every pixel, so a marker drawn with another drawable,
        // or a scaled one, fails.
        return marker.bitmap.sameAs(expected);
    }

    @Test
    public void aFaceIsCroppedAndMarkedAndTheEditorOpens() throws Exception {
        List<Runnable> background = new ArrayList<>();
        // Tasks are queued instead of run, so the test decides when the background part happens.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        FaceDetection screen = openFaceScreen(true);
        FaceMarkView view = screen.faceMarkView;
        // Detection runs apart; the markers drawn and dragged change only on the UI thread.
        background.get(0).run();
        // Right after the background part the set holds 2 markers; only after the main looper
        // idles does it hold all 4.
        assertEquals(2, view.markerSet.markers.size());
        shadowOf(Looper.getMainLooper()).idle();
        int width = FaceDetection.screenWidth;
        assertEquals(RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels, width);

        // The crop, 3 eye distances wide, is scaled to the screen's width.
        assertEquals(width, FaceMarkView.sourceBitmap.getWidth(), 1);
        assertEquals(4, view.markerSet.markers.size());
        Marker leftEye = view.markerSet.getMarker(0), rightEye = view.markerSet.getMarker(1);
        Marker lip = view.markerSet.getMarker(2), chin = view.markerSet.getMarker(3);
        assertTrue(drawnWith(leftEye, R.drawable.eye_mark) && drawnWith(rightEye, R.drawable.eye_mark));
        assertTrue(drawnWith(lip, R.drawable.lip_mark) && drawnWith(chin, R.drawable.chin_mark));
        // A crop 3 eye distances wide scaled to the screen makes one eye distance width / 3
        // pixels. For a width of 320 that is about 106.7, which puts the lip about 106.7 and the
        // chin about 192 below the eye line.
        float eyes = width / 3f;
        assertEquals(eyes, rightEye.centerX - leftEye.centerX, 1);
        assertEquals(leftEye.centerY, rightEye.centerY, 0);
        assertEquals((leftEye.centerX + rightEye.centerX) / 2, lip.centerX, 0.5);
        assertEquals(lip.centerX, chin.centerX, 0);
        assertEquals(leftEye.centerY + eyes, lip.centerY, 1);
        assertEquals(leftEye.centerY + 1.8f * eyes, chin.centerY, 1);

        assertTrue(screen.nextButton.isEnabled());
        screen.nextButton.performClick();
        // After Next, the display and overlay fields point to the same Bitmap object, not to equal
        // copies.
        assertSame(FaceMarkView.displayBitmap, FaceMarkView.overlayBitmap);
        assertEquals(BaldImageResultActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPlainPictureHasNoFace() throws Exception {
        // This uses the inline executor from @Before, so detection and its UI update are both done
        // by the time the screen is returned.
        FaceDetection screen = openFaceScreen(false);
        assertEquals(0, screen.faceMarkView.markerSet.markers.size());
        assertEquals("NO Face Detected", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.nextButton.isEnabled());
    }

    @Test
    public void thePictureIsSampledAndItsStreamsClosed() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picture = Uri.parse("content://media/external/images/media/8");
        List<InputStream> closed = new ArrayList<>();
        // The supplier makes a new stream for every open, and each close is recorded. The count
        // below is therefore the number of close calls made by decodeSampled.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(picture,
                () -> new ByteArrayInputStream(png.toByteArray()) {
                    @Override
                    public void close() {
                        closed.add(this);
                    }
                });
        // An 8x8 picture asked for at 4x4 comes back 4 pixels wide.
        assertEquals(4, BitmapLoader.decodeSampled(RuntimeEnvironment.getApplication(), picture, 4, 4).getWidth());
        assertEquals(2, closed.size());
    }

    static void touch(FaceMarkView view, int action, float x, float y) {
        // The event goes straight to onTouchEvent, skipping dispatch, with down time 0 and no meta
        // state.
        view.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    @Test
    public void aMarkerIsDraggedWithinTheView() throws Exception {
        FaceMarkView view = openFaceScreen(true).faceMarkView;
        Marker lip = view.markerSet.getMarker(2);
        float x = lip.centerX, y = lip.centerY;

        // Pressing on the lip's centre selects the lip, so the following moves shift it by the
        // same offset as the finger.
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_MOVE, x + 10, y + 5);
        assertEquals(x + 10, lip.centerX, 0);
        assertEquals(y + 5, lip.centerY, 0);
        // Past the left edge the move is undone; past the bottom it stops at the edge.
        touch(view, MotionEvent.ACTION_MOVE, x - 1000, y + 5000);
        assertEquals(x + 10, lip.centerX, 0);
        // The lip stops exactly at viewHeight, the bottom edge, and its x stays where the last
        // accepted move left it.
        assertEquals(FaceMarkView.viewHeight, lip.centerY, 0);
        touch(view, MotionEvent.ACTION_UP, x, y);

        // Once released, moving drags nothing; a touch beside every marker selects none.
        touch(view, MotionEvent.ACTION_MOVE, x + 50, y);
        touch(view, MotionEvent.ACTION_DOWN, 1, 1);
        touch(view, MotionEvent.ACTION_MOVE, 30, 30);
        assertEquals(x + 10, lip.centerX, 0);
        assertEquals(-1, view.markerSet.selectedIndex);
    }

    @Test
    public void sampleColorKeepsTheBlurredMiddlePixel() {
        // The view is made with only a context and is never laid out; sampleColor needs only the
        // bitmap it is given.
        FaceMarkView view = new FaceMarkView(RuntimeEnvironment.getApplication());
        Bitmap dot = Bitmap.createBitmap(9, 9, Bitmap.Config.ARGB_8888);
        dot.eraseColor(0xFF000000);
        // A black 9x9 square with one white pixel in the middle, at (4, 4).
        dot.setPixel(4, 4, 0xFFFFFFFF);

        // Radius 1 keeps 0.978 of the dot on each axis: 255 -> 249 -> 244.
        view.sampleColor(dot, 2, 1);
        assertEquals(0xFFF4F4F4, view.sampleColor2);
        assertEquals(0xFF888888, view.sampleColor0);
        // Radius 0 skips the blur.
        view.sampleColor(dot, 3, 0);
        assertEquals(0xFFFFFFFF, view.sampleColor3);

        // Edge action 2 wraps a row: its first pixel is its last one's neighbour.
        GaussianBlur blur = new GaussianBlur();
        blur.setRadius(1);
        int[] out = new int[3];
        // The row is white, black, black, with width 3 and height 1. With wrapping, pixel 1 has
        // neighbours 0 (white) and 2 (black), and pixel 2 has neighbours 1 (black) and 0 (white).
        // Each black pixel therefore sees one white neighbour, so both outputs are equal.
        GaussianBlur.convolve(blur.kernel, new int[]{0xFFFFFFFF, 0xFF000000, 0xFF000000}, out, 3, 1, false, false, false, 2);
        assertEquals(out[1], out[2]);
    }
}
