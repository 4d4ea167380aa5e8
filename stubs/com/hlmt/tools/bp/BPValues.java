/* Stand-in for the HLMT Bluetooth meter SDK's BPValues: the blood-pressure readings read from a meter. */
package com.hlmt.tools.bp;

import java.util.ArrayList;
import java.util.List;

public class BPValues {
    private final List<BPRecord> records = new ArrayList<>();

    public void addRecord(BPRecord record) {
        records.add(record);
    }

    public List<BPRecord> getRecordList() {
        return records;
    }
}
