/*
 * Tests the editor opened as FaceDetection's Next opens it, by placing a prepared bitmap in
 * FaceMarkView.overlayBitmap before building BaldImageResultActivity. The picture and the bald
 * head must be shown. The text panel must apply colour and font and add only non-empty text, and
 * emoji, undo and redo must change the layer count. Back must close the panel before asking to
 * discard. Save must ask for storage, write a picture the size of the editor view and open the
 * result screen.
 */
package com.jalvarel.app_bald_head.Activites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvarel.app_bald_head.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import editor.ColorAdapter;
import editor.ColorPalette;
import editor.FontAdapter;
import face.marker.FaceMarkView;
import java.io.InputStream;
import ja.burhanrashid52.photoeditor.PhotoEditorView;

/** The editor opened as the face screen opens it, saving, and the result screen. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    BaldImageResultActivity editor;
    PhotoEditorView photo;

    @Before
    public void openEditor() throws Exception {
        Bitmap prepared = Bitmap.createBitmap(320, 400, Bitmap.Config.ARGB_8888);
        // A uniform fill, so any pixel of the shown or saved picture that comes from it reads
        // 0xFFE0C0A0.
        prepared.eraseColor(0xFFE0C0A0);
        FaceMarkView.overlayBitmap = prepared;
        editor = Robolectric.buildActivity(BaldImageResultActivity.class).setup().get();
        photo = editor.findViewById(R.id.photoEditorView);
        // Glide hands the picture over from its own threads.
        for (int i = 0; i < 500 && photo.getSource().getDrawable() == null; i++) {
            idle();
            Thread.sleep(10);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void click(int id) {
        editor.findViewById(id).performClick();
        // Idles after each click so the work the click posts runs before the test checks its
        // effect.
        idle();
    }

    static void clickItem(RecyclerView list, int position) {
        // measure(0, 0) passes unspecified specs and layout gives a 1000 by 200 box, so the list
        // creates view holders; without them findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 200);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void showsThePictureWithTheBaldHead() {
        Bitmap shown = ((BitmapDrawable) photo.getSource().getDrawable()).getBitmap();
        // Pixel (10, 10) lies in the uniform fill, so it must match the prepared colour exactly.
        assertEquals(0xFFE0C0A0, shown.getPixel(10, 10));
        ImageView bald = photo.findViewById(ja.burhanrashid52.photoeditor.R.id.imgPhotoEditorImage);
        Bitmap expected = BitmapFactory.decodeResource(editor.getResources(), R.drawable.bald9);
        // sameAs compares size, config and every pixel, so the overlay must be exactly the bald9
        // drawable.
        assertTrue(((BitmapDrawable) bald.getDrawable()).getBitmap().sameAs(expected));
    }

    @Test
    public void textPanelSetsColourAndFontAndAddsText() {
        View panel = editor.findViewById(R.id.frame_textview);
        EditText field = editor.findViewById(R.id.edit_font);
        RecyclerView list = editor.findViewById(R.id.recycle_color);
        click(R.id.btnText);
        assertEquals(View.VISIBLE, panel.getVisibility());

        click(R.id.iv_txtcolor);
        // The colour button fills the shared list with a ColorAdapter over the whole palette.
        assertEquals(ColorPalette.colors.length, ((ColorAdapter) list.getAdapter()).getItemCount());
        clickItem(list, 2);
        assertEquals(ColorPalette.colors[2], field.getCurrentTextColor());

        click(R.id.tv_font);
        // The font button swaps the same list to a FontAdapter whose first entry is a path below
        // the assets folder.
        FontAdapter fonts = (FontAdapter) list.getAdapter();
        assertEquals("All_Fonts/DejaVuSerif.ttf", fonts.fonts.get(0));
        Typeface before = field.getTypeface();
        clickItem(list, 0);
        // A tapped font must give the field a new Typeface object.
        assertNotSame(before, field.getTypeface());

        int views = photo.getChildCount();
        click(R.id.tv_done);
        // Done with an empty field adds no layer and keeps the panel open.
        assertEquals(views, photo.getChildCount());
        assertEquals(View.VISIBLE, panel.getVisibility());
        field.setText("Hello");
        click(R.id.tv_done);
        // With text, Done adds one layer carrying the text and the chosen colour, and hides the
        // panel.
        assertEquals(views + 1, photo.getChildCount());
        TextView text = photo.findViewById(ja.burhanrashid52.photoeditor.R.id.tvPhotoEditorText);
        assertEquals("Hello", text.getText().toString());
        assertEquals(ColorPalette.colors[2], text.getCurrentTextColor());
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void emojiIsAddedAndUndoRedoFollow() {
        int views = photo.getChildCount();
        click(R.id.btnEmojies);
        GridView grid = (GridView) editor.emojiFragment.getView();
        // Calls the grid's item click for position 0 with no view, which runs the fragment's
        // listener.
        grid.performItemClick(null, 0, 0);
        idle();
        assertEquals(views + 1, photo.getChildCount());
        TextView emoji = (TextView) photo.getChildAt(views).findViewById(ja.burhanrashid52.photoeditor.R.id.tvPhotoEditorText);
        // The new layer must show exactly the string the grid holds at position 0.
        assertEquals(grid.getAdapter().getItem(0), emoji.getText().toString());

        // Undo removes the emoji layer and redo puts it back, each checked by child count.
        click(R.id.btnUndo);
        assertEquals(views, photo.getChildCount());
        click(R.id.btnRedo);
        assertEquals(views + 1, photo.getChildCount());
    }

    @Test
    public void backClosesThePanelThenAsksBeforeDiscarding() {
        click(R.id.btnText);
        editor.onBackPressed();
        // The first back only hides the open text panel.
        assertEquals(View.GONE, editor.findViewById(R.id.frame_textview).getVisibility());
        editor.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to discard all changes without save?", shadowOf(dialog).getMessage().toString());
        // Confirming the discard dialog finishes the editor.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void saveWritesThePictureAndTheResultScreenShowsIt() throws Exception {
        // As before the ad SDK has answered: no interstitial yet.
        editor.interstitialAd = null;
        click(R.id.save);
        // Without write permission, Save asks for it with request code 2000.
        assertEquals(2000, shadowOf(editor).getLastRequestedPermission().requestCode);

        shadowOf(editor.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(R.id.save);
        assertEquals("Image Saved", ShadowToast.getTextOfLatestToast());
        // Once permission is granted, Save reports Image Saved and starts the result screen with
        // the saved Uri in the uri extra.
        Intent result = shadowOf(editor).getNextStartedActivity();
        assertEquals(ResultBaldActivity.class.getName(), result.getComponent().getClassName());
        Uri saved = Uri.parse(result.getStringExtra("uri"));
        Bitmap picture;
        try (InputStream in = editor.getContentResolver().openInputStream(saved)) {
            picture = BitmapFactory.decodeStream(in);
        }
        // The saved picture must have the editor view's size.
        assertEquals(photo.getWidth(), picture.getWidth());
        assertEquals(photo.getHeight(), picture.getHeight());
        // The picture at the bottom, the bald head in the middle.
        assertEquals(0xFFE0C0A0, picture.getPixel(picture.getWidth() / 2, picture.getHeight() - 5));
        assertEquals(0xFFF1C27D, picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2));

        ResultBaldActivity screen = Robolectric.buildActivity(ResultBaldActivity.class, result).setup().get();
        ImageView shown = (ImageView) shadowOf(screen).getContentView();
        assertNotNull(shown.getDrawable());
        // The result screen's ImageView must show a drawable as wide as the editor view.
        assertEquals(photo.getWidth(), shown.getDrawable().getIntrinsicWidth());
    }
}
