/*
 * Builds three dialogs without showing them: a one-button message box, a two-button confirm box,
 * and an indeterminate progress dialog. Callers call show() on the result.
 */
package com.quaderia.kinth.checkin.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 创建对话框，由调用者 show()。提示框和确认框只能通过按钮关闭，保证按钮的回调一定执行。
 */
public class DialogUtil {

    /**
     * 单按钮提示框
     */
    public static AlertDialog createMessageDialog(Context context, String title, String message, String button,
                                                  DialogInterface.OnClickListener listener) {
        // With setCancelable(false) neither back nor an outside tap closes it, so the listener is
        // the only way the dialog ends.
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(button, listener)
                .setCancelable(false)
                .create();
    }

    /**
     * 双按钮确认框：第一个按钮为 positive，第二个为 negative
     */
    public static AlertDialog createConfirmDialog(Context context, String title, String message, String firstButton,
                                                  String secondButton, DialogInterface.OnClickListener firstListener,
                                                  DialogInterface.OnClickListener secondListener) {
        // Each button closes the dialog after its listener runs; a null listener still closes it
        // without a callback.
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(firstButton, firstListener)
                .setNegativeButton(secondButton, secondListener)
                .setCancelable(false)
                .create();
    }

    public static ProgressDialog createProgressDialog(Context context, String title, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        // No setCancelable call, so unlike the two alert dialogs this one can be closed with back.
        dialog.setIndeterminate(true);
        return dialog;
    }
}
