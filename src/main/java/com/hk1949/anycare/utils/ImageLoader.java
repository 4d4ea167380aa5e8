package com.hk1949.anycare.utils;

import android.widget.ImageView;

import com.hk1949.anycare.base.BaseApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

/**
 * The app's image loading, over Universal Image Loader.
 */
public class ImageLoader {

    public static void displayImage(String url, ImageView imageView, DisplayImageOptions options) {
        BaseApplication.getInstance().getImageLoader().displayImage(url, imageView, options);
    }

    /**
     * Round image with the placeholder while loading, for no URL and on failure.
     */
    public static DisplayImageOptions getCircle(int placeholder) {
        return builder(placeholder, placeholder, placeholder).displayer(new CircleBitmapDisplayer()).build();
    }

    public static DisplayImageOptions getCommon(int placeholder) {
        return getCommon(placeholder, placeholder, placeholder);
    }

    public static DisplayImageOptions getCommon(int loading, int empty, int fail) {
        return builder(loading, empty, fail).build();
    }

    private static DisplayImageOptions.Builder builder(int loading, int empty, int fail) {
        return new DisplayImageOptions.Builder().showImageOnLoading(loading).showImageForEmptyUri(empty)
                .showImageOnFail(fail).cacheInMemory(true).cacheOnDisk(true);
    }
}
