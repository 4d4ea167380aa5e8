/*
 * A doctor record carrying the hospital, the department and the doctor's private services. Each
 * nested type is Serializable too, so the whole object can go in a Bundle without a
 * NotSerializableException. groupIdNo is the only field with a setter.
 */
package com.hk1949.anycare.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class DoctorBean implements Serializable {
    private int doctorIdNo, recommendIndex;
    private String personName, groupIdNo;
    public String technicalTitle, selfIntroduction, picPath, serviceQuality, deptCode;
    private Hospital hospital;
    private Department deptInfo;
    private ArrayList<DoctorServicePrivates> doctorServicePrivateList;

    public int getDoctorIdNo() {
        return doctorIdNo;
    }

    public String getPersonName() {
        return personName;
    }

    public String getTechnicalTitle() {
        return technicalTitle;
    }

    public String getPicPath() {
        return picPath;
    }

    public int getRecommendIndex() {
        return recommendIndex;
    }

    public Hospital getHospital() {
        return hospital;
    }

    public Department getDeptInfo() {
        return deptInfo;
    }

    public ArrayList<DoctorServicePrivates> getDoctorServicePrivateList() {
        return doctorServicePrivateList;
    }

    public void setGroupIdNo(String groupIdNo) {
        this.groupIdNo = groupIdNo;
    }

    /**
     * Must be Serializable for the outer DoctorBean to serialise.
     */
    public static class Hospital implements Serializable {
        public String hospitalName;

        public String getHospitalName() {
            return hospitalName;
        }
    }
}
