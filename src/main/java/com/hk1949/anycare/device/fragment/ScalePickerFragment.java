/*
 * Builds a title, a large value text and a SeekBar whose positions stand for min + progress ×
 * unit, rounded to one decimal. The starting position comes from BSGoal.getGoal(index), and every
 * later progress change writes the shown value back with BSGoal.setGoal.
 */
package com.hk1949.anycare.device.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.hk1949.anycare.device.bloodsugar.data.model.BSGoal;

/**
 * A goal on a scale from min to max; moving the scale stores the goal of the condition index
 * (BSGoal, -1 for all). A step of 0 or less means steps of 0.1. The scale shows the stored goal,
 * which is value when the fragment is made.
 */
public class ScalePickerFragment extends Fragment {
    private float unit;
    private TextView tvValue;

    public static ScalePickerFragment getInstance(String title, int max, int min, int step, int index, float value) {
        ScalePickerFragment fragment = new ScalePickerFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putInt("max", max);
        args.putInt("min", min);
        args.putInt("step", step);
        args.putInt("index", index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Bundle args = getArguments();
        final int min = args.getInt("min");
        unit = args.getInt("step") > 0 ? args.getInt("step") : 0.1f;
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setPadding(40, 80, 40, 40);
        TextView tvTitle = new TextView(getContext());
        tvTitle.setText(args.getString("title"));
        tvValue = new TextView(getContext());
        tvValue.setTextSize(36);
        SeekBar seekBar = new SeekBar(getContext());
        // Positions run from min to max: with min 3, max 20 and unit 0.1, round(17 / 0.1) gives
        // 170.
        seekBar.setMax(Math.round((args.getInt("max") - min) / unit));
        // A stored goal of 6.1 with min 3 gives round(3.1 / 0.1) = 31; SeekBar clamps goals
        // outside min to max to its ends.
        seekBar.setProgress(Math.round((BSGoal.getGoal(args.getInt("index")) - min) / unit));
        // The value is shown, and the progress set, before the listener is attached, so opening
        // the screen does not write a goal.
        showValue(min, seekBar.getProgress());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is not checked, so progress set from code also stores a goal.
                BSGoal.setGoal(args.getInt("index"), showValue(min, progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        layout.addView(tvTitle);
        layout.addView(tvValue);
        layout.addView(seekBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    private float showValue(int min, int progress) {
        // Rounding to tenths strips float noise: 3 + 31 × 0.1f is 6.1000004, times 10 rounds to
        // 61, shown as 6.1.
        float value = Math.round((min + progress * unit) * 10) / 10f;
        tvValue.setText(String.valueOf(value));
        return value;
    }
}
