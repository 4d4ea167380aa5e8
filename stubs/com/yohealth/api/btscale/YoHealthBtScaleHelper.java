/* Stand-in for the YoHealth scale SDK's helper: the screen only declares a field of this type (it scans
   and decodes the scale itself), so nothing more is needed. */
package com.yohealth.api.btscale;

public class YoHealthBtScaleHelper {
}
