/*
 * Opens the camera once the preview surface exists and registers itself for preview frames. It
 * tries to decode each frame until one yields a QR code, then returns that text and finishes. The
 * camera is set in surfaceCreated and released in surfaceDestroyed, and onPreviewFrame runs only
 * in between.
 */
package com.hk1949.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.hk1949.anycare.factory.ToastFactory;
import com.hk1949.anycare.utils.Logger;

/**
 * QR scanner: shows the camera's preview, decodes each preview frame (its luminance plane) and
 * returns the first code read under "Code".
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private Camera camera;
    private final QRCodeReader reader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SurfaceView preview = new SurfaceView(this);
        setContentView(preview);
        preview.getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Camera.open opens the first back-facing camera and returns null if there is none.
            // The null then fails on the next line, so any failure here ends in the toast and
            // finish.
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            Logger.e("CaptureActivity", "camera: " + e);
            ToastFactory.showToast(this, "无法打开摄像头");
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            // The callback is cleared before the release, so no frame arrives for a released
            // camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        try {
            // The frame is taken whole with no crop and no mirroring. PlanarYUVLuminanceSource
            // reads just the first width × height bytes, the luminance plane, so colour data is
            // ignored.
            String code = reader.decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
                    data, size.width, size.height, 0, 0, size.width, size.height, false)))).getText();
            // Further frames stop at the first success, so the result is set and finish is called
            // once.
            camera.setPreviewCallback(null);
            setResult(RESULT_OK, new Intent().putExtra("Code", code));
            finish();
        } catch (ReaderException e) {
            // A frame with no readable code just resets the reader's state, and the next frame is
            // tried.
            reader.reset();
        }
    }
}
