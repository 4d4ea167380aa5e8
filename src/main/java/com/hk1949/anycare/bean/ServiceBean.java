package com.hk1949.anycare.bean;

/** Element type of DoctorDetailInfoActivity's unused service list. */
public class ServiceBean {
}
