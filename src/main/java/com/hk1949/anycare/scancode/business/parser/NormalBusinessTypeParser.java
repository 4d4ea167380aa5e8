package com.hk1949.anycare.scancode.business.parser;

/**
 * Codes of the app itself: "p_" + person id (a patient's card, as MyInfoActivity draws it) and
 * "d_" + doctor id (a doctor's card).
 */
public class NormalBusinessTypeParser {
    public static final String PATIENT_PREFIX = "p_";
    public static final String DOCTOR_PREFIX = "d_";

    public static boolean isPatientInfoBusiness(String code) {
        return isIdAfter(PATIENT_PREFIX, code);
    }

    public static boolean isDoctorInfoBusiness(String code) {
        return isIdAfter(DOCTOR_PREFIX, code);
    }

    private static boolean isIdAfter(String prefix, String code) {
        return code != null && code.matches(prefix + "\\d+");
    }
}
