/* Stand-in for AndPermission 2.0.0-rc's Action: told the permissions granted or denied. */
package com.yanzhenjie.permission;

import java.util.List;

public interface Action {
    void onAction(List<String> permissions);
}
