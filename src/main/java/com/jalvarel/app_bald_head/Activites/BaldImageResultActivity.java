/*
 * Shows a face bitmap prepared on an earlier screen inside a square photo editor, with a default
 * bald overlay on top, and lets the user add text and emoji, pick colours and fonts, undo and
 * redo. Saving has several stages. The save click first checks the write permission. saveImage
 * then draws the whole editor view into one bitmap. Below Android Q, saveBitmapToFile writes a
 * JPEG into a public folder; from Q on, saveBitmapToMediaStore and insertImage write a PNG through
 * MediaStore. Both paths open ResultBaldActivity with the saved location as the "uri" extra.
 * textColor and typeface are shared between the colour picker, the font picker and the Done
 * handlers, so the last choice made applies to the next text added.
 */
package com.jalvarel.app_bald_head.Activites;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinMediationProvider;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.bumptech.glide.Glide;
import com.jalvarel.app_bald_head.R;

import ads.AdLayoutHelper;
import ads.BannerAdListener;
import common.BaseActivity;
import common.InterstitialAdListener;

import editor.ColorAdapter;
import editor.ColorListener;
import editor.ColorPalette;
import editor.EmojiFragment;
import editor.FontAdapter;
import editor.FontListener;

import face.marker.FaceMarkView;

import ja.burhanrashid52.photoeditor.OnPhotoEditorListener;
import ja.burhanrashid52.photoeditor.PhotoEditor;
import ja.burhanrashid52.photoeditor.PhotoEditorView;
import ja.burhanrashid52.photoeditor.ViewType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * The activity is its own click handler for every toolbar button, the editor's listener and the
 * emoji sheet's listener, so all three routes end in calls on the single mEditor.
 */
public class BaldImageResultActivity extends BaseActivity implements OnPhotoEditorListener, View.OnClickListener, EmojiFragment.EmojiListener {

    public FrameLayout imageFrame;
    public ImageView fontButton, saveButton;
    public LinearLayout emojiButton, textButton, undoButton, redoButton;
    public RelativeLayout.LayoutParams layoutParams;
    public FrameLayout textFrame;
    public EditText fontEditText;
    public TextView doneButton;
    public RecyclerView colorRecycler;
    public ProgressDialog progressDialog;
    public PhotoEditorView photoEditorView;
    public MaxAdView bannerAd;
    public MaxInterstitialAd interstitialAd;

    public Typeface typeface;
    public PhotoEditor mEditor;
    public EmojiFragment emojiFragment;
    public ImageView colorButton;

    public String textValue;

    /**
     * Reads the static constant declared below; static finals are set before any instance field,
     * so this starts at 0.
     */
    public int currentFontIndex = defaultValue;

    /**
     * Starts as white and is kept between text sessions, because btnText reapplies it to the edit
     * field each time the text panel opens.
     */
    public int textColor = Color.parseColor("#FFFFFF");


    /**
     * Request code for the request made in onCreate; the save button asks with its own code 2000.
     */
    public int PERMISSION_REQUEST_CODE = 1;
    /**
     * saveBitmapToFile requires both entries to be granted, while the save click checks only the
     * write permission.
     */
    public String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public static final int defaultValue = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_result);

        // The mediation provider is set before initialization, and the ad objects are built only
        // in the callback. bannerAd and interstitialAd therefore stay null until the SDK answers,
        // which is why the save click tests interstitialAd for null.
        AppLovinSdk.getInstance(this).setMediationProvider(AppLovinMediationProvider.MAX);
        AppLovinSdk.initializeSdk(this, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(AppLovinSdkConfiguration configuration)
            {
                createBannerAd();
                createInterstitialAd();
            }
        });



        // Asks on entry only when at least one of the two storage permissions is missing; saving
        // checks again later.
        if (!hasPermissions(getApplicationContext(), PERMISSIONS)){
            ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_REQUEST_CODE);
        }
        findViewById(R.id.onBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        progressDialog = new ProgressDialog(this);
        // The dialog can be dismissed with back but not by tapping outside it.
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("Saving BaldImage");

        imageFrame = findViewById(R.id.imgStickerMainLayout);

        // The frame is a square of screen width: a 1080 px wide screen gives a 1080 x 1080 frame.
        int screenWidth = getScreenWidth();
        layoutParams = new RelativeLayout.LayoutParams(screenWidth, screenWidth);
        imageFrame.setLayoutParams(layoutParams);

        LinearLayout linearLayoutEditBack = findViewById(R.id.linear_editback);
        textFrame = findViewById(R.id.frame_textview);
        LinearLayout linearTextView = findViewById(R.id.lay_textview);
        fontEditText = findViewById(R.id.edit_font);
        fontButton = findViewById(R.id.tv_font);
        saveButton = findViewById(R.id.save);
        emojiFragment = new EmojiFragment();
        emojiFragment.emojiListener = this;
        colorButton = findViewById(R.id.iv_txtcolor);
        doneButton = findViewById(R.id.tv_done);
        colorRecycler = findViewById(R.id.recycle_color);
        undoButton = findViewById(R.id.btnUndo);
        redoButton = findViewById(R.id.btnRedo);
        textButton = findViewById(R.id.btnText);
        emojiButton = findViewById(R.id.btnEmojies);
        photoEditorView = findViewById(R.id.photoEditorView);



        // Reads the bitmap left in a static field by FaceMarkView; this activity only displays it
        // and does not create it.
        final Bitmap bitmap = FaceMarkView.overlayBitmap;

        // show the prepared bitmap in the editor's source image
        Glide.with(this)
                .load(bitmap)
                .into(photoEditorView.getSource());



        // Gives the source image the same square size as its frame, so the face fills the editing
        // area.
        photoEditorView.getSource().setLayoutParams(layoutParams);


        PhotoEditor.Builder mEditorBuilder=new PhotoEditor.Builder(this,photoEditorView);
        // Lets added text be resized with a pinch gesture as well as moved.
        mEditorBuilder.setPinchTextScalable(true);
        mEditor = mEditorBuilder.build();
        // register this activity as the editor's listener
        mEditor.setOnPhotoEditorListener(this);

        undoButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        emojiButton.setOnClickListener(this);

        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        colorRecycler.setLayoutManager(mLinearLayoutManager);

        textButton.setOnClickListener(this);
        fontButton.setOnClickListener(this);
        colorButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);

        // The bald overlay is added as a separate editor layer over the face rather than drawn
        // into the bitmap, so the user can move it before saving.
        Bitmap defaultOverlay = BitmapFactory.decodeResource(getResources(), R.drawable.bald9);

        mEditor.addImage(defaultOverlay);

    }

    /**
     * Builds the banner from the ad unit id held in a string resource, pins it to the bottom at
     * full width, puts it into ad_view_container and starts loading it.
     */
    private void createBannerAd() {
        bannerAd = new MaxAdView(getResources().getString(R.string.banner), this);
        bannerAd.setListener(new BannerAdListener(this));
        AdLayoutHelper.applyLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM, bannerAd);
        bannerAd.setBackgroundColor(Color.WHITE);
        ((LinearLayout) findViewById(R.id.ad_view_container)).addView(bannerAd);
        bannerAd.loadAd();
    }

    /**
     * Starts loading straight away so that isReady can be true by the time the user presses save.
     */
    private void createInterstitialAd() {
        interstitialAd = new MaxInterstitialAd(getResources().getString(R.string.interstitial), this);
        interstitialAd.setListener(new InterstitialAdListener(this));
        interstitialAd.loadAd();
    }

    /**
     * Returns true below Android M, or when context or permissions is null, without checking
     * anything; otherwise it returns false at the first permission not granted. For example, with
     * read granted and write denied it returns false on the second entry.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns the width in physical pixels from the default display's metrics; this value sizes
     * the square frame.
     */
    public int getScreenWidth() {
        Display display = ((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        return metrics.widthPixels;
    }

    /**
     * Clears the selection frame first so it does not appear in the saved picture. The bitmap
     * takes the editor view's current size; if the view has not been laid out yet, createBitmap
     * throws for a zero size, and the catch below only prints the error.
     */
    public void saveImage() {
        try {
            mEditor.clearHelperBox();
            Bitmap bitmap = Bitmap.createBitmap(
                    photoEditorView.getWidth(),
                    photoEditorView.getHeight(),
                    Bitmap.Config.ARGB_8888
            );

            Canvas canvas = new Canvas(bitmap);
            Drawable backgroundDrawable = photoEditorView.getBackground();

            if (backgroundDrawable != null) {
                // has background drawable, then draw it on the canvas
                backgroundDrawable.draw(canvas);
            } else {
                // does not have background drawable, then draw a transparent background on the canvas
                canvas.drawColor(Color.TRANSPARENT);
            }

            // draw the view on the canvas
            photoEditorView.draw(canvas);

            // Android Q (API 29) and later go through MediaStore; earlier versions write the file
            // directly.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
                saveBitmapToFile(bitmap);
            else
                saveBitmapToMediaStore(bitmap);
        } catch (Exception ex) {
            // Any failure here is only logged and the user sees no message.
            ex.printStackTrace();
        }
    }

    /**
     * Needs both storage permissions, otherwise it shows a toast and saves nothing. The whole
     * compressed image is held in memory before it is written. The name carries the current time
     * in milliseconds, e.g. IMG_<millis>.jpg.
     */
    public void saveBitmapToFile(Bitmap bitmap) {
        if (hasPermissions(this, PERMISSIONS)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);


            // Images go into a "Make me bald" folder under public external storage, which is
            // created when it is missing.
            File f = Environment.getExternalStoragePublicDirectory("/Make me bald");
            if (!f.exists()) {
                f.mkdirs();
            }
            File file = new File(f, "IMG_" + System.currentTimeMillis() + ".jpg");
            try {

                // try-with-resources closes the stream even when write throws; that IOException
                // leads to the error toast below.
                try (OutputStream fo = new FileOutputStream(file)) {
                    fo.write(bytes.toByteArray());
                }
                Toast.makeText(this, "Image Saved " + file, Toast.LENGTH_LONG).show();
                Intent i = new Intent(getApplicationContext(), ResultBaldActivity.class);
                // The extra holds the plain file path turned into a string, not a content URI,
                // unlike the MediaStore path.
                Uri mUri = Uri.parse("" + file);
                i.putExtra("uri", mUri + "");
                startActivity(i);
                // The media scanner broadcast lets the gallery find the new file.
                Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                Uri uri = Uri.fromFile(file);
                intent.setData(uri);
                sendBroadcast(intent);
                // Finishing here means back from the result screen does not return to the editor.
                // The MediaStore path does not finish.
                finish();
            } catch (java.io.IOException e) {
                e.printStackTrace();
                Toast.makeText(this, "Image not Saved, An Error Occur", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "Permission not Given", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {


        switch (v.getId()) {
            case R.id.btnEmojies:
                emojiFragment.show(getSupportFragmentManager(),
                        emojiFragment.getTag());
                break;
            case R.id.btnUndo:
                // undo the last brush stroke, or remove the last added view
                mEditor.undo();
                break;
            case R.id.btnRedo:
                // redo the last undone brush stroke, or re-add the last removed view
                mEditor.redo();
                break;
            case R.id.save:
                    // When an interstitial is ready, this click only shows the ad and does not
                    // call saveImage on this path. Until the SDK has answered there is none.
                    if (interstitialAd != null && interstitialAd.isReady()) {
                        interstitialAd.showAd();
                    } else {
                        // Only the write permission gates saving here, on every Android version.
                        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

                        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                            saveImage();

                        } else {
                            // On M and later only write is requested, with code 2000. Nothing is
                            // saved on a click that had to ask, so the user must press save again.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                final String[] PERMISSIONS_STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                                //Asking request Permissions
                                requestPermissions(PERMISSIONS_STORAGE, 2000);
                            }
                        }
                    }
                break;
            // Builds a new list from ColorPalette.colors and a new adapter on each click. The
            // chosen colour tints the edit field and is stored in textColor, which the next Done
            // passes to addText.
            case R.id.iv_txtcolor:


                    colorRecycler.setVisibility(View.VISIBLE);
                    ArrayList<Integer> colors_list = new ArrayList<>();


                    for (int i = 0; i < ColorPalette.colors.length; i++) {
                        colors_list.add(ColorPalette.colors[i]);
                    }


                    ColorAdapter colorCode_adapter = new ColorAdapter(this, colors_list);
                    colorRecycler.setAdapter(colorCode_adapter);


                    colorCode_adapter.colorListener = new ColorListener() {
                        @Override
                        public void onColorChange(int colorCode) {
                            fontEditText.setTextColor(colorCode);
                            textColor = colorCode;


                        }
                    };

                break;
            // Adds text only when the field is not empty and hides the keyboard in every case.
            // Pressing btnText replaces doneButton's listener with an anonymous one that runs the
            // same steps, so this case handles Done only before btnText is first pressed.
            case R.id.tv_done:



                    textValue = fontEditText.getText().toString();
                    // The typeface comes from the edit field, so it reflects the last font picked
                    // in the font list.
                    if (!TextUtils.isEmpty(fontEditText.getText())) {

                        textValue = fontEditText.getText().toString();
                        typeface = fontEditText.getTypeface();
                        mEditor.addText(typeface,textValue,textColor);

                        fontEditText.setText("");
                        textFrame.setVisibility(View.GONE);
                    }

                hideKeyBoard(fontEditText);

                break;
            // Opens the text panel empty, coloured with the current textColor, and hides the
            // shared colour/font list.
            case R.id.btnText:

                    try {

                        textFrame.setVisibility(View.VISIBLE);
                        fontEditText.setText("");
                        fontEditText.setTextColor(textColor);
                        colorRecycler.setVisibility(View.GONE);
                        getResources().getStringArray(R.array.font_array);
                    } catch (Exception e) {

                    }
                    doneButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            textValue = fontEditText.getText().toString();
                            if (!TextUtils.isEmpty(fontEditText.getText())) {

                            textValue = fontEditText.getText().toString();

                            typeface = fontEditText.getTypeface();

                            mEditor.addText(typeface,textValue,textColor);
                            fontEditText.setText("");
                            textFrame.setVisibility(View.GONE);
                            }

                            hideKeyBoard(fontEditText);
                        }
                    });

                break;
            // Fills the same recycler as the colour palette, replacing its adapter, with every
            // file in the All_Fonts asset folder prefixed by a string resource. If listing the
            // assets fails, the list is left empty.
            case R.id.tv_font:

                    colorRecycler.setVisibility(View.VISIBLE);
                    ArrayList<String> listOfFont;

                    try {
                        listOfFont = new ArrayList<>();

                        String[] foldersFontsList = getAssets().list("All_Fonts");
                        Log.e("---------", "---foldersFontsList----" + foldersFontsList.length);
                        for (String fontName : foldersFontsList) {
                            listOfFont.add(getString(R.string.txt_assetsFontFolderName) + fontName);
                        }


                    } catch (Exception e) {
                        listOfFont = new ArrayList<>();
                    }


                    FontAdapter fontCode_adapter = new FontAdapter(this, listOfFont);
                    colorRecycler.setAdapter(fontCode_adapter);
                    fontCode_adapter.fontListener = new FontListener() {

                        @Override
                        public void onFontChange(String fontPath) {

                            // The adapter entry, prefix + "a.ttf", is already the asset-relative
                            // path for createFromAsset.
                            fontEditText.setTypeface(Typeface.createFromAsset(getAssets(), fontPath));

                        }

                    };
                break;
        }
    }

    /**
     * Writes a PNG named "IMG" plus the current milliseconds, with no underscore unlike the JPEG
     * path, into Pictures/Make me bald.
     */
    public void saveBitmapToMediaStore(Bitmap bitmap) {

        String bitmapFileName = Environment.DIRECTORY_PICTURES + File.separator + "Make me bald";

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG" + System.currentTimeMillis() + ".png");
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, bitmapFileName);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] bytesArray = baos.toByteArray();
        // The bitmap is recycled right after compressing, so it cannot be drawn or saved again.
        bitmap.recycle();
        try {
            insertImage(values, bytesArray);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "Image not Saved, An Error Occur", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Inserts the MediaStore record first, then writes the bytes into it. A null uri or a null
     * stream is turned into an IOException. On any IOException, a record that was already created
     * is deleted before the exception is thrown again, so no empty image entry is left behind. On
     * success it shows a toast and opens ResultBaldActivity with the content URI string.
     */
    public final Uri insertImage(ContentValues values, byte[] bytesArray) throws IOException {
        Uri uri = null;
        ContentResolver resolver = getApplication().getContentResolver();
        try {
            final Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

            uri = resolver.insert(contentUri, values);

            if (uri == null)
                throw new IOException("Failed to create new MediaStore record.");

            try (OutputStream stream = resolver.openOutputStream(uri)) {
                if (stream == null)
                    throw new IOException("Failed to get output stream.");

                stream.write(bytesArray);
            }
            Toast.makeText(BaldImageResultActivity.this, "Image Saved", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(getApplicationContext(), ResultBaldActivity.class);
            intent.putExtra("uri", uri + "");
            startActivity(intent);
        } catch (IOException e) {

            if (uri != null)
                resolver.delete(uri, null, null);

            throw e;
        }
        return uri;
    }

    /**
     * Uses the given view's window token, so that view must be attached to this window.
     */
    public void hideKeyBoard(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * The on-screen back button also lands here. The first back only closes an open text panel;
     * otherwise a dialog asks for confirmation, and Yes finishes without saving.
     */
    @Override
    public void onBackPressed() {
        if (textFrame.getVisibility() == View.VISIBLE) {
            textFrame.setVisibility(View.GONE);
        } else {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Are you sure you want to discard all changes without save?");
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    BaldImageResultActivity.this.finish();
                }
            });

            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                }
            });
            builder.show();
        }

    }

    /**
     * Called by EmojiFragment with the selected emoji string, which the editor adds as a movable
     * view.
     */
    @Override
    public void onEmojiClick(String emojiUnicode) {
        mEditor.addEmoji(emojiUnicode);
    }

    // The editor's callbacks: nothing on this screen follows the added views or the touches.
    @Override
    public void onEditTextChangeListener(View rootView, String text, int colorCode) {}

    @Override
    public void onAddViewListener(ViewType viewType, int numberOfAddedViews) {}

    @Override
    public void onRemoveViewListener(ViewType viewType, int numberOfAddedViews) {}

    @Override
    public void onStartViewChangeListener(ViewType viewType) {}

    @Override
    public void onStopViewChangeListener(ViewType viewType) {}

    @Override
    public void onTouchSourceImage(MotionEvent event) {}
}
