/* Stand-in for the HLMT Bluetooth meter SDK's BPHeader: the header of a pressure meter's record block (the code only passes it on). */
package com.hlmt.tools.bp;

public class BPHeader {
}
