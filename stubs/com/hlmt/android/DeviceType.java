/* Stand-in for the HLMT Bluetooth meter SDK's DeviceType: the kind of meter connected (int constants). */
package com.hlmt.android;

public class DeviceType {
    public static final int NONE = 0;
}
