package com.hk1949.anycare.bean;

import java.util.HashMap;
import java.util.Map;

/** Department code to name, filled from the department list. */
public class DepartmentMap {
    public static final Map<String, String> departmentMap = new HashMap<>();
}
