/*
 * cancelRemind rebuilds the reminder's broadcast PendingIntent from its action, package and
 * request code planId. FLAG_NO_CREATE returns null when no matching intent exists, and then
 * nothing is cancelled. Otherwise both the alarm and the PendingIntent are cancelled.
 */
package com.hk1949.anycare.device.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Plan reminders: one alarm per plan, a broadcast with request code planId.
 */
public class MyAlarmManager {
    public static final String ACTION_PLAN_REMIND = "com.hk1949.anycare.ACTION_PLAN_REMIND";

    public static void cancelRemind(Context context, int planId) {
        // The action and package must match the ones used when the reminder was set, or the lookup
        // finds nothing.
        Intent intent = new Intent(ACTION_PLAN_REMIND).setPackage(context.getPackageName());
        // Android 12 and later require a mutability flag, hence FLAG_IMMUTABLE. The match itself
        // relies on the intent and the request code.
        PendingIntent pi = PendingIntent.getBroadcast(context, planId, intent,
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (pi != null) {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pi);
            pi.cancel();
        }
    }
}
