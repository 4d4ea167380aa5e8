package com.hk1949.anycare.scancode;

import org.junit.Test;

import static com.hk1949.anycare.scancode.business.parser.HttpBusinessTypeParser.isRechargeCardBusiness;
import static com.hk1949.anycare.scancode.business.parser.NormalBusinessTypeParser.isDoctorInfoBusiness;
import static com.hk1949.anycare.scancode.business.parser.NormalBusinessTypeParser.isPatientInfoBusiness;
import static com.hk1949.anycare.scancode.business.valuegetter.DoctorInfoValueGetter.getDoctorId;
import static com.hk1949.anycare.scancode.business.valuegetter.PatientInfoValueGetter.getPatientId;
import static com.hk1949.anycare.scancode.business.valuegetter.RechargeCardValueGetter.getShortUrl;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The kinds of scanned code and the value each carries. */
public class ScanCodeRulesTest {

    @Test
    public void codesAreToldApartAndTheirValuesRead() {
        assertTrue(isPatientInfoBusiness("p_12"));
        assertEquals("12", getPatientId("p_12"));
        assertTrue(isDoctorInfoBusiness("d_101"));
        assertEquals("101", getDoctorId("d_101"));
        assertTrue(isRechargeCardBusiness("https://hk.example/m/card/RC8K2M"));
        assertEquals("RC8K2M", getShortUrl("https://hk.example/m/card/RC8K2M"));
        for (String other : new String[]{"p_", "p_1x", "d_3 ", "x_1", null}) {
            assertFalse(isPatientInfoBusiness(other) || isDoctorInfoBusiness(other));
        }
        for (String other : new String[]{"https://hk.example/cards", "ftp://hk.example/card/A1", "https://hk.example/card/A1/x"}) {
            assertFalse(isRechargeCardBusiness(other));
        }
    }
}
