package com.hk1949.anycare.version;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hk1949.anycare.R;

/**
 * Progress of the new version's download, with a cancel button that tells the listener.
 */
public class DownloadApkDialog extends Dialog {
    private final ProgressBar pbDownload;
    private final TextView tvProgress;
    private OnEventListener listener;

    public interface OnEventListener {
        void onCancel();
    }

    public DownloadApkDialog(Context context) {
        super(context, R.style.dialog_warn);
        setContentView(R.layout.dialog_download_apk);
        setCancelable(false);
        pbDownload = findViewById(R.id.pb_download);
        tvProgress = findViewById(R.id.tv_download_progress);
        findViewById(R.id.btn_download_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onCancel();
            }
        });
    }

    public void setOnEventListener(OnEventListener listener) {
        this.listener = listener;
    }

    public void setProgress(int percent) {
        pbDownload.setProgress(percent);
        tvProgress.setText("正在下载新版本：" + percent + "%");
    }
}
