/*
 * A callback pair through which SysDictRequester reports either the map of entries keyed by type
 * or the failure cause.
 */
package com.hk1949.anycare.global.business.response;

import com.hk1949.anycare.global.data.model.SysDict;

import java.util.List;
import java.util.Map;

public interface OnGetSysDictListener {
    void onGetSysDictSuccess(Map<String, List<SysDict>> dictMap);

    void onGetSysDictFail(Exception e);
}
