/*
 * Builds two image buttons in code on a blue background, one pinned to each side, and forwards
 * their taps to a single listener. Only the left image can be changed after construction; the
 * right one is set once here to a fixed drawable. A null or missing listener makes both taps do
 * nothing.
 */
package com.hk1949.anycare.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.hk1949.anycare.R;

/**
 * Title bar of the main pages: the logo on the left, the settings button on the right.
 */
public class CommonTitle extends FrameLayout {
    private final ImageView ivLeft;
    private OnTitleClickListener listener;

    public interface OnTitleClickListener {
        void onLeftClick();

        void onRightClick();
    }

    public CommonTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.color.blue_1);
        // Only the left view is kept in a field, because setLeftIcon and setLogoSize change it
        // later.
        ivLeft = add(Gravity.LEFT);
        ImageView ivRight = add(Gravity.RIGHT);
        ivRight.setImageResource(R.drawable.icon_wode06);
        ivLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onLeftClick();
            }
        });
        ivRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onRightClick();
            }
        });
    }

    /**
     * Padding is 12dp left and right and 6dp top and bottom, converted with the screen density: at
     * density 3 that is 36 and 18 px. Full height with wrap width and adjustViewBounds lets the
     * width follow the image's aspect ratio.
     */
    private ImageView add(int gravity) {
        ImageView iv = new ImageView(getContext());
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        iv.setPadding(pad, pad / 2, pad, pad / 2);
        iv.setAdjustViewBounds(true);
        addView(iv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, gravity));
        return iv;
    }

    public void setLeftIcon(int resId) {
        ivLeft.setImageResource(resId);
    }

    /**
     * The logo takes the bar's height (at most 48dp) at its own aspect ratio.
     */
    public void setLogoSize(Context context) {
        // At density 2 the cap is 48 × 2 = 96 px.
        ivLeft.setMaxHeight((int) (48 * context.getResources().getDisplayMetrics().density));
    }

    public void setOnTitleClickListener(OnTitleClickListener listener) {
        this.listener = listener;
    }
}
