/* Stand-in for EaseUI (Hyphenate chat UI library): the row of extra actions under the chat input. */
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.function.BiPredicate;

public class EaseChatExtendMenu extends LinearLayout {
    public interface EaseChatExtendMenuItemClickListener {
        void onClick(int itemId, View view);
    }

    private final BiPredicate<Integer, View> filter;

    /** filter sees each click first; when it returns true the item's own listener is skipped. */
    public EaseChatExtendMenu(Context context, BiPredicate<Integer, View> filter) {
        super(context);
        this.filter = filter;
    }

    public void registerMenuItem(String name, int drawableRes, int itemId, EaseChatExtendMenuItemClickListener listener) {
        TextView item = new TextView(getContext());
        item.setText(name);
        item.setGravity(Gravity.CENTER);
        item.setPadding(0, 16, 0, 16);
        item.setCompoundDrawablesWithIntrinsicBounds(0, drawableRes, 0, 0);
        item.setOnClickListener(v -> {
            if (!filter.test(itemId, v)) {
                listener.onClick(itemId, v);
            }
        });
        addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }
}
