/*
 * Contract for starting crash reporting and attaching user details to reports.
 */
package com.hk1949.baselib.crashstatistics;

public interface CrashStatistic {

    void startUp();

    void setCrashUser(CrashUser crashUser);
}
