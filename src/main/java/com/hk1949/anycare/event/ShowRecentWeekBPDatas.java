package com.hk1949.anycare.event;

/** EventBus event: The week's blood-pressure readings were loaded. */
public class ShowRecentWeekBPDatas {
}
