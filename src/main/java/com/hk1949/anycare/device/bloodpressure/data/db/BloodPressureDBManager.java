/*
 * Keeps one SQLite helper for bp.db, bound to the application context, holding blood-pressure rows
 * keyed by person and measure time. save writes a batch in one transaction, replacing any row with
 * the same key. Both queries go through the private query, which selects the fixed columns and
 * maps each cursor row by position into a BloodPressure.
 */
package com.hk1949.anycare.device.bloodpressure.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.hk1949.anycare.base.BaseApplication;
import com.hk1949.anycare.device.bloodpressure.data.model.BloodPressure;

import java.util.ArrayList;
import java.util.List;

/**
 * The local copy of the blood-pressure readings, per person, filled by the sync service.
 */
public class BloodPressureDBManager extends SQLiteOpenHelper {
    /**
     * Column order here must match the cursor indexes 0 to 4 read in query.
     */
    private static final String COLUMNS = "personIdNo, systolic, diastolic, pulse, measureDatetime";
    private static BloodPressureDBManager instance;
    private final Context context;

    private BloodPressureDBManager(Context context) {
        super(context, "bp.db", null, 1);
        this.context = context;
    }

    public static synchronized BloodPressureDBManager getInstance() {
        Context app = BaseApplication.getInstance();
        // The helper is rebuilt when the application object differs from the one it was made with;
        // otherwise every caller shares the same instance and its open database.
        if (instance == null || instance.context != app) {
            instance = new BloodPressureDBManager(app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The composite key lets one person have many readings but only one per measure time; a
        // second reading at the same millisecond is the row that save's replace overwrites.
        db.execSQL("CREATE TABLE bp (personIdNo INTEGER, systolic INTEGER, diastolic INTEGER, pulse INTEGER,"
                + " measureDatetime INTEGER, PRIMARY KEY (personIdNo, measureDatetime))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Stores the person's readings, a reading of the same time replacing the stored one.
     */
    public void save(List<BloodPressure> readings) {
        SQLiteDatabase db = getWritableDatabase();
        // All rows commit together: if an insert throws, endTransaction runs without
        // setTransactionSuccessful and every insert of this call is rolled back. An empty list
        // commits nothing.
        db.beginTransaction();
        try {
            for (BloodPressure bp : readings) {
                ContentValues values = new ContentValues();
                values.put("personIdNo", bp.personIdNo);
                values.put("systolic", bp.systolic);
                values.put("diastolic", bp.diastolic);
                values.put("pulse", bp.pulse);
                values.put("measureDatetime", bp.measureDatetime);
                db.insertWithOnConflict("bp", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The person's latest reading, null when there is none.
     */
    public BloodPressure queryLast(int personId) {
        // ORDER BY and LIMIT ride on the where text because query appends it after WHERE. The id
        // is bound as text, and SQLite applies the INTEGER column's numeric affinity before
        // comparing, so '7' matches 7.
        List<BloodPressure> list = query("personIdNo = ? ORDER BY measureDatetime DESC LIMIT 1", personId + "");
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * The person's readings measured from start to end, both included.
     */
    public List<BloodPressure> queryByDuration(int personId, long start, long end) {
        // BETWEEN includes both ends: with start 1000 and end 2000, a reading at exactly 2000 is
        // returned.
        return query("personIdNo = ? AND measureDatetime BETWEEN ? AND ?", personId + "", start + "", end + "");
    }

    private List<BloodPressure> query(String where, String... args) {
        List<BloodPressure> list = new ArrayList<>();
        Cursor c = getReadableDatabase().rawQuery("SELECT " + COLUMNS + " FROM bp WHERE " + where, args);
        while (c.moveToNext()) {
            BloodPressure bp = new BloodPressure();
            bp.personIdNo = c.getInt(0);
            bp.systolic = c.getInt(1);
            bp.diastolic = c.getInt(2);
            bp.pulse = c.getInt(3);
            bp.measureDatetime = c.getLong(4);
            list.add(bp);
        }
        c.close();
        return list;
    }
}
