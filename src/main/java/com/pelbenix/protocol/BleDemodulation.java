/*
 * Turns BLE advertisement records from two scale models into weight and impedance callbacks.
 * handleScanRecord picks a parser by the type fixed at the first getInstance call. Each parser
 * walks the length-prefixed structures of the record to find its data block, reads big-endian
 * 16-bit fields and maps frame flags to a status code. callback then calls temporary on every
 * normal frame, but calls locked only when the status differs from the one stored in the static
 * mStatus.
 */
package com.pelbenix.protocol;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class BleDemodulation {


    /**
     * callback acts only on Normal, Locked and ResistanceLocked, so frames with any other status
     * byte are dropped.
     */
    private static final int Status_Locked = 0x82;
    private static final int Status_Over = 0x81;
    private static final int Status_Normal = 0x80;
    private static final int Status_ResistanceLocked = 0x86;
    private static final int Status_LowPower = 0x88;

    @Retention(RetentionPolicy.SOURCE)
    public @interface ScaleType {}

    public static final int TYPE_W62 = 0x01;
    public static final int TYPE_W59 = 0x02;

    private static BleDemodulation instance;
    /**
     * Chooses the parser; any value other than TYPE_W62 or TYPE_W59 makes handleScanRecord do
     * nothing.
     */
    private int type;

    /**
     * Type comes from the first call only; the listener is the latest caller's. Not
     * synchronized, so concurrent first calls can each build an instance.
     */
    public static BleDemodulation getInstance(int type, Listener listener) {
        if (BleDemodulation.instance == null) {
            BleDemodulation.instance = new BleDemodulation(type, listener);
        }
        BleDemodulation.instance.listener = listener;
        return BleDemodulation.instance;
    }

    private BleDemodulation(int type, Listener listener) {
        this.listener = listener;
        this.type = type;
        // The throw happens before getInstance stores the object, so the singleton stays unset and
        // the next call tries again.
        if (listener == null) {
            throw new IllegalArgumentException("The Listener of the BleDemodulation is NULL");
        }
    }

    public interface Listener {
        /**
         * @param weight 体重实时测量，单位kg
         */
        void temporary(float weight);

        /**
         * 测量完成
         *
         * @param weight  体重测量结果，单位为kg
         * @param ohm 阻抗，如果没有测量则返回-1
         */
        void locked(float weight, int ohm);
    }


    private Listener listener;

    /**
     * Static and shared by every instance; starting at Normal means the first locked frame is
     * always reported.
     */
    private static int mStatus = Status_Normal;

    public synchronized void handleScanRecord(byte[] scanRecord) {
        switch (type) {
            case TYPE_W59:
                handleRecord59(scanRecord);
                break;
            case TYPE_W62:
                handleRecord62(scanRecord);
                break;
        }
    }

    private void handleRecord62(byte[] scanRecord) {
        byte[] bytes = getRadioBytes(scanRecord);
        if (bytes == null) {
            throw new IllegalArgumentException("The byte[] error, It must meet the type of scale, W62");
        }
        // Offsets count from the data after the length and type bytes: weight at 4-5, impedance at
        // 6-7, status at 8, unit at 11.
        int weight = getIntFromBigEndian(bytes[4], bytes[5]);
        int impedance = getIntFromBigEndian(bytes[6], bytes[7]);

        int unit = bytes[11] & 0xFF;
        int unit_low = unit & 0x0F;
        int unit_high = unit >> 4;

        // A low nibble of 2 gives base 10 and anything else gives 100. For example, a raw weight
        // of 700 becomes 70.0 kg with base 100 and 7.0 kg with base 10.
        float base = unit_low == 1 ? 100.f : unit_low == 2 ? 10.f : 100.f;

        int status = bytes[8] & 0xFF;
        callback(status, (weight * base) / 1000, impedance);
    }

    private void handleRecord59(byte[] scanRecord) {
        byte[] bytes = getRadio59Bytes(scanRecord);
        if (bytes == null) {
            throw new IllegalArgumentException("The byte[] error, It must meet the type of scale, W59");
        }
        int weight = getIntFromBigEndian(bytes[5], bytes[6]);
        int impedance = getIntFromBigEndian(bytes[10], bytes[11]);

        float base = 100.f;

        // W59 has no status byte. Byte 4 equal to 3 means the weight is locked, and byte 7 equal
        // to 0 means the impedance is valid; otherwise -1 is passed for the impedance.
        boolean locked = bytes[4] == 0x03;
        boolean impedanceLocked = bytes[7] == 0x00;
        int status = locked ? (impedanceLocked ? Status_ResistanceLocked : Status_Locked) : Status_Normal;
        callback(status, (weight * base) / 1000, impedanceLocked ? impedance : -1);
    }

    private void callback(int status, float weight, int impedance) {
        switch (status) {
            case Status_Normal:
                mStatus = status;
                listener.temporary(weight);
                break;
            case Status_Locked:
                // Repeated locked frames are ignored until the status changes, so the listener
                // hears each lock once.
                if (mStatus != Status_Locked) {
                    mStatus = status;
                    listener.locked(weight, -1);
                }
                break;
            case Status_ResistanceLocked:
                if (mStatus != Status_ResistanceLocked) {
                    mStatus = status;
                    listener.locked(weight, impedance);
                }
                break;
        }

    }

    /**
     * 获取广播数据中的称重数据
     *
     * @param scanRecord byte[]
     */
    private byte[] getRadioBytes(byte[] scanRecord) {
        if (scanRecord == null || scanRecord.length == 0) {
            return null;
        }
        // The first byte is a signed length covering the type byte plus the data, so lengths above
        // 127 read as negative and end the search.
        int max = scanRecord[0];
        if (max <= 0 || max > scanRecord.length - 1) {
            return null;
        }
        // The block holds the data without the type byte; for a length of 15 that is 14 bytes
        // copied from offset 2.
        byte[] bytes = new byte[max - 1];
        byte dataType = scanRecord[1];
        //下位机需要是0xff
        if (max == 15) {
            if (dataType == (byte) 0xff) {
                System.arraycopy(scanRecord, 2, bytes, 0, bytes.length);
                return bytes;
            }
        }

        // On no match, this structure (its length byte plus max bytes) is skipped and the rest is
        // searched. Example: for 2,1,6,15,0xff... the first three bytes are dropped.
        byte[] residue = new byte[scanRecord.length - max - 1];
        System.arraycopy(scanRecord, max + 1, residue, 0, residue.length);
        return getRadioBytes(residue);
    }


    /**
     * 获取广播数据中的称重数据
     *
     * @param scanRecord byte[]
     */
    private static byte[] getRadio59Bytes(byte[] scanRecord) {
        if (scanRecord == null || scanRecord.length == 0) {
            return null;
        }
        int max = scanRecord[0];
        if (max <= 0 || max > scanRecord.length - 1) {
            return null;
        }
        byte[] bytes = new byte[max - 1];
        byte dataType = scanRecord[1];
        //下位机需要是0xff或0x16
        if (max == 0x0d &&
                (dataType == (byte) 0xff || dataType == (byte) 0x16)) {
            System.arraycopy(scanRecord, 2, bytes, 0, bytes.length);
            return bytes;
        }

        byte[] residue = new byte[scanRecord.length - max - 1];
        System.arraycopy(scanRecord, max + 1, residue, 0, residue.length);
        return getRadio59Bytes(residue);
    }


    /**
     * 拼装数据
     *
     * @param high 高位
     * @param low  低位
     */
    private int getIntFromBigEndian(byte high, byte low) {
        int value = ((high & 0xff) << 8) | (low & 0xff);
        // Shifting left and then arithmetically right sign-extends 16 bits, so 0xFFFE becomes -2
        // and any raw value above 0x7FFF comes out negative.
        return value << 16 >> 16;
    }
}
