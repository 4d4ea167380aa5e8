/*
 * Shows a body-fat analysis screen with four tab buttons over one fragment container, and keeps
 * the current user's body-fat records of the last month in mDatas. onCreate builds the tabs, opens
 * tab 1 and sends the request; a successful reply replaces mDatas in place and refreshes the log,
 * line, report and badge fragments. The public getters getRecentMonth, getRecentDay and
 * getRecentWeek expose that list whole or filtered to a time window. Tabs are switched by hiding
 * every added fragment and adding or showing the chosen one in one transaction, and share results
 * are passed on to UMShareAPI.
 */
package com.hk1949.anycare.device.bmi.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hk1949.anycare.R;
import com.hk1949.anycare.base.BaseActivity;
import com.hk1949.anycare.device.badge.BadgeFragment;
import com.hk1949.anycare.device.bmi.data.model.BMI;
import com.hk1949.anycare.device.bmi.ui.fragment.ChartFragment;
import com.hk1949.anycare.device.bmi.ui.fragment.LineFragment;
import com.hk1949.anycare.device.fragment.BFLogFragment;
import com.hk1949.anycare.device.report.ReportFragment;
import com.hk1949.anycare.factory.DrawableFactory;
import com.hk1949.anycare.url.URL;
import com.hk1949.anycare.utils.DensityUtil;
import com.hk1949.anycare.utils.JsonUtil;
import com.hk1949.anycare.utils.Logger;
import com.hk1949.request.JsonRequestProxy;
import com.umeng.socialize.UMShareAPI;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BFDataAnalysisActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvChart, tvLine, tvReport, tvBadge;//切换分析页面
    private FragmentManager fragmentManager;
    private ChartFragment chartFragment = new ChartFragment();
    private LineFragment lineFragment = new LineFragment();
    private ReportFragment reportFragment = new ReportFragment();
    private BadgeFragment badgeFragment = new BadgeFragment();
    private BFLogFragment logFragment = new BFLogFragment();
    /**
     * Rebuilt on each rqBF call; the listener set on it is the only code that fills mDatas.
     */
    private JsonRequestProxy rq_bf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bfdata_analysis);
        initViews();
        setListeners();
        fragmentManager = getSupportFragmentManager();
        // The report and badge fragments get separate bundles with the same reportType, set here
        // while neither fragment has been added yet.
        Bundle bu = new Bundle();
        bu.putInt("reportType", 3);
        reportFragment.setArguments(bu);
        Bundle bu2 = new Bundle();
        bu2.putInt("reportType", 3);
        badgeFragment.setArguments(bu2);
        // Needs fragmentManager, assigned above, because setTabSelection begins a transaction at
        // once.
        setTabSelection(1);
        rqBF();
    }

    /**
     * The current person's body-fat records of the last month from the server into mDatas, then
     * the tabs made again.
     */
    private void rqBF() {
        rq_bf = new JsonRequestProxy(URL.queryBodyFat(mUserManager.getToken()));
        rq_bf.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String response) {
            }

            @Override
            public void onResponseError(String errorMsg) {
                hideProgressDialog();
                showToast(errorMsg);
            }

            @Override
            public void onResult(String result) {
                hideProgressDialog();
                // A null result leaves mDatas and every fragment unchanged; the progress dialog is
                // already hidden either way.
                JSONObject response = JsonUtil.getSuccess(getActivity(), result);
                if (response != null) {
                    // Clearing and refilling the same ArrayList keeps any reference returned
                    // earlier by getRecentMonth current.
                    mDatas.clear();
                    // The TypeToken carries the generic List<BMI> type, which Gson cannot recover
                    // from a plain class literal.
                    mDatas.addAll(new Gson().<List<BMI>>fromJson(response.optJSONArray("data").toString(),
                            new TypeToken<List<BMI>>() {
                            }.getType()));
                    logFragment.refresh();
                    lineFragment.refresh();
                    reportFragment.refresh();
                    badgeFragment.refresh();
                }
            }

            @Override
            public void onResponseLocal(String response) {
            }
        });
        Calendar calendar = Calendar.getInstance();
        // Calendar keeps the time of day and clamps the day of month, so a request sent on the
        // 31st starts on the last day of a shorter previous month.
        calendar.add(Calendar.MONTH, -1);
        Map<String, String> params = new HashMap<>();
        params.put("personIdNo", mUserManager.getPersonId() + "");
        params.put("startTime", calendar.getTimeInMillis() + "");
        // Hidden again in both onResponseError and onResult.
        showProgressDialog();
        rq_bf.post(params);
    }


    private void initViews() {
        setTitle("体脂数据分析");
        setLeftImageButtonListener(finishActivity);
        tvChart = (TextView) findViewById(R.id.tv_chart);
        tvLine = (TextView) findViewById(R.id.tv_line);
        tvReport = (TextView) findViewById(R.id.tv_report);
        tvBadge = (TextView) findViewById(R.id.tv_badge);
    }

    private void setListeners() {
        tvChart.setOnClickListener(this);
        tvLine.setOnClickListener(this);
        tvReport.setOnClickListener(this);
        tvBadge.setOnClickListener(this);
    }

    /**
     * Expects index 1 to 4; any other value resets the buttons and hides every fragment but shows
     * nothing.
     */
    private void setTabSelection(int index) {
        int strokeColor = getResources().getColor(R.color.blue_1);
        float radius = DensityUtil.fromDpToPx(5f);

        tvReport.setTextColor(strokeColor);
        tvReport.setBackgroundDrawable(DrawableFactory.makeStrokeGradientDrawable(Color.WHITE, 0f, 1, strokeColor));
        tvChart.setTextColor(strokeColor);
        tvChart.setBackgroundDrawable(DrawableFactory.makeStrokeGradientDrawable(Color.WHITE, radius, 0f, 0f, radius, 1, strokeColor));
        tvLine.setTextColor(strokeColor);
        tvLine.setBackgroundDrawable(DrawableFactory.makeStrokeGradientDrawable(Color.WHITE, 0f, 1, strokeColor));

        tvBadge.setTextColor(strokeColor);
        tvBadge.setBackgroundDrawable(DrawableFactory.makeStrokeGradientDrawable(Color.WHITE, 0f, radius, radius, 0f, 1, strokeColor));

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        // Only the report and badge cases put the right icon back through setRightImg, so it is
        // gone on the other tabs.
        getRightImageView().setVisibility(View.GONE);
        switch (index) {
            case 1:
                tvChart.setTextColor(Color.WHITE);
                tvChart.setBackgroundDrawable(DrawableFactory.makeNoStrokeGradientDrawable(strokeColor, radius, 0f, 0f, radius));
                // The first visit adds the fragment to R.id.tabframe and later visits only show
                // it, so each fragment instance is attached once and keeps its view state between
                // switches.
                if (logFragment != null && !logFragment.isAdded()) {
                    transaction.add(R.id.tabframe, logFragment);
                } else {
                    transaction.show(logFragment);
                }
                break;
            case 2:
                tvLine.setTextColor(Color.WHITE);
                tvLine.setBackgroundDrawable(DrawableFactory.makeStrokeGradientDrawable(strokeColor, 0f, 1, Color.WHITE));
                if (lineFragment != null && !lineFragment.isAdded()) {
                    transaction.add(R.id.tabframe, lineFragment);
                } else {
                    transaction.show(lineFragment);
                }
                break;
            case 3:
                tvReport.setTextColor(Color.WHITE);
                setRightImg(R.drawable.icon_fenxiang, reportFragment);
                tvReport.setBackgroundDrawable(DrawableFactory.makeStrokeGradientDrawable(strokeColor, 0f, 1, Color.WHITE));
                if (reportFragment != null && !reportFragment.isAdded()) {
                    transaction.add(R.id.tabframe, reportFragment);
                } else {
                    transaction.show(reportFragment);
                }
                break;
            case 4:
                tvBadge.setTextColor(Color.WHITE);
                setRightImg(R.drawable.icon_fenxiang, badgeFragment);
                tvBadge.setBackgroundDrawable(DrawableFactory.makeStrokeGradientDrawable(strokeColor, 0f, radius, radius, 0f, 1, Color.WHITE));
                if (badgeFragment != null && !badgeFragment.isAdded()) {
                    transaction.add(R.id.tabframe, badgeFragment);
                } else {
                    transaction.show(badgeFragment);
                }
                break;
            default:
                break;
        }
        transaction.commit();
    }

    /**
     * 隐藏所有已添加的Fragment
     *
     * @param transaction
     */

    private void hideFragments(FragmentTransaction transaction) {
        // Only fragments already added can be hidden, so each is checked with isAdded first.
        if (logFragment != null && logFragment.isAdded()) {
            transaction.hide(logFragment);
        }
        if (lineFragment != null && lineFragment.isAdded()) {
            transaction.hide(lineFragment);
        }
        if (reportFragment != null && reportFragment.isAdded()) {
            transaction.hide(reportFragment);
        }
        if (badgeFragment != null && badgeFragment.isAdded()) {
            transaction.hide(badgeFragment);
        }
    }

    /**
     * Shared by the getters below; written only by the rqBF response handler.
     */
    ArrayList<BMI> mDatas = new ArrayList<BMI>();
    /**
     * Used only to format the window bounds in the log lines.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * super is not called, so no fragment state is saved; after a recreation onCreate attaches the
     * fresh fragment instances to an empty container.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 不保存状态
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_chart:
                setTabSelection(1);
                break;
            case R.id.tv_line:
                setTabSelection(2);
                break;
            case R.id.tv_report:
                setTabSelection(3);
                break;
            case R.id.tv_badge:
                setTabSelection(4);
                break;
        }
    }

    /**
     * Sorts mDatas in place by BMI's own ordering and returns that same list, not a copy.
     */
    public ArrayList<BMI> getRecentMonth() {
        Collections.sort(mDatas);

        return mDatas;
    }

    public ArrayList<BMI> getRecentDay() {
        ArrayList<BMI> data = new ArrayList<BMI>();

        // Window is today 00:00:00.000 to 23:59:59.999, both ends inclusive: midnight plus one day
        // minus 1 ms gives the end, then minus one day plus 1 ms gives back midnight.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        calendar.add(Calendar.MILLISECOND, -1);
        long endTimeInMillis = calendar.getTimeInMillis();
        calendar.add(Calendar.DAY_OF_YEAR, -1);
        calendar.add(Calendar.MILLISECOND, 1);
        long startTimeInMills = calendar.getTimeInMillis();
        Logger.e("getRecentWeek 开始时间 " + sdf.format(startTimeInMills));
        Logger.e("getRecentWeek 结束时间 " + sdf.format(endTimeInMillis));
        for (BMI bmi : mDatas) {
            if (bmi.getMeasureDatetime() >= startTimeInMills && bmi.getMeasureDatetime() <= endTimeInMillis) {
                data.add(bmi);
            }
        }
        // Sorting happens after filtering, so the returned list keeps the order mDatas had when
        // this call began.
        Collections.sort(mDatas);

        return data;
    }

    public ArrayList<BMI> getRecentWeek() {
        ArrayList<BMI> data = new ArrayList<BMI>();

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        calendar.add(Calendar.MILLISECOND, -1);
        long endTimeInMillis = calendar.getTimeInMillis();
        // From today 23:59:59.999, minus 8 days plus 1 ms lands on midnight seven days ago, so the
        // window covers eight calendar days including today.
        calendar.add(Calendar.DAY_OF_YEAR, -8);
        calendar.add(Calendar.MILLISECOND, 1);
        long startTimeInMills = calendar.getTimeInMillis();
        Logger.e("getRecentWeek 开始时间 " + sdf.format(startTimeInMills));
        Logger.e("getRecentWeek 结束时间 " + sdf.format(endTimeInMillis));
        for (BMI bmi : mDatas) {
            if (bmi.getMeasureDatetime() >= startTimeInMills && bmi.getMeasureDatetime() <= endTimeInMillis) {
                data.add(bmi);
            }
        }
        Collections.sort(mDatas);

        return data;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The share SDK receives every activity result so it can finish a share started from the
        // report or badge tab.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the share SDK's hold on this activity once it is destroyed.
        UMShareAPI.get(this).release();
    }
}
