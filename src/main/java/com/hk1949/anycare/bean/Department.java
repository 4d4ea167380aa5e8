/*
 * A Serializable department record. Its fields are public, and only the name has a getter.
 */
package com.hk1949.anycare.bean;

import java.io.Serializable;

public class Department implements Serializable {
    public String deptCode, deptName, parentCode;
    public int codeLevel;

    public String getDeptName() {
        return deptName;
    }
}
