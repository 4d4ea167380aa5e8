/* Stand-in for the HLMT Bluetooth meter SDK's BGRecord: one glucose reading (date, time, mg/dL, and
   1 before a meal (AC), 2 after (PC), else unmarked). */
package com.hlmt.tools.bg;

import java.util.Locale;

public class BGRecord {
    private final String date, time;
    private final int mgdl, acpc;

    public BGRecord(String date, String time, int mgdl, int acpc) {
        this.date = date;
        this.time = time;
        this.mgdl = mgdl;
        this.acpc = acpc;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public int getMGDL() {
        return mgdl;
    }

    public String getMMOL() {
        return String.format(Locale.US, "%.1f", mgdl / 18.0);
    }

    public int getACPC() {
        return acpc;
    }
}
