/*
 * Shows, for one time-of-day tab, the host activity's last reading and those readings from
 * getAllData whose hour falls in the tab's slot. The text is rebuilt when the view is made and
 * whenever a ShowLastBP or ShowRecentWeekBPDatas event arrives. The fragment subscribes to
 * EventBus only while its view exists, so show always has a TextView to write to. The tab position
 * travels in the arguments bundle set by getInstance.
 */
package com.hk1949.anycare.device.bloodpressure.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.hk1949.anycare.device.bloodpressure.data.model.BloodPressure;
import com.hk1949.anycare.device.bloodpressure.ui.activity.BloodPressureActivity;
import com.hk1949.anycare.event.ShowLastBP;
import com.hk1949.anycare.event.ShowRecentWeekBPDatas;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * One time-of-day tab of BloodPressureActivity: the last reading and the week's readings measured
 * in its slot, in time order. Position 0 is every slot.
 */
public class BPFirstPageFragment2 extends Fragment {
    /**
     * Hours [from, to) of 清晨, 上午, 中午, 下午, 晚上, 凌晨 (tabs 1 to 6).
     */
    private static final int[][] SLOTS = {{5, 8}, {8, 11}, {11, 13}, {13, 18}, {18, 24}, {0, 5}};
    /**
     * Used only from the main thread: onCreateView and the MAIN-mode subscribers.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
    private TextView textView;

    public static BPFirstPageFragment2 getInstance(int position) {
        BPFirstPageFragment2 fragment = new BPFirstPageFragment2();
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView view = new ScrollView(getContext());
        textView = new TextView(getContext());
        textView.setPadding(40, 40, 40, 40);
        view.addView(textView);
        // Registration is paired with the unregister in onDestroyView; greenrobot EventBus throws
        // if the same subscriber registers twice, so each view creation needs that matching
        // unregister.
        EventBus.getDefault().register(this);
        show();
        return view;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowRecentWeekBPDatas(ShowRecentWeekBPDatas event) {
        show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowLastBP(ShowLastBP event) {
        show();
    }

    private void show() {
        BloodPressureActivity activity = (BloodPressureActivity) getActivity();
        BloodPressure last = activity.getLastBP();
        // Position must be 0 to 6: 0 skips the hour test, and any other value indexes SLOTS at
        // position - 1.
        int position = getArguments().getInt("position");
        List<BloodPressure> week = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        for (BloodPressure bp : activity.getAllData()) {
            calendar.setTimeInMillis(bp.getMeasureDatetime());
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            // Hours are local 0 to 23, so the {18, 24} slot covers 18:00 to 23:59. Example: a
            // reading at 07:40 has hour 7, inside {5, 8}, and appears on tab 1 and tab 0 only.
            if (position == 0 || hour >= SLOTS[position - 1][0] && hour < SLOTS[position - 1][1]) {
                week.add(bp);
            }
        }
        Collections.sort(week, new BloodPressureActivity.PressureComparator());
        StringBuilder text = new StringBuilder(last == null ? "暂无测量数据" : "最近一次：" + format(last));
        // With no matching readings a no-data line replaces the heading, and the loop below adds
        // nothing.
        text.append(week.isEmpty() ? "\n\n本周暂无数据" : "\n\n本周测量：");
        for (BloodPressure bp : week) {
            text.append('\n').append(format(bp));
        }
        textView.setText(text);
    }

    private String format(BloodPressure bp) {
        return sdf.format(bp.getMeasureDatetime()) + "  " + bp.systolic + "/" + bp.diastolic + " mmHg  心率 " + bp.pulse;
    }
}
