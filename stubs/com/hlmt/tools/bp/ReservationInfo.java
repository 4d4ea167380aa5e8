/* Stand-in for the HLMT Bluetooth meter SDK's ReservationInfo: a meter's three timed-measurement slots,
   "FFFF" for a slot not set. */
package com.hlmt.tools.bp;

public class ReservationInfo {
    private final String[] times;

    public ReservationInfo(String time1, String time2, String time3) {
        times = new String[]{time1, time2, time3};
    }

    /** slot is 1 to 3. */
    public String getReservationTime(int slot) {
        return times[slot - 1] == null ? "FFFF" : times[slot - 1];
    }
}
