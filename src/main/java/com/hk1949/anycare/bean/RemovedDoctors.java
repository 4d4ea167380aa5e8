package com.hk1949.anycare.bean;

import java.io.Serializable;
import java.util.ArrayList;

/** Ids of the private doctors hidden on this device (cached under "removed_doctor_ids"). */
public class RemovedDoctors implements Serializable {
    public ArrayList<Integer> doctorIds = new ArrayList<>();
}
