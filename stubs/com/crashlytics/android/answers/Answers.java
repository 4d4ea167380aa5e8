/* Stand-in for Fabric's Answers kit: started by Fabric.with; it records no events. */
package com.crashlytics.android.answers;

import io.fabric.sdk.android.Kit;

public class Answers extends Kit {
}
