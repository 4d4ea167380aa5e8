/*
 * An SQLite helper for health_plan.db at version 1, holding a single table whose one column,
 * planIdNo, is the primary key. getInstance builds a new helper on every call, always on the
 * application context, so no activity is kept alive. onUpgrade is empty, so a version change
 * migrates nothing.
 */
package com.hk1949.anycare.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The device's copy of the user's health plans (table plan, one row per planIdNo).
 */
public class HealthPlanDBManager extends SQLiteOpenHelper {
    private HealthPlanDBManager(Context context) {
        super(context, "health_plan.db", null, 1);
    }

    public static HealthPlanDBManager getInstance(Context context) {
        return new HealthPlanDBManager(context.getApplicationContext());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE plan (planIdNo INTEGER PRIMARY KEY)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void delete(int planId) {
        // The id is passed as a bound argument, not pasted into the SQL text.
        getWritableDatabase().delete("plan", "planIdNo = ?", new String[]{String.valueOf(planId)});
    }
}
