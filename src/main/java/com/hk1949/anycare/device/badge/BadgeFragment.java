package com.hk1949.anycare.device.badge;

import android.view.View;

import com.hk1949.anycare.device.bmi.ui.activity.BFDataAnalysisActivity;
import com.hk1949.anycare.device.bmi.ui.fragment.BFTabFragment;
import com.umeng.socialize.ShareAction;

/**
 * The badge tab: how many measurements this week and this month; the title's share icon shares it.
 */
public class BadgeFragment extends BFTabFragment implements View.OnClickListener {
    @Override
    protected String text(BFDataAnalysisActivity activity) {
        return "本周测量 " + activity.getRecentWeek().size() + " 次\n本月测量 " + activity.getRecentMonth().size() + " 次";
    }

    @Override
    public void onClick(View v) {
        new ShareAction(getActivity()).withText(text((BFDataAnalysisActivity) getActivity())).open();
    }
}
