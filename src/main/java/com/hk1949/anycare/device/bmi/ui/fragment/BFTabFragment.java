/*
 * Base for the analysis tabs: a subclass supplies text(activity), and this class shows it in a
 * padded TextView inside a ScrollView. The text is refreshed on view creation and again when the
 * tab is shown; line formats one record for subclasses.
 */
package com.hk1949.anycare.device.bmi.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.hk1949.anycare.device.bmi.data.model.BMI;
import com.hk1949.anycare.device.bmi.ui.activity.BFDataAnalysisActivity;

import java.text.SimpleDateFormat;

/**
 * A tab of BFDataAnalysisActivity: a text made from the activity's records, made again by
 * refresh() and whenever the tab is shown.
 */
public abstract class BFTabFragment extends Fragment {
    protected final SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
    private TextView textView;

    protected abstract String text(BFDataAnalysisActivity activity);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView view = new ScrollView(getContext());
        textView = new TextView(getContext());
        textView.setPadding(40, 40, 40, 40);
        view.addView(textView);
        refresh();
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // onHiddenChanged fires only for show and hide transactions, so a hidden tab catches up
        // when shown.
        if (!hidden) {
            refresh();
        }
    }

    public void refresh() {
        // refresh may run before onCreateView; the text is then filled when the view is made.
        if (textView != null) {
            textView.setText(text((BFDataAnalysisActivity) getActivity()));
        }
    }

    protected String line(BMI bmi) {
        // Example: weight 60.5, bmi 21.3 and fatPercentage 18.0 give "<time>  60.5kg  BMI 21.3
        // 体脂率 18.0%".
        return sdf.format(bmi.getMeasureDatetime()) + "  " + bmi.weight + "kg  BMI " + bmi.bmi + "  体脂率 " + bmi.fatPercentage + "%";
    }
}
