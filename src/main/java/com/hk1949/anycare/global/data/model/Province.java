/*
 * A province code with its list of cities, read by ChooseCityActivity. With no setters or
 * constructor, the fields can only be filled by direct field setting such as JSON parsing.
 */
package com.hk1949.anycare.global.data.model;

import com.hk1949.anycare.bean.City;

import java.util.ArrayList;

public class Province {
    private String provinceCode;
    private ArrayList<City> citys;

    public String getProvinceCode() {
        return provinceCode;
    }

    public ArrayList<City> getCitys() {
        return citys;
    }
}
