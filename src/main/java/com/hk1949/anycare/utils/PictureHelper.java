package com.hk1949.anycare.utils;

import android.graphics.Bitmap;

public class PictureHelper {

    public static Bitmap zoomImage(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
