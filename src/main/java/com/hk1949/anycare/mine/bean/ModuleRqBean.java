package com.hk1949.anycare.mine.bean;

/** Asks the server for a module group: "1" home, "2" mine, "3" my info. */
public class ModuleRqBean {
    private String groupType, groupTypeDesc;

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public void setGroupTypeDesc(String groupTypeDesc) {
        this.groupTypeDesc = groupTypeDesc;
    }
}
