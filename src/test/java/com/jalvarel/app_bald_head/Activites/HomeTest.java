/*
 * Robolectric tests of MainActivity as the user meets it, from a freshly set-up instance in each
 * test. They cover the start-up permission request and ad views, the menu's privacy link, picking
 * or capturing a picture to reach FaceDetection, the How to use screen, and the leave dialog
 * behind Back. Permission requests show up as started activities with the REQUEST_PERMISSIONS
 * action, so nextStarted skips past them. answerPermissions sends replies back through the same
 * activity-result path that requestPermissions uses.
 */
package com.jalvarel.app_bald_head.Activites;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.applovin.mediation.ads.MaxAdView;
import com.jalvarel.app_bald_head.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** The home screen as the user meets it. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    ActivityController<MainActivity> controller;
    MainActivity activity;
    ShadowActivity home;

    @Before
    public void startHome() {
        // imageUri is static, so it is cleared before each test; otherwise a value left by one
        // test could leak into the next.
        MainActivity.imageUri = null;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        home = shadowOf(activity);
    }

    /** The next screen started, past the permission dialogs. */
    Intent nextStarted() {
        Intent intent = home.getNextStartedActivity();
        // This drops every queued permission request ahead of the first real screen, and returns
        // null when nothing else was started.
        while (intent != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
            intent = home.getNextStartedActivity();
        }
        return intent;
    }

    /** The user answers the permission dialog of the request made with requestCode. */
    static void answerPermissions(Activity activity, int requestCode, String[] permissions, int... results) {
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        // The "@android:requestPermissions:" who-string is the prefix under which Activity routes
        // a result to onRequestPermissionsResult instead of onActivityResult.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", requestCode, Activity.RESULT_OK, answer);
    }

    Bitmap read(Uri uri) throws Exception {
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            // try-with-resources closes the stream even when decoding fails; a stream that does
            // not decode gives null.
            return BitmapFactory.decodeStream(in);
        }
    }

    static void writeJpeg(OutputStream out) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF336699);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        // The stream is closed here, so callers hand over ownership and must not write to it
        // afterwards.
        out.close();
    }

    @Test
    public void homeOpensAsksForPermissionsAndShowsTheBanner() throws Exception {
        assertEquals(R.id.ln1, home.getContentView().getId());
        // The default picture is the round image's drawable.
        assertTrue(read(MainActivity.imageUri).sameAs(BitmapFactory.decodeResource(activity.getResources(), R.drawable.face)));
        ShadowActivity.PermissionsRequest request = home.getLastRequestedPermission();
        // The start-up request uses code 1 and asks for three permissions, in this order.
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, request.requestedPermissions);
        LinearLayout ads = activity.findViewById(R.id.ad_view_container);
        assertTrue(ads.getChildAt(0) instanceof MaxAdView);
        assertNotNull(activity.interstitialAd);
    }

    @Test
    public void menuOpensThePrivacyPolicy() {
        activity.findViewById(R.id.menu_info).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The click listener is called directly with the privacy item, as if the user had tapped
        // it.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.privacyPolicyMenuItemId));
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse(activity.getString(R.string.privacy_policy_link)), intent.getData());
    }

    @Test
    public void selectImagePicksAndOpensTheFaceScreen() throws Exception {
        activity.findViewById(R.id.selectImageBtnId).performClick();
        ShadowActivity.IntentForResult pick = home.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Picking an image uses request code 100, while the camera capture further down uses 1.
        assertEquals(100, pick.requestCode);
        // This empties the queue of screens already started, so the null check below sees only
        // what the cancelled result starts.
        nextStarted();

        home.receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertEquals("No Image Selected", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());

        File jpeg = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        writeJpeg(new FileOutputStream(jpeg));
        home.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
        // The picked URI is stored as it is in the static imageUri before FaceDetection starts.
        assertEquals(Uri.fromFile(jpeg), MainActivity.imageUri);
        assertEquals(FaceDetection.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void takePictureAsksForTheCameraThenCaptures() throws Exception {
        ShadowActivity.PermissionsRequest atStart = home.getLastRequestedPermission();
        // All start-up permissions are denied first, so a tap on Take picture has to ask for the
        // camera itself.
        answerPermissions(activity, 1, atStart.requestedPermissions, PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED);
        activity.findViewById(R.id.takePictureBtnID).performClick();
        ShadowActivity.PermissionsRequest request = home.getLastRequestedPermission();
        // The camera request uses code 100, not 1, so its answer is not confused with the start-up
        // request.
        assertEquals(100, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);

        answerPermissions(activity, 100, request.requestedPermissions, PackageManager.PERMISSION_DENIED);
        assertEquals("camera permission denied", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());

        // The grant is also recorded on the application, so permission checks made after the
        // answer agree with it.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        answerPermissions(activity, 100, request.requestedPermissions, PackageManager.PERMISSION_GRANTED);
        assertEquals("camera permission granted", ShadowToast.getTextOfLatestToast());
        ShadowActivity.IntentForResult capture = home.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        assertEquals(1, capture.requestCode);
        // The camera is told to write into the same URI that imageUri holds, so the photo can be
        // found later through that static field.
        Uri photo = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertNotNull(photo);
        assertEquals(photo, MainActivity.imageUri);

        home.receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
        assertEquals("No Image Captured", ShadowToast.getTextOfLatestToast());

        // With the permission held, a tap goes straight to the camera, which writes the photo
        // while the screen turns and is made anew.
        activity.findViewById(R.id.takePictureBtnID).performClick();
        capture = home.getNextStartedActivityForResult();
        photo = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera's work is stood in for: a 64x48 JPEG is written to the URI it was given.
        writeJpeg(activity.getContentResolver().openOutputStream(photo));
        activity = controller.recreate().get();
        home = shadowOf(activity);
        // The result reaches the new instance with no data. It can still find the photo only
        // through the static imageUri, which is why the decoded width is 64.
        home.internalCallDispatchActivityResult(null, 1, Activity.RESULT_OK, null);
        assertEquals(FaceDetection.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(64, read(MainActivity.imageUri).getWidth());
    }

    @Test
    public void howToUseOpensItsScreen() {
        activity.findViewById(R.id.howToUseBtnId).performClick();
        Intent intent = nextStarted();
        assertEquals(HowToUse.class.getName(), intent.getComponent().getClassName());
        HowToUse howToUse = Robolectric.buildActivity(HowToUse.class, intent).setup().get();
        // The How to use screen's content view is a single TextView, and it must have some text.
        assertTrue(((TextView) shadowOf(howToUse).getContentView()).getText().length() > 0);
    }

    @Test
    public void backAsksBeforeLeaving() {
        // Back does not close home; it starts FinishActivity, which asks first.
        activity.onBackPressed();
        Intent intent = nextStarted();
        assertEquals(FinishActivity.class.getName(), intent.getComponent().getClassName());

        FinishActivity stay = Robolectric.buildActivity(FinishActivity.class, intent).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to leave?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Both answers end with the dialog's activity finishing; a separate instance is built for
        // each button.
        assertTrue(stay.isFinishing());

        FinishActivity leave = Robolectric.buildActivity(FinishActivity.class, intent).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(leave.isFinishing());
    }
}
