/* Stand-in for the HLMT Bluetooth meter SDK's BPRecord: one blood-pressure reading (the code only passes it on). */
package com.hlmt.tools.bp;

public class BPRecord {
}
