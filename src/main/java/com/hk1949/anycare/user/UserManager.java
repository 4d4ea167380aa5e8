package com.hk1949.anycare.user;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.hk1949.anycare.bean.Person;

/**
 * The logged-in (main) user and its token, kept in SharedPreferences, and the current user: the
 * main user or a family member picked for the device screens. The person getters read the current
 * user; the setMain setters write the main user.
 */
public class UserManager {
    private static UserManager instance;
    private final Context context;
    private final SharedPreferences sp;
    private final Gson gson = new Gson();
    private Person mainUser;
    private Person currentUser;

    private UserManager(Context context) {
        this.context = context;
        sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        mainUser = gson.fromJson(sp.getString("main_user", null), Person.class);
    }

    public static synchronized UserManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new UserManager(app);
        }
        return instance;
    }

    public String getToken() {
        return sp.getString("token", "");
    }

    public String getToken(Context context) {
        return getToken();
    }

    public void setToken(String token) {
        sp.edit().putString("token", token).apply();
    }

    public Person getMainUserCached() {
        return mainUser;
    }

    public void saveMainUser(Person person) {
        mainUser = person;
        sp.edit().putString("main_user", gson.toJson(person)).apply();
    }

    /**
     * The picked family member, else the main user (null when nobody is logged in).
     */
    public Person getCurrentUser() {
        return currentUser != null ? currentUser : mainUser;
    }

    /**
     * null goes back to the main user.
     */
    public void setCurrentUser(Person person) {
        currentUser = person;
    }

    public boolean isCurrentUserMain() {
        return currentUser == null || currentUser.getFamilyIdNo() == 0;
    }

    private Person current() {
        Person p = getCurrentUser();
        return p != null ? p : new Person();
    }

    public int getPersonId() {
        return current().getPersonId();
    }

    public String getPersonName() {
        return current().getPersonName();
    }

    public String getMobilePhone() {
        return current().getMobilephone();
    }

    public String getSex() {
        return current().getSex();
    }

    public int getHeight() {
        return current().getHeight();
    }

    public String getDateOfBirth() {
        return current().getDateOfBirth();
    }

    public String getPicPath() {
        return current().getPicPath();
    }

    public void setMainSex(String sex) {
        if (mainUser != null) {
            mainUser.setSex(sex);
            saveMainUser(mainUser);
        }
    }

    public void setMainHeight(int height) {
        if (mainUser != null) {
            mainUser.setHeight(height);
            saveMainUser(mainUser);
        }
    }

    public void setMainDateOfBirth(String dateOfBirth) {
        if (mainUser != null) {
            mainUser.setDateOfBirth(dateOfBirth);
            saveMainUser(mainUser);
        }
    }

    public void setMainPicPath(String picPath) {
        if (mainUser != null) {
            mainUser.setPicPath(picPath);
            saveMainUser(mainUser);
        }
    }

    /**
     * Logout: forgets the token and every user.
     */
    public void clearInfo() {
        mainUser = null;
        currentUser = null;
        sp.edit().clear().apply();
    }
}
