package com.hk1949.anycare.event;

/** EventBus event: Health plans changed; reload them. */
public class RefreshHealthRecord {
}
