/* Stand-in for EaseUI (Hyphenate chat UI library): the input row: the text box, as wide as the row. */
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.widget.EditText;
import android.widget.LinearLayout;

public class EaseChatPrimaryMenu extends LinearLayout {
    private final EditText editText;

    public EaseChatPrimaryMenu(Context context) {
        super(context);
        editText = new EditText(context);
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public EditText getEditText() {
        return editText;
    }
}
