package com.hk1949.anycare.version;

import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.hk1949.anycare.base.BaseApplication;
import com.hk1949.anycare.event.VersionUpdate;
import com.hk1949.anycare.url.URL;
import com.hk1949.anycare.utils.JsonUtil;
import com.hk1949.request.JsonRequestProxy;

import org.json.JSONObject;

import java.io.IOException;

/**
 * Asks the server for the newest version and downloads it with Android's DownloadManager.
 */
public class VersionHelper {
    private static final String DOWNLOADS_PROVIDER = "com.android.providers.downloads";
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnVersionUpdateListener versionListener;
    private OnProgressListener progressListener;
    private Runnable poll;

    public interface OnVersionUpdateListener {
        /**
         * event: the newer version, null when there is none (or the check failed).
         */
        void onVersionUpdate(VersionUpdate event);
    }

    public interface OnProgressListener {
        void onProgressUpdate(float fraction);
    }

    public void setOnVersionUpdateListener(OnVersionUpdateListener listener) {
        versionListener = listener;
    }

    public void setProgressListener(OnProgressListener listener) {
        progressListener = listener;
    }

    public void doVersionCheck() {
        final Context context = BaseApplication.getInstance();
        JsonRequestProxy rq = new JsonRequestProxy(URL.checkVersion());
        rq.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResult(String json) {
                JSONObject response = JsonUtil.getSuccess(context, json);
                VersionUpdate newest = response == null ? null
                        : new Gson().fromJson(response.optString("data"), VersionUpdate.class);
                report(newest != null && newest.newVersionCode > appVersionCode(context) ? newest : null);
            }

            @Override
            public void onResponseError(String errMsg) {
                report(null);
            }

            @Override
            public void onResponseSuccess(String json) {
            }

            @Override
            public void onResponseLocal(String json) {
            }
        });
        rq.post();
    }

    private void report(VersionUpdate event) {
        if (versionListener != null) versionListener.onVersionUpdate(event);
    }

    private static int appVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public boolean isHttpUrl(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    /**
     * Enqueues the apk's download into the app's external files and reports its progress every
     * half second; returns the download id, -1 when the system download service is missing or
     * disabled.
     *
     * @throws IOException when no external storage is mounted
     */
    public long downloadNewVersion(Context context, VersionUpdate event) throws IOException {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            throw new IOException("external storage not mounted");
        }
        try {
            int state = context.getPackageManager().getApplicationEnabledSetting(DOWNLOADS_PROVIDER);
            if (state != PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
                    && state != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                return -1;
            }
        } catch (IllegalArgumentException notInstalled) {
            return -1;
        }
        final DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(event.url))
                .setTitle("版本更新 " + event.newVersionCode)
                .setMimeType("application/vnd.android.package-archive")
                .setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS,
                        "anycare_" + event.newVersionCode + ".apk");
        final long id = manager.enqueue(request);
        handler.removeCallbacks(poll);
        poll = new Runnable() {
            @Override
            public void run() {
                Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(id));
                boolean running = false;
                if (cursor != null && cursor.moveToFirst()) {
                    long total = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                    long done = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    if (total > 0 && progressListener != null) progressListener.onProgressUpdate((float) done / total);
                    running = status != DownloadManager.STATUS_SUCCESSFUL && status != DownloadManager.STATUS_FAILED;
                }
                if (cursor != null) cursor.close();
                if (running) handler.postDelayed(this, 500);
            }
        };
        handler.post(poll);
        return id;
    }

    public void stopDownload(Context context, long id) {
        handler.removeCallbacks(poll);
        ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).remove(id);
    }
}
