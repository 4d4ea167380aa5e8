/*
 * Shows every metric of the latest record from getRecentDay, picked by Collections.max using BMI's
 * measure-time order, or a no-data text when the day is empty; clicking shares the same text
 * through ShareAction.
 */
package com.hk1949.anycare.device.report;

import android.view.View;

import com.hk1949.anycare.device.bmi.data.model.BMI;
import com.hk1949.anycare.device.bmi.ui.activity.BFDataAnalysisActivity;
import com.hk1949.anycare.device.bmi.ui.fragment.BFTabFragment;
import com.umeng.socialize.ShareAction;

import java.util.Collections;
import java.util.List;

/**
 * The report tab: today's latest metrics; the title's share icon shares them.
 */
public class ReportFragment extends BFTabFragment implements View.OnClickListener {
    @Override
    protected String text(BFDataAnalysisActivity activity) {
        List<BMI> day = activity.getRecentDay();
        if (day.isEmpty()) {
            return "今日暂无测量数据";
        }
        BMI b = Collections.max(day);
        return "今日体脂报告 " + sdf.format(b.getMeasureDatetime()) + "\n体重 " + b.weight + "kg\nBMI " + b.bmi
                + "\n体脂率 " + b.fatPercentage + "%\n肌肉率 " + b.musclePercentage + "%\n水分 " + b.waterPercentage
                + "%\n骨量 " + b.boneMass + "kg\n内脏脂肪 " + b.visceralFatPercentage + "\n身体年龄 " + b.bodyAge
                + "\n基础代谢 " + b.bmr + "kcal";
    }

    @Override
    public void onClick(View v) {
        // The text is rebuilt at click time, so the share matches the data the activity holds
        // then.
        new ShareAction(getActivity()).withText(text((BFDataAnalysisActivity) getActivity())).open();
    }
}
