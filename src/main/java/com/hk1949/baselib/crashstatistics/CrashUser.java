/*
 * Immutable holder of three user strings that are set once in the constructor; the getters only
 * return them, including any null passed in.
 */
package com.hk1949.baselib.crashstatistics;

/**
 * The user crash reports are filed under.
 */
public class CrashUser {
    private final String userIdentifier;
    private final String userName;
    private final String userEmail;

    public CrashUser(String userIdentifier, String userName, String userEmail) {
        this.userIdentifier = userIdentifier;
        this.userName = userName;
        this.userEmail = userEmail;
    }

    public String getUserIdentifier() {
        return userIdentifier;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserEmail() {
        return userEmail;
    }
}
