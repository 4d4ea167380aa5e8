/*
 * The first test drives Pelbenix directly. Each checkBodyInfo and getBodyParams pair returns an
 * error code plus the BMI in hundredths. The second feeds raw advertisement bytes to
 * BleDemodulation and records every temporary and locked callback in got as text. BleDemodulation
 * is a static singleton fixed to its first caller's type, so each decoder is made only after
 * forgetDemodulation clears it. DevicesTest reuses the w62 builder and that reset.
 */
package com.hk1949.anycare.device;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import com.pelbenix.fat.Pelbenix;
import com.pelbenix.protocol.BleDemodulation;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Body composition over libBodyFat, and decoding the scale's advertisements. */
public class BodyCompositionTest {
    /**
     * Temporary weights are stored as "65.0", and locked ones as "weight/ohm".
     */
    private final List<String> got = new ArrayList<>();

    /** Error code and BMI after checking the body and an impedance. */
    private static String params(Pelbenix p, double kg, double cm, int age, int ohm) {
        p.checkBodyInfo(kg, cm, age, Pelbenix.Male);
        // BMI × 100 is rounded: 70 kg at 1.70 m gives 70 / 2.89 ≈ 24.22, so "2422".
        return p.getBodyParams(ohm) + " " + Math.round(p.lyBMI * 100);
    }

    @Test
    public void pelbenixGivesMetricsOrErrorCodesKeepingBmiWhereItCan() {
        Pelbenix p = new Pelbenix();
        assertEquals("0 2422", params(p, 70, 170, 30, 500));
        assertTrue(p.lyBodyFatRate > 5 && p.lyBodyFatRate < 35 && p.lyMuscleRate > 20 && p.lyWaterPercentage > 40 && p.lyBMR > 1200);
        // An impedance of 50 gives code 1 and an age of 5 gives code 2, and both keep the BMI. A
        // weight of 400 gives code 3 and a height of 30 gives code 4, and both zero it.
        assertEquals(asList("1 2422", "2 2422", "3 0", "4 0"), asList(params(p, 70, 170, 30, 50),
                params(p, 70, 170, 5, 500), params(p, 400, 170, 30, 500), params(p, 70, 30, 30, 500)));
        // After a failed call the body-fat rate is left at zero.
        assertEquals(0, p.lyBodyFatRate, 0);
    }

    @Test
    public void recordsGiveWeightAndImpedanceLockedOnceUntilANormalFrame() throws Exception {
        BleDemodulation d = demodulation(BleDemodulation.TYPE_W62);
        // Eight frames yield six callbacks. After the lock at 480, the frames up to the next 0x80
        // frame bring no second 480 lock, and a lock after that 0x80 frame reports its impedance
        // again.
        for (int[] f : new int[][]{{650, 0, 0x80, 0}, {6512, 0, 0x80, 0x12}, {651, 480, 0x86, 0}, {651, 480, 0x86, 0},
                {651, 0, 0x82, 0}, {651, 0, 0x88, 0}, {600, 0, 0x80, 0}, {600, 500, 0x86, 0}}) {
            d.handleScanRecord(w62(f[0], f[1], f[2], f[3]));
        }
        assertEquals(asList("65.0", "65.12", "65.1/480", "65.1/-1", "60.0", "60.0/500"), got);
        try {
            // A record with only the flags structure and no scale data is rejected with an
            // exception.
            d.handleScanRecord(new byte[]{2, 1, 6});
            fail();
        } catch (IllegalArgumentException expected) {
        }
        got.clear();
        d = demodulation(BleDemodulation.TYPE_W59);
        // W59 frames put the status at byte 6, the weight big-endian at bytes 7–8, byte 9 from
        // f[2], and the impedance big-endian at bytes 12–13.
        for (int[] f : new int[][]{{0, 700, 1, 0}, {3, 700, 1, 0}, {3, 701, 0, 520}}) {
            d.handleScanRecord(new byte[]{13, 0x16, 0, 0, 0, 0, (byte) f[0], (byte) (f[1] >> 8), (byte) f[1], (byte) f[2],
                    0, 0, (byte) (f[3] >> 8), (byte) f[3]});
        }
        assertEquals(asList("70.0", "70.0/-1", "70.1/520"), got);
    }

    /** BleDemodulation keeps its first caller's type: forget it to start anew. */
    static void forgetDemodulation() throws Exception {
        // This clears the static field holding the singleton, so the next getInstance builds one
        // with the new type and listener.
        Field instance = BleDemodulation.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private BleDemodulation demodulation(int type) throws Exception {
        forgetDemodulation();
        return BleDemodulation.getInstance(type, new BleDemodulation.Listener() {
            @Override
            public void temporary(float weight) {
                got.add(weight + "");
            }

            @Override
            public void locked(float weight, int ohm) {
                got.add(weight + "/" + ohm);
            }
        });
    }

    /** A flags structure, then the scale's 15-byte manufacturer structure. */
    static byte[] w62(int weight, int ohm, int status, int unit) {
        // Bytes 0–2 are a length-2 flags structure. Then come length 15, type 0xFF, and the weight
        // big-endian at bytes 9–10, the impedance at 11–12, the status at 13 and the unit at 16:
        // 19 bytes in all.
        return new byte[]{2, 1, 6, 15, (byte) 0xFF, 0, 0, 0, 0, (byte) (weight >> 8), (byte) weight,
                (byte) (ohm >> 8), (byte) ohm, (byte) status, 0, 0, (byte) unit, 0, 0};
    }
}
