package com.hk1949.anycare.scancode;

import com.hk1949.anycare.scancode.business.parser.*;
import com.hk1949.anycare.scancode.business.valuegetter.*;

import org.junit.Test;

import static org.junit.Assert.*;

/** The kinds of scanned code and the value each carries. */
public class ScanCodeRulesTest {

    @Test
    public void codesAreToldApartAndTheirValuesRead() {
        assertEquals("12", PatientInfoValueGetter.getPatientId("p_12"));
        assertEquals("101", DoctorInfoValueGetter.getDoctorId("d_101"));
        assertEquals("RC8K2M", RechargeCardValueGetter.getShortUrl("https://hk.example/m/card/RC8K2M"));
        assertTrue(HttpBusinessTypeParser.isRechargeCardBusiness("https://hk.example/m/card/RC8K2M"));
        for (String code : new String[]{"p_", "p_1x", "d_3 ", "x_1", null}) {
            assertFalse(NormalBusinessTypeParser.isPatientInfoBusiness(code) || NormalBusinessTypeParser.isDoctorInfoBusiness(code));
        }
        for (String code : new String[]{"https://hk.example/cards", "ftp://hk.example/card/A1", "https://hk.example/card/A1/x"}) {
            assertFalse(HttpBusinessTypeParser.isRechargeCardBusiness(code));
        }
    }
}
