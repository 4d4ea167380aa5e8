/*
 * Holds one user's profile. Name, sex, height, birth date and picture can be changed through
 * setters. Id, phone and familyIdNo have getters only. LogoutLoginProcessor stores a Person as the
 * main user and uses its id and name for crash reports.
 */
package com.hk1949.anycare.bean;

/**
 * A user: the logged-in main user or one of the family members (familyIdNo set).
 */
public class Person {
    /**
     * An int, so it defaults to 0 when not set. loginFromNetwork turns it into text for the crash
     * user id.
     */
    private int personId;
    private String personName;
    private String mobilephone;
    private String sex;
    /**
     * An int field, so it defaults to 0 when the data lacks it.
     */
    private int height;
    /**
     * Epoch millis as text.
     */
    private String dateOfBirth;
    private String picPath;
    /**
     * An int, so it defaults to 0 when the data lacks it.
     */
    private int familyIdNo;

    public int getPersonId() {
        return personId;
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public String getMobilephone() {
        return mobilephone;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public String getPicPath() {
        return picPath;
    }

    public void setPicPath(String picPath) {
        this.picPath = picPath;
    }

    public int getFamilyIdNo() {
        return familyIdNo;
    }
}
