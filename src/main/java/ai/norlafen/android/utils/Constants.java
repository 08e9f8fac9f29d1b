package ai.norlafen.android.utils;

import ai.norlafen.android.model.UserLoginGet;

public class Constants {
    // The backend's address is a setting (-Dnorlafen.baseUrl=...); by default it is this machine.
    public static final String BASE_URL = System.getProperty("norlafen.baseUrl", "http://127.0.0.1:18089/");

    // sign-in service pages
    public static final String uRLwinkLogin = BASE_URL + "wink/login";
    public static final String WinkLogoutUrl = BASE_URL + "wink/winklogout";

    // users
    public static final String uRLuserWebViewLogin = BASE_URL + "user/webview-login";
    public static final String uRLuserLoginGet = BASE_URL + "user/login-oid";
    public static final String uRLuserLoginNew = BASE_URL + "user/login";
    public static final String uRLuserRegistrationNew = BASE_URL + "user/registration";
    public static final String uRLuserTagsGet = BASE_URL + "user/tags/";

    // credentials
    public static final String uRLuserCredentialWithout = BASE_URL + "credential/list";
    public static final String uRLuserCredentialGetNew = BASE_URL + "credential/list-with-object";
    public static final String uRLuserCredentialUsernamePassword = BASE_URL + "credential/get/";
    public static final String uRLuserCredentialCreate = BASE_URL + "credential/create";
    public static final String uRLuserCredentialUpdate = BASE_URL + "credential/update";
    public static final String mostUsedServices = BASE_URL + "credential/most-used";

    // sharing
    public static final String getSharedPasswordByMe = BASE_URL + "share/by-me";
    public static final String getSharedPasswordWithMe = BASE_URL + "share/with-me";
    public static final String uRLuserCredentialShareNew = BASE_URL + "share/with-me-list";
    public static final String uRLGetSingleCredentialWithMe = BASE_URL + "share/single-with-me";

    public static UserLoginGet userLoginGet;
}
