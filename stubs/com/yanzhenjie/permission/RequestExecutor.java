/* Stand-in for AndPermission 2.0.0-rc's RequestExecutor: goes on with a request. */
package com.yanzhenjie.permission;

public interface RequestExecutor {
    void execute();
}
