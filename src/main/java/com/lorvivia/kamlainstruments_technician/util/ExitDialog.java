/*
 * Builds and shows a two-button confirmation dialog on the activity it was given, and ends that
 * activity only when the positive button is pressed.
 */
package com.lorvivia.kamlainstruments_technician.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Asks whether to exit. Yes finishes the activity, No only closes the dialog.
 */
public class ExitDialog {
    private Activity activity;

    public ExitDialog(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Exit");
        builder.setMessage("Do you want to exit?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The dialog is dismissed first and finish() is then called on the stored
                // activity; ScreensTest expects the login activity to be finishing once Yes has
                // been pressed.
                dialogInterface.dismiss();
                activity.finish();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }
}
