/*
 * Sets up the process when the application starts. It publishes itself for static access, starts
 * crash statistics, binds the image loader to this application and starts IM, in that order.
 * logoutFromApp clears the user, logs out of IM and opens the login screen. getInstance returns
 * null until onCreate has run.
 */
package com.hk1949.anycare.base;

import android.app.Application;
import android.content.Intent;

import com.hk1949.anycare.account.ui.activity.VerifyCodeLoginActivity;
import com.hk1949.anycare.im.IMFactoryProxy;
import com.hk1949.anycare.user.UserManager;
import com.hk1949.baselib.crashstatistics.CrashStatisticFactory;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class BaseApplication extends Application {
    public static boolean DEBUG;
    /**
     * Set in onCreate and read through getInstance.
     */
    private static BaseApplication instance;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so anything that calls getInstance during the later steps gets this object.
        instance = this;
        CrashStatisticFactory.getInstance(this).startUp();
        // The loader is a process-wide singleton: a new Application (as in each test) re-binds it.
        if (getImageLoader().isInited()) {
            getImageLoader().destroy();
        }
        // The loader uses the library's default configuration for this application.
        getImageLoader().init(ImageLoaderConfiguration.createDefault(this));
        IMFactoryProxy.getInstance().getIMProxy(this).init();
    }

    /**
     * Always the library's singleton, so every caller shares one loader.
     */
    public ImageLoader getImageLoader() {
        return ImageLoader.getInstance();
    }

    /**
     * Forgets the logged-in user, logs out of IM and opens the login screen.
     */
    public void logoutFromApp() {
        // The user info is cleared and IM is logged out before the login screen opens.
        UserManager.getInstance(this).clearInfo();
        IMFactoryProxy.getInstance().getIMProxy(this).logout();
        // The call starts from the application context, not from an activity, so it needs
        // FLAG_ACTIVITY_NEW_TASK.
        startActivity(new Intent(this, VerifyCodeLoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
