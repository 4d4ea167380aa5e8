/*
 * Shows a reminder management screen whose add-reminder text opens RemindManageActivity. The
 * activity serves as the click listener for its own views and branches on the view id. onCreate
 * sets the layout first, then looks up the header views and the pull-to-refresh list.
 */
package com.hk1949.anycare.device.bloodsugar.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.anycare.R;
import com.hk1949.anycare.base.BaseActivity;
import com.hk1949.anycare.device.remind.RemindManageActivity;

public class BSRemindsActivity extends BaseActivity implements View.OnClickListener {
	View layoutIcon;
	TextView tvAddRemind;
	PullToRefreshListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bsreminds);

		// Both lookups depend on the layout set just above, so they must come after
		// setContentView.
		initViews();
		initListView();
	}

	private void initViews() {
		setLeftImageButtonListener(finishActivity);
		setTitle("提醒管理");
		layoutIcon = findViewById(R.id.layoutIcon);
		tvAddRemind = (TextView) findViewById(R.id.tvAddRemind);
		setListenerEvent();
	}

	private void initListView() {
		listView = (PullToRefreshListView) findViewById(R.id.pv_listview);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// Only the add-reminder view is handled. Clicks from any other view that uses this
		// listener fall through to the empty default.
		case R.id.tvAddRemind:
			startActivity(new Intent(getActivity(), RemindManageActivity.class));
			break;

		default:
			break;
		}
	}

	/**
	 * 设置监听
	 */
	private void setListenerEvent() {
		tvAddRemind.setOnClickListener(this);
	}
}
