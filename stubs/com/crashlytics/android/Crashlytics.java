/* Stand-in for the Crashlytics kit: once started by Fabric.with, an uncaught exception is written with
   the user set here to files/crash-reports/<time>.txt of the app, then handed on to the previous handler. */
package com.crashlytics.android;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static String userId, userName, userEmail;
    private static Context appContext;

    public static void setUserIdentifier(String id) {
        userId = id;
    }

    public static void setUserName(String name) {
        userName = name;
    }

    public static void setUserEmail(String email) {
        userEmail = email;
    }

    @Override
    protected void onStart(Context context) {
        appContext = context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // One reporter per process: a second start only changes the app the reports go to.
        if (!(current instanceof Reporter)) {
            Thread.setDefaultUncaughtExceptionHandler(new Reporter(current));
        }
    }

    private static class Reporter implements Thread.UncaughtExceptionHandler {
        private final Thread.UncaughtExceptionHandler previous;

        Reporter(Thread.UncaughtExceptionHandler previous) {
            this.previous = previous;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable e) {
            StringWriter text = new StringWriter();
            PrintWriter out = new PrintWriter(text);
            out.println("user id: " + userId);
            out.println("user name: " + userName);
            out.println("user email: " + userEmail);
            out.println("thread: " + thread.getName());
            e.printStackTrace(out);
            out.flush();
            File dir = new File(appContext.getFilesDir(), "crash-reports");
            dir.mkdirs();
            try (FileOutputStream file = new FileOutputStream(new File(dir, System.currentTimeMillis() + ".txt"))) {
                file.write(text.toString().getBytes("UTF-8"));
            } catch (IOException io) {
                io.printStackTrace();
            }
            if (previous != null) {
                previous.uncaughtException(thread, e);
            }
        }
    }
}
