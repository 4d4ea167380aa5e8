package com.hk1949.anycare.base;

import android.app.Application;

import com.google.gson.Gson;
import com.hk1949.anycare.AppTestRunner;
import com.hk1949.anycare.account.business.process.LogoutLoginProcessor;
import com.hk1949.anycare.bean.Person;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertTrue;

/** The app starts its crash statistics; a crash after login leaves a report naming the user. */
@RunWith(AppTestRunner.class)
public class CrashStatisticTest {

    @Test
    public void uncaughtExceptionLeavesReportNamingLoggedInUser() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Person person = new Gson().fromJson("{\"personId\":7,\"personName\":\"王五\"}", Person.class);
        LogoutLoginProcessor.loginFromNetwork(app, "token-7", person);

        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                new IllegalStateException("崩溃了"));

        // The handler is the JVM's: reporters of other tests' sandboxes may have written reports too.
        boolean named = false;
        for (File report : new File(app.getFilesDir(), "crash-reports").listFiles()) {
            String text = new String(Files.readAllBytes(report.toPath()), "UTF-8");
            named |= text.contains("user id: 7") && text.contains("王五") && text.contains("崩溃了");
        }
        assertTrue(named);
    }
}
