package com.hk1949.anycare.utils;

import android.view.View;
import android.view.ViewGroup;

public class ViewUtil {

    /**
     * Sizes the view to base * widthRatio by base * heightRatio pixels.
     */
    public static void setViewSize(View view, int base, float widthRatio, float heightRatio) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(0, 0);
        }
        lp.width = (int) (base * widthRatio);
        lp.height = (int) (base * heightRatio);
        view.setLayoutParams(lp);
    }
}
