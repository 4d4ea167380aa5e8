/*
 * Opens the favourites screen, showing its title and any intent extras.
 */
package com.hk1949.anycare.mine.collection.activity;

import com.hk1949.anycare.base.PlainScreenActivity;

public class MyCollectionActivity extends PlainScreenActivity {
    public MyCollectionActivity() {
        super("我的收藏");
    }
}
