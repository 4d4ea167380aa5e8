/*
 * Single SQLite helper for bs.db, bound to the application context, whose one table holds
 * blood-sugar readings; copyDB exports the database file by a byte copy.
 */
package com.hk1949.anycare.device.bloodsugar.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.hk1949.anycare.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The blood-sugar database (readings: value in mg/dL, mode, measure time).
 */
public class BSDBManager extends SQLiteOpenHelper {
    private static BSDBManager instance;
    private final Context context;

    private BSDBManager(Context context) {
        super(context, "bs.db", null, 1);
        this.context = context;
    }

    public static synchronized BSDBManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        // Any context passed in yields the helper for its application context, so no activity is
        // held.
        if (instance == null || instance.context != app) {
            instance = new BSDBManager(app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE bs (value INTEGER, mode INTEGER, measureDate INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Copies the database file to path, creating its folders. Opening creates the file; closing
     * writes back any journal.
     */
    public void copyDB(String path) {
        getWritableDatabase();
        close();
        File to = new File(path);
        // path needs a parent folder, as in a full file path; mkdirs does nothing when that folder
        // already exists.
        to.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(context.getDatabasePath("bs.db"));
             OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            // Copies 8192 bytes at a time until read returns -1: a 20,000-byte file takes reads of
            // 8192, 8192 and 3616.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // Both streams are closed by try-with-resources; a failure is only logged, and the
            // caller is not told.
            Logger.e("BSDBManager", "copyDB " + e);
        }
    }
}
