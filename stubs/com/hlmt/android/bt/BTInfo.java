/* Stand-in for the HLMT Bluetooth meter SDK's BTInfo: the Bluetooth device a callback comes from (the code only passes it on). */
package com.hlmt.android.bt;

public class BTInfo {
}
