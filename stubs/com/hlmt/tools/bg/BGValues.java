/* Stand-in for the HLMT Bluetooth meter SDK's BGValues: the glucose readings read from a meter. */
package com.hlmt.tools.bg;

import java.util.ArrayList;
import java.util.List;

public class BGValues {
    private final List<BGRecord> records = new ArrayList<>();

    public void addRecord(BGRecord record) {
        records.add(record);
    }

    public List<BGRecord> getRecordList() {
        return records;
    }
}
