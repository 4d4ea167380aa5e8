/*
 * Wires both buttons in the constructor. The listener is read at tap time, so it can be set before
 * or after the dialog is shown, and without one a tap only closes the dialog.
 */
package com.hk1949.anycare.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.hk1949.anycare.R;

/**
 * Question with 确定 and 取消; either button closes the dialog, then tells the listener.
 */
public class CommonTipDialog extends Dialog {
    private final TextView tvTitle;
    private OnTipDialogListener listener;

    public interface OnTipDialogListener {
        void onSure();

        void onCancel();
    }

    public CommonTipDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_common_tip);
        tvTitle = findViewById(R.id.tv_tip_title);
        findViewById(R.id.btn_tip_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before the callback, so the dialog is already closing when onSure
                // runs.
                dismiss();
                if (listener != null) listener.onSure();
            }
        });
        findViewById(R.id.btn_tip_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) listener.onCancel();
            }
        });
    }

    /**
     * This String overload writes the layout's title view; Dialog's own setTitle(CharSequence)
     * still exists and sets the window title instead.
     */
    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void setOnTipDialogListener(OnTipDialogListener listener) {
        this.listener = listener;
    }
}
