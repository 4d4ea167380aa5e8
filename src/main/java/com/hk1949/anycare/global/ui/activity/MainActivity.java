/*
 * Hosts two fragments in one container and switches between them with tab views. onCreate adds
 * both fragments in a single synchronous transaction and gives each tab a listener that calls
 * showPage with its index. showPage shows the chosen fragment, hides the other, and marks only
 * that tab selected.
 */
package com.hk1949.anycare.global.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.hk1949.anycare.R;
import com.hk1949.anycare.base.BaseActivity;
import com.hk1949.anycare.fragment.HomeFragment;
import com.hk1949.anycare.fragment.MineFragment;

/**
 * 主界面：首页和我的两个页面，"key_launch_page" 指定打开的页面，不存在时打开首页。
 */
public class MainActivity extends BaseActivity {

    /**
     * Index i of pages belongs to index i of tabs, so the two arrays must keep the same length and
     * order.
     */
    private final Fragment[] pages = {new HomeFragment(), new MineFragment()};
    private final int[] tabs = {R.id.tab_home, R.id.tab_mine};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < pages.length; i++) {
            // Copied into a final local so each click listener keeps its own index.
            final int page = i;
            transaction.add(R.id.lay_main_content, pages[i]);
            findViewById(tabs[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPage(page);
                }
            });
        }
        // commitNow attaches both fragments synchronously, so the show and hide transaction that
        // follows acts on fragments already added.
        transaction.commitNow();
        int page = getIntent().getIntExtra("key_launch_page", 0);
        // Out-of-range values fall back to page 0; for example, 5 or -1 opens the first page.
        showPage(page >= 0 && page < pages.length ? page : 0);
    }

    private void showPage(int page) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < pages.length; i++) {
            if (i == page) {
                transaction.show(pages[i]);
            } else {
                transaction.hide(pages[i]);
            }
            // Selected state is set on every tab: true for the chosen index and false for the
            // rest.
            findViewById(tabs[i]).setSelected(i == page);
        }
        transaction.commit();
    }
}
