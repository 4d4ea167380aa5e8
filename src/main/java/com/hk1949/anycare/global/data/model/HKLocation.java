/*
 * A plain holder for a city code, city name and province code. GlobalConfigRequester saves it as
 * Gson JSON, and Serializable lets it travel as an Intent extra.
 */
package com.hk1949.anycare.global.data.model;

import java.io.Serializable;

/** The city the home page shows. */
public class HKLocation implements Serializable {
    private String cityCode, cityName, provinceCode;

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getProvinceCode() {
        return provinceCode;
    }

    public void setProvinceCode(String provinceCode) {
        this.provinceCode = provinceCode;
    }

    @Override
    public String toString() {
        // Unset fields print as null. For example, province 11, city 1101 and name X give "11/1101
        // X".
        return provinceCode + "/" + cityCode + " " + cityName;
    }
}
