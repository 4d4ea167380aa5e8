package com.hk1949.anycare.scancode.business.valuegetter;

import com.hk1949.anycare.scancode.business.parser.NormalBusinessTypeParser;

public class DoctorInfoValueGetter {

    /** The doctor id of a doctor code. */
    public static String getDoctorId(String code) {
        return code.substring(NormalBusinessTypeParser.DOCTOR_PREFIX.length());
    }
}
