package com.hk1949.anycare.factory;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public class ToastFactory {

    public static void showToast(Context context, String msg) {
        // A reply may arrive after its screen has gone.
        if (context != null) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows fallback when msg is empty.
     */
    public static void showToast(Context context, String msg, String fallback) {
        showToast(context, TextUtils.isEmpty(msg) ? fallback : msg);
    }
}
