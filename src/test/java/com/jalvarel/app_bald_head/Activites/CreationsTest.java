/*
 * Tests My creations and the picture viewer against a pictures folder that @Before fills with
 * three small JPEGs, with storage granted. The grid must list and open pictures newest first, and
 * a missing folder must be created. Denied storage must leave the grid without an adapter until
 * the permission result arrives. The viewer must page and share the current picture through a
 * readable content Uri, and delete must ask first, then remove the file and return to a shorter
 * grid.
 */
package com.jalvarel.app_bald_head.Activites;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.jalvarel.app_bald_head.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

/** My creations and the viewer, with three saved pictures. */
@RunWith(RobolectricTestRunner.class)
public class CreationsTest {
    File folder;
    /**
     * Newest first, so pictures[i] is the file the grid shows at position i.
     */
    File[] pictures;

    static File creationsFolder() {
        // The Make me bald folder inside the shared Pictures directory, the folder the screens
        // read.
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + File.separator + "Make me bald");
    }

    /** Saved pictures, newest first, as the screens list them. */
    static File[] savePictures(File folder, int count) throws Exception {
        // mkdirs creates the folder and any missing parents, and does nothing if the folder
        // already exists.
        folder.mkdirs();
        for (int i = 0; i < count; i++) {
            Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
            // Each file gets its own fill: i = 1 gives 0xFF402010 and i = 2 gives 0xFF804020, so
            // the pictures' bytes differ.
            bitmap.eraseColor(0xFF000000 | (i * 0x402010));
            // Files are named IMG0.jpg, IMG1.jpg and so on; try-with-resources closes each stream
            // after compressing.
            try (OutputStream out = new FileOutputStream(new File(folder, "IMG" + i + ".jpg"))) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        // listFiles returns every file in the folder, so the result also holds pictures left from
        // earlier calls and its length can exceed count.
        File[] files = folder.listFiles();
        File[] newestFirst = new File[files.length];
        for (int i = 0; i < files.length; i++) {
            // Reverses the listed order: if listFiles gives IMG0, IMG1, IMG2, the result is IMG2,
            // IMG1, IMG0.
            newestFirst[i] = files[files.length - 1 - i];
        }
        return newestFirst;
    }

    static void grantStorage() {
        // Granted on the application's shadow, so permission checks made by the screens succeed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Runs before each test, so every test starts with three pictures and storage granted.
     */
    @Before
    public void savedPictures() throws Exception {
        folder = creationsFolder();
        pictures = savePictures(folder, 3);
        grantStorage();
    }

    static void idle() {
        // Runs the main looper's tasks that are due now, letting work posted by the screens run
        // before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void gridListsThePicturesAndOpensTheTappedOne() throws Exception {
        MyBaldCreationActivity creations = Robolectric.buildActivity(MyBaldCreationActivity.class).setup().get();
        RecyclerView grid = creations.findViewById(R.id.recyclerView);
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        MyBaldCreationActivity.GalleryAdapter adapter = (MyBaldCreationActivity.GalleryAdapter) grid.getAdapter();
        assertEquals(3, adapter.getItemCount());
        for (int i = 0; i < 3; i++) {
            // Position i holds pictures[i], so the grid is newest first.
            assertEquals(Uri.fromFile(pictures[i]), adapter.items.get(i).uri);
        }
        ImageView thumbnail = grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.myImg);
        // The thumbnail arrives asynchronously, so the test polls up to 500 times, idling the main
        // looper and sleeping 10 ms each round, about 5 s at most.
        for (int i = 0; i < 500 && thumbnail.getDrawable() == null; i++) {
            idle();
            Thread.sleep(10);
        }
        assertNotNull(thumbnail.getDrawable());

        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent view = shadowOf(creations).getNextStartedActivity();
        assertEquals(ViewBaldImageActivity.class.getName(), view.getComponent().getClassName());
        assertEquals(Uri.fromFile(pictures[1]).toString(), view.getStringExtra("Uri"));
        assertEquals(1, view.getIntExtra("pos", -1));

        // Back starts the home screen and finishes My creations.
        creations.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(creations).getNextStartedActivity().getComponent().getClassName());
        assertTrue(creations.isFinishing());
    }

    @Test
    public void missingFolderIsMadeAndDeniedStorageShowsNothingUntilGranted() throws Exception {
        for (File picture : pictures) {
            // The pictures are deleted first because File.delete removes only an empty directory.
            picture.delete();
        }
        folder.delete();
        MyBaldCreationActivity creations = Robolectric.buildActivity(MyBaldCreationActivity.class).setup().get();
        // With no folder the screen reports Source Not Found, creates the folder and shows an
        // empty grid.
        assertEquals("Source Not Found", ShadowToast.getTextOfLatestToast());
        assertTrue(folder.isDirectory());
        assertEquals(0, ((RecyclerView) creations.findViewById(R.id.recyclerView)).getAdapter().getItemCount());

        // With read permission denied, the screen reports it and never gives the grid an adapter.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        creations = Robolectric.buildActivity(MyBaldCreationActivity.class).setup().get();
        assertEquals("Storage Permission Denied!", ShadowToast.getTextOfLatestToast());
        assertNull(((RecyclerView) creations.findViewById(R.id.recyclerView)).getAdapter());

        // The user grants it in the screen's own dialog: the grid fills at once.
        savePictures(folder, 2);
        grantStorage();
        // Delivers the result for request code 1 with two granted entries; the grid must fill from
        // this callback alone, with the two new pictures.
        HomeTest.answerPermissions(creations, 1, creations.requiredPermissions,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED);
        assertEquals(2, ((RecyclerView) creations.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    ViewBaldImageActivity openViewer(int position) {
        // Builds the viewer with the same Uri and pos extras the grid sends when a picture is
        // tapped.
        Intent intent = new Intent().putExtra("Uri", Uri.fromFile(pictures[position]).toString()).putExtra("pos", position);
        return Robolectric.buildActivity(ViewBaldImageActivity.class, intent).setup().get();
    }

    /** The receiving app may read the shared Uri, and reads the picture from it. */
    static void assertShares(Intent send, File picture) throws Exception {
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared Uri must use the content scheme with read permission granted, and reading it
        // must return exactly the file's bytes.
        assertEquals(ContentResolver.SCHEME_CONTENT, shared.getScheme());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(shared)) {
            assertArrayEquals(Files.readAllBytes(picture.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void viewerPagesFromThePictureAndShares() throws Exception {
        ViewBaldImageActivity viewer = openViewer(1);
        ViewPager pager = viewer.findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        // The pos extra selects the opening page.
        assertEquals(1, pager.getCurrentItem());

        viewer.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertShares(send, pictures[1]);

        // Moving to page 2 without animation changes the current item at once. The next share must
        // send pictures[2], so sharing follows the shown page.
        pager.setCurrentItem(2, false);
        viewer.findViewById(R.id.share).performClick();
        send = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertShares(send, pictures[2]);

        viewer.findViewById(R.id.back).performClick();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void deleteAsksThenDeletesAndReturnsToCreations() {
        ViewBaldImageActivity viewer = openViewer(2);
        viewer.findViewById(R.id.delete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Really want to delete?", ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // No only closes the dialog, so after idling the file still exists.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(pictures[2].exists());

        viewer.findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(pictures[2].exists());
        assertEquals("BaldImage Deleted", ShadowToast.getTextOfLatestToast());
        // After Yes the file is gone and the viewer starts My creations, which then lists the two
        // remaining pictures.
        Intent back = shadowOf(viewer).getNextStartedActivity();
        assertEquals(MyBaldCreationActivity.class.getName(), back.getComponent().getClassName());
        MyBaldCreationActivity creations = Robolectric.buildActivity(MyBaldCreationActivity.class, back).setup().get();
        assertEquals(2, ((RecyclerView) creations.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }
}
