package com.hk1949.anycare.global.data.model;

/** A system dictionary entry of one type. */
public class SysDict {
    private String value;

    public String getValue() {
        return value;
    }
}
