/*
 * Lists each getRecentMonth record through line, in the order the activity returns them, or a
 * no-data text when there are none.
 */
package com.hk1949.anycare.device.fragment;

import com.hk1949.anycare.device.bmi.data.model.BMI;
import com.hk1949.anycare.device.bmi.ui.activity.BFDataAnalysisActivity;
import com.hk1949.anycare.device.bmi.ui.fragment.BFTabFragment;

import java.util.List;

/**
 * The log tab: the month's records.
 */
public class BFLogFragment extends BFTabFragment {
    @Override
    protected String text(BFDataAnalysisActivity activity) {
        List<BMI> month = activity.getRecentMonth();
        StringBuilder text = new StringBuilder("本月记录");
        for (BMI bmi : month) {
            text.append('\n').append(line(bmi));
        }
        // The heading is built even when the month is empty, but the no-data text replaces it.
        return month.isEmpty() ? "本月暂无数据" : text.toString();
    }
}
