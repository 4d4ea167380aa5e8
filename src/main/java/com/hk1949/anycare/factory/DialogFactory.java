package com.hk1949.anycare.factory;

import android.content.Context;

import com.hk1949.anycare.widget.NormalDialog;

public class DialogFactory {

    /**
     * Shows a two-button dialog with the message; both buttons dismiss it until callers set them.
     */
    public static NormalDialog showNormalDialog(Context context, String message) {
        NormalDialog dialog = new NormalDialog(context);
        dialog.setTextViewContent(message);
        dialog.show();
        return dialog;
    }
}
