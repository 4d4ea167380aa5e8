/*
 * Lists the time and weight of each getRecentWeek record after sorting the records earliest first
 * with BMI's compareTo, or a no-data text when the list is empty.
 */
package com.hk1949.anycare.device.bmi.ui.fragment;

import com.hk1949.anycare.device.bmi.data.model.BMI;
import com.hk1949.anycare.device.bmi.ui.activity.BFDataAnalysisActivity;

import java.util.Collections;
import java.util.List;

/**
 * The trend tab: the week's weights in time order.
 */
public class LineFragment extends BFTabFragment {
    @Override
    protected String text(BFDataAnalysisActivity activity) {
        List<BMI> week = activity.getRecentWeek();
        // Sorts the returned list itself, not a copy.
        Collections.sort(week);
        StringBuilder text = new StringBuilder("本周体重");
        for (BMI bmi : week) {
            text.append('\n').append(sdf.format(bmi.getMeasureDatetime())).append("  ").append(bmi.weight).append("kg");
        }
        return week.isEmpty() ? "本周暂无数据" : text.toString();
    }
}
