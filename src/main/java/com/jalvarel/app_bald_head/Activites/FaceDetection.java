/*
 * Measures the screen and builds a layout holding a FaceMarkView and a bottom-centred Next button.
 * The view is given the picture at MainActivity.imageUri, decoded against the screen size. The
 * view reports detection through onFaceDetected, which enables or disables Next, so a picture
 * without a face is not passed on. Next hands the view's displayBitmap to the editor through the
 * static FaceMarkView.overlayBitmap.
 */
package com.jalvarel.app_bald_head.Activites;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import face.marker.BitmapLoader;
import face.marker.FaceDetectionListener;
import face.marker.FaceMarkView;

/**
 * Face screen: shows the picture at MainActivity.imageUri, finds the face on it and marks it. Once
 * a face is found, Next hands the prepared picture to the editor.
 */
public class FaceDetection extends Activity implements FaceDetectionListener {

    /** Read by FaceMarkView, which sizes itself and the crop to the screen. */
    public static int screenWidth;
    /**
     * Both are static, so they keep the size measured by the last face screen created.
     */
    public static int screenHeight;

    public FaceMarkView faceMarkView;
    public Button nextButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        RelativeLayout layout = new RelativeLayout(this);
        faceMarkView = new FaceMarkView(this);
        layout.addView(faceMarkView);

        nextButton = new Button(this);
        nextButton.setText("Next");
        // Starts disabled; only a positive detection result enables it.
        nextButton.setEnabled(false);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layout.addView(nextButton, params);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The editor reads the picture from this static field, so it must be set before
                // the editor starts.
                FaceMarkView.overlayBitmap = FaceMarkView.displayBitmap;
                startActivity(new Intent(getApplicationContext(), BaldImageResultActivity.class));
            }
        });
        setContentView(layout);

        // The listener is registered before the picture is set, so a result the view reports while
        // handling the picture is not missed.
        faceMarkView.setFaceDetectionListener(this);
        faceMarkView.setImage(BitmapLoader.decodeSampled(this, MainActivity.imageUri, screenWidth, screenHeight));
    }

    @Override
    public void onFaceDetected(Boolean detected) {
        // detected is unboxed here, so a null Boolean would throw.
        nextButton.setEnabled(detected);
    }
}
