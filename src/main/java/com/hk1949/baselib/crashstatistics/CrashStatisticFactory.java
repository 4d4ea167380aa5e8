/*
 * Hands out the Fabric-backed crash reporter, building a new instance on every call rather than
 * reusing one.
 */
package com.hk1949.baselib.crashstatistics;

import android.content.Context;

import com.hk1949.baselib.crashstatistics.fabricimpl.FabricCrashStatistic;

public class CrashStatisticFactory {

    public static CrashStatistic getInstance(Context context){
        return new FabricCrashStatistic(context);
    }
}
