package com.hk1949.anycare.event;

/** EventBus event: Closes the blood-sugar meter screen. */
public class FinishBPMeasure {
}
