package com.ixdevio.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * Shortcuts for common dialogs.
 */
public class Dialogs {

    /**
     * Shows a message with one positive button; a null title shows none.
     */
    public static AlertDialog show(Context context, String title, String message,
                                   DialogInterface.OnClickListener positiveListener, String positiveLabel) {
        // The dialog is already showing when returned; keep it to dismiss it later.
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveLabel, positiveListener)
                .show();
    }
}
