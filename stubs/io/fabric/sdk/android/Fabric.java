/* Stand-in for Fabric: with() starts the kits it is given (Crashlytics installs the crash reporter). */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            kit.onStart(context.getApplicationContext());
        }
    }
}
