/*
 * One service a doctor offers, with its fee, length, units and label. The service type is compared
 * as text, not as a number. It is Serializable so that DoctorBean, which lists these, can be
 * serialised.
 */
package com.hk1949.anycare.bean;

import java.io.Serializable;

/** A doctor's service; serviceType "4" is consult, "5" family doctor. */
public class DoctorServicePrivates implements Serializable {
    /**
     * A public field with no getter, so callers read it directly.
     */
    public boolean serviceStatus;
    private String serviceType, serviceName, serviceDescribe, serviceUnits, serviceTypeLable;
    private double serviceFee;
    private int serviceLength;

    public String getServiceType() {
        return serviceType;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getServiceDescribe() {
        return serviceDescribe;
    }

    public String getServiceUnits() {
        return serviceUnits;
    }

    public String getServiceTypeLable() {
        return serviceTypeLable;
    }

    public double getServiceFee() {
        return serviceFee;
    }

    public int getServiceLength() {
        return serviceLength;
    }
}
