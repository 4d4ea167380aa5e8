package com.hk1949.anycare.scancode.business.valuegetter;

import com.hk1949.anycare.scancode.business.parser.NormalBusinessTypeParser;

public class PatientInfoValueGetter {

    /** The person id of a patient code. */
    public static String getPatientId(String code) {
        return code.substring(NormalBusinessTypeParser.PATIENT_PREFIX.length());
    }
}
