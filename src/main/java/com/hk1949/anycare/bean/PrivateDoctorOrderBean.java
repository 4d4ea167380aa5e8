/*
 * An order for a doctor's service over a period, read through getters only and filled by
 * deserialisation. It holds one DoctorBean for the ordering doctor and a list of DoctorBean for
 * the team. The doctor's name is also kept as plain text. The service dates are long values.
 */
package com.hk1949.anycare.bean;

import java.util.ArrayList;

/** A private-doctor order; currentStatus 4 is in service. */
public class PrivateDoctorOrderBean {
    private int currentStatus, serviceToPersonId;
    private long serviceStartDate, serviceEndDate;
    private String huanxinGroupid, doctorName;
    private DoctorBean doctorInfo;
    private ArrayList<DoctorBean> teamDoctors;

    public int getCurrentStatus() {
        return currentStatus;
    }

    public int getServiceToPersonId() {
        return serviceToPersonId;
    }

    public long getServiceStartDate() {
        return serviceStartDate;
    }

    public long getServiceEndDate() {
        return serviceEndDate;
    }

    public String getHuanxinGroupid() {
        return huanxinGroupid;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public DoctorBean getDoctorInfo() {
        return doctorInfo;
    }

    public ArrayList<DoctorBean> getTeamDoctors() {
        return teamDoctors;
    }
}
