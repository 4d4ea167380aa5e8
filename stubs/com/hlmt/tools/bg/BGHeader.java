/* Stand-in for the HLMT Bluetooth meter SDK's BGHeader: the header of a glucose meter's record block (the code only passes it on). */
package com.hlmt.tools.bg;

public class BGHeader {
}
