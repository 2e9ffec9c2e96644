/*
 * Shows a confirmation dialog as soon as the screen is created. The dialog is not cancelable, so
 * back or an outside tap cannot dismiss it and one of the two buttons must be chosen.
 */
package com.jalvarel.app_bald_head.Activites;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

/** The leaving screen: Yes closes the app, No returns home. */
public class FinishActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage("Do you want to leave?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // finishAffinity finishes this screen and every screen below it in the
                        // task with the same affinity.
                        finishAffinity();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only this screen closes, so the screen that started it shows again.
                        finish();
                    }
                })
                .show();
    }
}
