/*
 * Shows a tabbed screen for setting blood-sugar control goals, with one ViewPager page per entry
 * in Title and a TabPageIndicator bound to the pager for tab headers. Each page is a
 * ScalePickerFragment seeded with the goal that BSGoal returns for that tab's shifted index.
 */
package com.hk1949.anycare.device.bloodsugar.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.hk1949.anycare.R;
import com.hk1949.anycare.base.BaseActivity;
import com.hk1949.anycare.device.bloodsugar.data.model.BSGoal;
import com.hk1949.anycare.device.fragment.ScalePickerFragment;
import com.hk1949.anycare.utils.Logger;
import com.jakewharton.viewpagerindicator.TabPageIndicator;

public class BSGoalSettingsActivity extends BaseActivity {
	ViewPager viewPager;
	BPGoalFragmentAdaper mBPGoalFragmentAdaper;
	TabPageIndicator indicator;
	/**
	 * The length sets the page count and each entry is a tab title. The order matters because
	 * getItem turns position into a goal index.
	 */
	private final static String[] Title = { "全部", "空腹", "餐前", "餐后", "睡前" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bp_goal_settings);
		setTitle("控制目标设置");
		setLeftImageButtonListener(finishActivity);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		mBPGoalFragmentAdaper = new BPGoalFragmentAdaper(
				getSupportFragmentManager());
		viewPager.setAdapter(mBPGoalFragmentAdaper);
		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		// The adapter must be set on the pager before the indicator binds to it, because the
		// indicator reads page count and titles from that adapter.
		indicator.setViewPager(viewPager);
	}

	private class BPGoalFragmentAdaper extends FragmentPagerAdapter {
		public BPGoalFragmentAdaper(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// The first tab, "all", has no goal index of its own. Tab 0 therefore maps to -1 and
			// tabs 1–4 map to indices 0–3; for example, the before-meal tab (position 2) asks for
			// getGoal(1).
			position--;// 跳过全部
			Logger.e(position + " 血糖目标 value " + BSGoal.getGoal(position));
			ScalePickerFragment fragment = ScalePickerFragment.getInstance(
					"控糖目标(mmol/L)", 20, 0, -1, position,
					BSGoal.getGoal(position));
			return fragment;
		}

		@Override
		public int getCount() {
			return Title.length;
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			return Title[position];
		}
	}
}
