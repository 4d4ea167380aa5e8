package com.hk1949.anycare.event;

/** EventBus event: The last blood-pressure reading was loaded. */
public class ShowLastBP {
}
