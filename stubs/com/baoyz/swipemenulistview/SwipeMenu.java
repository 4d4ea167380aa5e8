/* Stand-in for baoyz SwipeMenuListView's SwipeMenu: the items a SwipeMenuCreator adds for a row. */
package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {
    final List<SwipeMenuItem> items = new ArrayList<>();

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }
}
