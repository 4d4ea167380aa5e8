package com.hk1949.anycare.im.data;

/** EventBus event: the doctor list changed; reapply the hidden doctors. */
public class RefreshDoctorList {
}
