/*
 * Builds its view in code: a single padded TextView holding four numbered usage steps, with no
 * layout resource.
 */
package com.jalvarel.app_bald_head.Activites;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/** Tells in a few lines how the app is used. */
public class HowToUse extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        // setPadding takes raw pixels while setTextSize(18) is in scaled sp, so the padding looks
        // smaller on denser screens.
        text.setPadding(32, 32, 32, 32);
        text.setTextSize(18);
        text.setText("1. Select an image or take a picture of a face.\n"
                + "2. The face is found and marked; drag a marker to correct it, then tap Next.\n"
                + "3. Move and size the bald head, add text or emoji, and tap Save.\n"
                + "4. Find your pictures under My creations, to view, share or delete.");
        setContentView(text);
    }
}
