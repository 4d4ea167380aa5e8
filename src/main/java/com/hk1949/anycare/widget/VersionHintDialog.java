package com.hk1949.anycare.widget;

import android.content.Context;

/**
 * The new version's description with 残忍拒绝 / 立即升级: a NormalDialog in the caller's style.
 */
public class VersionHintDialog extends NormalDialog {

    public VersionHintDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
