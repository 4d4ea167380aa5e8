/*
 * Inflates the shared popwindow_picker layout as a focusable, full-width popup on a white
 * background, with a slide animation style. Subclasses call show to reveal their own picker view
 * in it. Both the 确定 and 取消 taps go to the single YesCancel callback stored here.
 */
package com.hk1949.anycare.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.hk1949.anycare.R;

/**
 * Bottom popup of the pickers (popwindow_picker): 取消 and 确定 over the picker view the subclass
 * shows. 取消 closes it unless a callback is set.
 */
class PickerPopWindow extends PopupWindow {
    private YesCancel callBack;

    interface YesCancel {
        void yes();

        void cancel();
    }

    PickerPopWindow(Context context) {
        // The last argument makes the popup focusable.
        super(View.inflate(context, R.layout.popwindow_picker, null), ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        setAnimationStyle(R.style.popwin_anim_style);
        show(R.id.tv_pick_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                yes();
            }
        });
        show(R.id.tv_pick_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }

    /**
     * Makes the view with this id visible and returns it, so callers can cast and wire it; an id
     * missing from the layout throws NullPointerException.
     */
    View show(int id) {
        View view = getContentView().findViewById(id);
        view.setVisibility(View.VISIBLE);
        return view;
    }

    void setYesCancel(YesCancel callBack) {
        this.callBack = callBack;
    }

    /**
     * With no callback, 确定 does nothing and the popup stays open.
     */
    private void yes() {
        if (callBack != null) callBack.yes();
    }

    /**
     * A set callback takes over 取消 entirely, so that callback must dismiss the popup itself.
     */
    private void cancel() {
        if (callBack != null) callBack.cancel();
        else dismiss();
    }
}
