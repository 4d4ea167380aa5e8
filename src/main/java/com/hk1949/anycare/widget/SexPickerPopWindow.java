/*
 * Reuses the picker popup but hides its 确定 button, so the choice is made by tapping a sex option
 * directly. Its callback is separate from the base class's YesCancel, which is never set here, so
 * 取消 just closes the popup.
 */
package com.hk1949.anycare.widget;

import android.content.Context;
import android.view.View;

import com.hk1949.anycare.R;

/**
 * Sex picker popup: a tap on 男 (1) or 女 (2) closes it and tells the callback.
 */
public class SexPickerPopWindow extends PickerPopWindow {
    private Callback callBack;

    public interface Callback {
        void chooseSex(int sex);
    }

    public SexPickerPopWindow(Context context) {
        super(context);
        // INVISIBLE rather than GONE keeps the button's space in the layout.
        getContentView().findViewById(R.id.tv_pick_yes).setVisibility(View.INVISIBLE);
        show(R.id.tv_male).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose(1);
            }
        });
        show(R.id.tv_female).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose(2);
            }
        });
    }

    private void choose(int sex) {
        // Dismisses before the callback runs; with no callback the tap only closes the popup.
        dismiss();
        if (callBack != null) callBack.chooseSex(sex);
    }

    public void setCallBack(Callback callBack) {
        this.callBack = callBack;
    }
}
