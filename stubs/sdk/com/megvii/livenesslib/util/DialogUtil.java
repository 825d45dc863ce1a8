/*
 * showDialog replaces any open dialog and does nothing once the activity is finishing; onDestory
 * dismisses it.
 */
package com.megvii.livenesslib.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Stand-in for the Megvii liveness UI's DialogUtil: a message the face screen can't go on after;
 * its button closes the screen.
 */
public class DialogUtil {
    private final Activity activity;
    private AlertDialog dialog;

    public DialogUtil(Activity activity) {
        this.activity = activity;
    }

    public void showDialog(String message) {
        if (activity.isFinishing()) {
            return;
        }
        onDestory();
        dialog = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .create();
        dialog.show();
    }

    public void onDestory() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
