package com.hk1949.anycare.device.bloodsugar.data.model;

import android.content.Context;

import com.hk1949.anycare.base.BaseApplication;

/** Blood-sugar goals (mmol/L) per condition, kept in the preferences: -1 all, 0 fasting, 1 before meal, 2 after meal, 3 bedtime. */
public class BSGoal {
    private static final float[] GOALS = {7.0f, 6.1f, 6.1f, 7.8f, 7.0f};

    public static float getGoal(int index) {
        return BaseApplication.getInstance().getSharedPreferences("bs_goal", Context.MODE_PRIVATE)
                .getFloat("goal" + index, GOALS[index + 1]);
    }

    public static void setGoal(int index, float goal) {
        BaseApplication.getInstance().getSharedPreferences("bs_goal", Context.MODE_PRIVATE).edit()
                .putFloat("goal" + index, goal).apply();
    }
}
