/*
 * Looks up its views once in the constructor and gives all three buttons the same closing
 * listener. Each setter replaces that listener for one button, so a caller's listener must dismiss
 * the dialog itself if the dialog should close. The one-argument constructor uses the dialog_warn
 * style.
 */
package com.hk1949.anycare.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.hk1949.anycare.R;

/**
 * Message dialog with two buttons (取消 / 确定) or, after hideButtons and showSingleCancelBtn, one.
 * Every button dismisses the dialog until its listener is set.
 */
public class NormalDialog extends Dialog {
    private final TextView tvContent;
    private final View layButtons;
    private final Button btnChoice1;
    private final Button btnChoice2;
    private final Button btnSingle;

    public NormalDialog(Context context) {
        this(context, R.style.dialog_warn);
    }

    public NormalDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_normal);
        tvContent = findViewById(R.id.tv_dialog_content);
        layButtons = findViewById(R.id.lay_dialog_buttons);
        btnChoice1 = findViewById(R.id.btn_choice1);
        btnChoice2 = findViewById(R.id.btn_choice2);
        btnSingle = findViewById(R.id.btn_single);
        // One shared listener serves all three buttons until a setter replaces it.
        View.OnClickListener dismiss = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        btnChoice1.setOnClickListener(dismiss);
        btnChoice2.setOnClickListener(dismiss);
        btnSingle.setOnClickListener(dismiss);
    }

    public void setTextViewContent(String text) {
        tvContent.setText(text);
    }

    /**
     * Replaces the default listener, so a tap no longer closes the dialog unless the given
     * listener does; a null listener makes the button do nothing.
     */
    public void setChoiceOneButton(String text, View.OnClickListener listener) {
        btnChoice1.setText(text);
        btnChoice1.setOnClickListener(listener);
    }

    public void setChoiceTwoListener(String text, View.OnClickListener listener) {
        btnChoice2.setText(text);
        btnChoice2.setOnClickListener(listener);
    }

    /**
     * Exposes the first button for changes the setters do not cover, such as its visibility.
     */
    public Button getBtn_choice1() {
        return btnChoice1;
    }

    /**
     * Hides the whole two-button row; together with showSingleCancelBtn this gives the one-button
     * form.
     */
    public void hideButtons() {
        layButtons.setVisibility(View.GONE);
    }

    /**
     * Only makes the single button visible and leaves the two-button row as it is, so hideButtons
     * is needed as well.
     */
    public void showSingleCancelBtn() {
        btnSingle.setVisibility(View.VISIBLE);
    }

    public void setSingleButtonText(String text, View.OnClickListener listener) {
        btnSingle.setText(text);
        btnSingle.setOnClickListener(listener);
    }
}
