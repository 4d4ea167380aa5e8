/*
 * Adds nothing to TextView's layout or drawing; setMText forwards to setText, so styling comes
 * from XML as usual.
 */
package com.hk1949.anycare.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose setMText sets its text.
 */
public class MTextView extends TextView {

    public MTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMText(String text) {
        setText(text);
    }
}
