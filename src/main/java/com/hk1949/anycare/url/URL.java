/*
 * Builds each server address by joining the base address and a path. Most token-taking methods use
 * url(), which appends "?token=" and the token, then add any further query fields with "&".
 * Addresses without a token are the bare path, and a few are partial ones the caller completes.
 * setBaseUrl changes the base for every address built afterwards.
 */
package com.hk1949.anycare.url;

/**
 * Addresses of the app server, all under one base address: the system property
 * "anycare.server" or whatever setBaseUrl was given. The token goes in the query string.
 */
public class URL {
    private static String baseUrl = System.getProperty("anycare.server", "http://localhost:8080/anycare/");

    public static void setBaseUrl(String url) {
        // Addresses already built keep the old base.
        baseUrl = url;
    }

    private static String url(String path, String token) {
        // Nothing is encoded, e.g. token "abc" gives the base plus "doctor/get?token=abc"; a null
        // token becomes the text "null".
        return baseUrl + path + "?token=" + token;
    }

    // 账号
    public static String sendLoginVerifyCode() {
        return baseUrl + "login/code";
    }

    public static String loginByVerifyCode() {
        return baseUrl + "login/verify";
    }

    public static String loginByPassword() {
        return baseUrl + "login/password";
    }

    /** The caller appends the token. */
    public static String updatePersonInfo() {
        // An empty token leaves the address ending in "?token=", ready for the token to be
        // appended.
        return url("person/update", "");
    }

    /** The caller appends the token. */
    public static String updateFamilyMemberInfo() {
        return url("family/update", "");
    }

    public static String updateUserPassword(String token) {
        return url("person/password", token);
    }

    /** The caller appends the person id and "?token=". */
    public static String uploadHeadPic() {
        return baseUrl + "person/head/";
    }

    public static String queryFamilyMembers(String token) {
        return url("family/query", token);
    }

    public static String getInviteURL(int type, String platform, String token) {
        // Extra fields follow with "&" because url() already opened the query, e.g. type 1 and
        // platform "wx" give ...invite/url?token=T&type=1&platform=wx.
        return url("invite/url", token) + "&type=" + type + "&platform=" + platform;
    }

    public static String writeInviteCode(String token) {
        return url("invite/code", token);
    }

    public static String scanningDimensionalCode() {
        return baseUrl + "invite/scan";
    }

    // 配置
    public static String getModuleDisplay(String token) {
        return url("module/display", token);
    }

    public static String getAdvertisements(String token) {
        return url("ad/query", token);
    }

    public static String queryCities() {
        return baseUrl + "city/query";
    }

    public static String querySysDict() {
        return baseUrl + "sysdict/query";
    }

    public static String checkVersion() {
        return baseUrl + "version/check";
    }

    // 医生
    public static String queryAllDoctor() {
        return baseUrl + "doctor/query";
    }

    public static String queryDoctorById(String token) {
        return url("doctor/get", token);
    }

    public static String queryDeps() {
        return baseUrl + "dept/query";
    }

    public static String queryPrivateOder(String token) {
        return url("order/private", token);
    }

    public static String queryImContacts(String token) {
        return url("im/contacts", token);
    }

    public static String collect(int type, String token) {
        // The type number is appended as is after the token.
        return url("collect/add", token) + "&type=" + type;
    }

    public static String isDoctorCollected(String personId, String doctorId, String token) {
        // Both ids go in as raw text, unencoded, e.g. "7" and "9" give
        // ...collect/is?token=T&personIdNo=7&doctorIdNo=9.
        return url("collect/is", token) + "&personIdNo=" + personId + "&doctorIdNo=" + doctorId;
    }

    public static String cancelCollectDoctor(String personId, String doctorId, String token) {
        return url("collect/cancel", token) + "&personIdNo=" + personId + "&doctorIdNo=" + doctorId;
    }

    // 健康计划
    public static String getMyPlan(int personId, String token) {
        // The person id is an int here, while the collect addresses take ids as strings; person 12
        // gives ...plan/mine?token=T&personIdNo=12.
        return url("plan/mine", token) + "&personIdNo=" + personId;
    }

    public static String deleteHealthPlan(int registerId, String token) {
        // The plan is named by its register id, e.g. 5 gives
        // ...plan/delete?token=T&registerIdNo=5.
        return url("plan/delete", token) + "&registerIdNo=" + registerId;
    }

    // 地址
    public static String addAddress(String token) {
        return url("address/add", token);
    }

    public static String updateAddress(String token) {
        return url("address/update", token);
    }

    public static String setDefaultAddress(int personId, String addressId, String token) {
        // The person id and the address id both go in the query after the token.
        return url("address/default", token) + "&personIdNo=" + personId + "&addressIdNo=" + addressId;
    }

    public static String addFeedBack(String token) {
        return url("feedback/add", token);
    }

    public static String bindRechargeCard(String token) {
        return url("card/bind", token);
    }

    // 设备
    public static String queryBloodPressure(String token) {
        return url("bp/query", token);
    }

    public static String queryBodyFat(String token) {
        return url("bodyfat/query", token);
    }
}
