package com.hk1949.anycare.event;

/** EventBus event: The address list changed. */
public class RefreshAddress {
}
