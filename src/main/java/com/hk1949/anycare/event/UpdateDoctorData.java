package com.hk1949.anycare.event;

/** EventBus event: Reload the private doctors and IM contacts. */
public class UpdateDoctorData {
}
