package com.hk1949.anycare.event;

/** A newer app version found by the version check. */
public class VersionUpdate {
    public int newVersionCode;
    public String updateDesc, url;
}
