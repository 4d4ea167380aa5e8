/*
 * Starts Fabric with Crashlytics crash reporting and Answers analytics, and copies a user's
 * identifier, name and email into Crashlytics so later crash reports carry them.
 */
package com.hk1949.baselib.crashstatistics.fabricimpl;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.hk1949.baselib.crashstatistics.CrashStatistic;
import com.hk1949.baselib.crashstatistics.CrashUser;

import io.fabric.sdk.android.Fabric;

public class FabricCrashStatistic implements CrashStatistic {

    private Context context;

    public FabricCrashStatistic(Context context) {
        this.context = context;
    }

    @Override
    public void startUp() {
        // Both kits are registered together in one Fabric.with call, using the context stored at
        // construction.
        Fabric.with(context, new Crashlytics(), new Answers());
    }

    @Override
    public void setCrashUser(CrashUser crashUser) {
        // crashUser must not be null, because it is dereferenced three times; each value is passed
        // on exactly as CrashUser returns it.
        Crashlytics.setUserIdentifier(crashUser.getUserIdentifier());
        Crashlytics.setUserName(crashUser.getUserName());
        Crashlytics.setUserEmail(crashUser.getUserEmail());
    }
}
