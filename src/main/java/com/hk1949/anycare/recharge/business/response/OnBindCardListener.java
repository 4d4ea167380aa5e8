/*
 * Callbacks for a recharge-card bind: success, or failure with a cause.
 */
package com.hk1949.anycare.recharge.business.response;

public interface OnBindCardListener {
    void onBindSuccess();

    void onBindFail(Exception e);
}
