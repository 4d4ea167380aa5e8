/*
 * Shows the dialog_base_loading_progress layout and keeps its hint TextView, so the hint can be
 * changed while the dialog is open.
 */
package com.hk1949.anycare.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.hk1949.anycare.R;

/**
 * Spinner with a hint line.
 */
public class BaseLoadingProgressDialog extends Dialog {
    private final TextView tvHint;

    public BaseLoadingProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_base_loading_progress);
        tvHint = findViewById(R.id.tv_loading_hint);
    }

    /**
     * Replaces the hint text; this works at any time after construction because the view is looked
     * up in the constructor.
     */
    public void setProgressDialogJint(String hint) {
        tvHint.setText(hint);
    }
}
