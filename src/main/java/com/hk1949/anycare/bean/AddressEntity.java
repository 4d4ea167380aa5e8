/*
 * A receipt address held in public fields, with getters for reading. It is Serializable, so it can
 * travel in a Bundle or an Intent extra. There are no setters: values come from writing the fields
 * directly or from a parser.
 */
package com.hk1949.anycare.bean;

import java.io.Serializable;

/** A receipt address; id is the server's addressIdNo as text. */
public class AddressEntity implements Serializable {
    public String id, name, phone, province, city, county, zipcode, address;
    public boolean defaultSign;

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getZipcode() {
        return zipcode;
    }

    public String getAddress() {
        return address;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getCounty() {
        return county;
    }
}
