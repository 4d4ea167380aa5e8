package com.hk1949.anycare.scancode;

import com.hk1949.anycare.scancode.business.parser.*;

import org.junit.Test;

import static org.junit.Assert.*;

/** The QR scan's rules: malformed codes are none of the kinds the scan acts on (the valid kinds go through the home page's test). */
public class ScanCodeRulesTest {

    @Test
    public void malformedCodesAreRejected() {
        for (String code : new String[]{"p_", "p_1x", null}) {
            assertFalse(NormalBusinessTypeParser.isPatientInfoBusiness(code) || NormalBusinessTypeParser.isDoctorInfoBusiness(code));
        }
        for (String code : new String[]{"https://hk.example/cards", "ftp://hk.example/card/A1", "https://hk.example/card/A1/x", null}) {
            assertFalse(HttpBusinessTypeParser.isRechargeCardBusiness(code));
        }
    }
}
