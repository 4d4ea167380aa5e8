/*
 * A Serializable city record with getters only, so its values come from deserialisation.
 */
package com.hk1949.anycare.bean;

import java.io.Serializable;

/** A city; province holds its province code. */
public class City implements Serializable {
    private String cityCode, cityName, province;

    public String getCityCode() {
        return cityCode;
    }

    public String getCityName() {
        return cityName;
    }

    public String getProvince() {
        return province;
    }
}
