/*
 * A person's registration for a plan, held mostly in public fields. The nested Plan holds the
 * plan's own text and counts, and setPlan lets a caller attach them after the record is read.
 */
package com.hk1949.anycare.bean;

/** A health plan the person registered for. */
public class MyPlanBean {
    public int complete, registerIdNo, planIdNo;
    public long modifyLastTime;
    public boolean completeStatus;
    public Plan plan;

    public void setPlan(Plan plan) {
        this.plan = plan;
    }

    public int getRegisterIdNo() {
        return registerIdNo;
    }

    public int getPlanIdNo() {
        return planIdNo;
    }

    public static class Plan {
        public String title, overview, planClass;
        public int days, commentCount, completeCount;
    }
}
