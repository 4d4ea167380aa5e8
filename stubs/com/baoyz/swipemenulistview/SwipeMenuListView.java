/* Stand-in for baoyz SwipeMenuListView: a ListView whose rows show their menu (from the SwipeMenuCreator)
   at the row's right end after a swipe to the left or a long press; tapping a menu button calls the
   OnMenuItemClickListener with (position, menu, index), as performMenuItemClick does. As tall as all its rows,
   as the home page's lists inside its ScrollView need. */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

public class SwipeMenuListView extends ListView {
    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator creator;
    private OnMenuItemClickListener menuListener;
    private float downX, downY;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener((parent, view, position, id) -> openMenu(position));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        this.creator = creator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        menuListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            float dx = downX - ev.getX();
            int position = pointToPosition((int) downX, (int) downY);
            if (dx > getWidth() / 4f && Math.abs(ev.getY() - downY) < dx / 2 && openMenu(position)) {
                return true;
            }
        }
        return super.onTouchEvent(ev);
    }

    private SwipeMenu createMenu() {
        SwipeMenu menu = new SwipeMenu();
        creator.create(menu);
        return menu;
    }

    /** Shows the menu of the row at position over the row's right end. */
    private boolean openMenu(final int position) {
        View row = getChildAt(position - getFirstVisiblePosition());
        if (creator == null || row == null) {
            return false;
        }
        LinearLayout bar = new LinearLayout(getContext());
        final PopupWindow popup = new PopupWindow(bar, ViewGroup.LayoutParams.WRAP_CONTENT, row.getHeight(), true);
        SwipeMenu menu = createMenu();
        int width = 0;
        for (int i = 0; i < menu.items.size(); i++) {
            SwipeMenuItem item = menu.items.get(i);
            TextView button = new TextView(getContext());
            button.setGravity(Gravity.CENTER);
            button.setText(item.title);
            button.setTextSize(item.titleSize);
            button.setTextColor(item.titleColor);
            button.setBackground(item.background);
            final int index = i;
            button.setOnClickListener(v -> {
                popup.dismiss();
                performMenuItemClick(position, index);
            });
            bar.addView(button, new LinearLayout.LayoutParams(item.width, ViewGroup.LayoutParams.MATCH_PARENT));
            width += item.width;
        }
        popup.showAsDropDown(row, row.getWidth() - width, -row.getHeight());
        return true;
    }

    /** Performs the click on menu item index of the row at position. */
    public boolean performMenuItemClick(int position, int index) {
        return creator != null && menuListener != null && menuListener.onMenuItemClick(position, createMenu(), index);
    }
}
