/* Stand-in for EaseUI (Hyphenate chat UI library): records a voice message while the speak button is held. */
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.media.MediaRecorder;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

public class EaseVoiceRecorderView extends TextView {
    public interface EaseVoiceRecorderCallback {
        void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength);
    }

    private MediaRecorder recorder;
    private File file;

    public EaseVoiceRecorderView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setPadding(0, 32, 0, 32);
        setBackgroundColor(0xCC000000);
        setTextColor(0xFFFFFFFF);
        setVisibility(GONE);
    }

    /** Down starts recording, moving above the button arms cancel, up sends; the length comes from the touch's times. */
    public boolean onPressToSpeakBtnTouch(View v, MotionEvent event, EaseVoiceRecorderCallback callback) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.setPressed(true);
                setText("手指上滑，取消发送");
                setVisibility(VISIBLE);
                startRecording();
                return true;
            case MotionEvent.ACTION_MOVE:
                setText(event.getY() < 0 ? "松开手指，取消发送" : "手指上滑，取消发送");
                return true;
            case MotionEvent.ACTION_UP:
                v.setPressed(false);
                setVisibility(GONE);
                if (!stopRecording()) {
                    return true;
                }
                // The length is the time from touch down to release in whole seconds, rounded
                // down, so a 1.9 s press gives 1. EaseUI times the recorder itself instead.
                int seconds = (int) ((event.getEventTime() - event.getDownTime()) / 1000);
                if (event.getY() < 0) {
                    file.delete();
                } else if (seconds < 1) {
                    file.delete();
                    Toast.makeText(getContext(), "录音时间太短", Toast.LENGTH_SHORT).show();
                } else {
                    callback.onVoiceRecordComplete(file.getPath(), seconds);
                }
                return true;
            default:
                v.setPressed(false);
                setVisibility(GONE);
                if (stopRecording()) {
                    file.delete();
                }
                return false;
        }
    }

    private void startRecording() {
        file = new File(getContext().getCacheDir(), "voice_" + System.currentTimeMillis() + ".amr");
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(file.getPath());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            recorder.release();
            recorder = null;
            Toast.makeText(getContext(), "录音失败", Toast.LENGTH_SHORT).show();
        }
    }

    /** Returns false when nothing was being recorded. */
    private boolean stopRecording() {
        if (recorder == null) {
            return false;
        }
        try {
            recorder.stop();
        } catch (RuntimeException ignored) {
            // stopped too soon: the file holds no audio
        }
        recorder.release();
        recorder = null;
        return true;
    }
}
