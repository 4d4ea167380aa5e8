/* Stand-in for the HLMT Bluetooth meter SDK's FirmwareVersion: a meter's firmware version (the code only passes it on). */
package com.hlmt.tools;

public class FirmwareVersion {
}
