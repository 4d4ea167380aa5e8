package com.hk1949.anycare.event;

/** EventBus event: Blood-pressure records changed; reload them. */
public class RefreshBP {
}
