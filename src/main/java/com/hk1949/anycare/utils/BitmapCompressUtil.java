package com.hk1949.anycare.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapCompressUtil {
    private static final int MAX_SIDE = 800;

    /**
     * Writes the picture, scaled down to about MAX_SIDE pixels and as JPEG, into the cache folder
     * and returns that file's path; the original path when it cannot be read.
     */
    public static String getCompressedBitmapPath(Context context, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / MAX_SIDE);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return path;
        }
        File out = new File(context.getCacheDir(), "compressed_" + new File(path).getName());
        try (FileOutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
            return out.getPath();
        } catch (IOException e) {
            return path;
        }
    }
}
