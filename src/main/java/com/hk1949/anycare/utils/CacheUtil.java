package com.hk1949.anycare.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Serializable objects kept as files named by their key in the app's files/cache folder.
 */
public class CacheUtil {
    private final File dir;

    private CacheUtil(Context context) {
        dir = new File(context.getFilesDir(), "cache");
        dir.mkdirs();
    }

    public static CacheUtil getInstance(Context context) {
        return new CacheUtil(context);
    }

    /**
     * null when nothing is stored under the key.
     */
    public Object readObject(String key) {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(dir, key)))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            return null;
        }
    }

    public void saveObject(Object object, String key) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, key)))) {
            out.writeObject(object);
        } catch (IOException e) {
            Logger.e("CacheUtil", "save " + key + ": " + e);
        }
    }

    public void clearCache(String keyPrefix) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.getName().startsWith(keyPrefix)) {
                    f.delete();
                }
            }
        }
    }
}
