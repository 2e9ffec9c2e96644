/*
 * Fills the screen with one ImageView loaded from the Uri string in the "uri" extra, which the
 * editor sets after saving.
 */
package com.jalvarel.app_bald_head.Activites;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

/** Shows the picture just saved, from the "uri" extra. */
public class ResultBaldActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        // Without a "uri" extra, Uri.parse receives null and throws.
        imageView.setImageURI(Uri.parse(getIntent().getStringExtra("uri")));
        setContentView(imageView);
    }
}
