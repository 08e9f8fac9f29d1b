/*
 * Keeps the app's session and cached state in one private SharedPreferences file named
 * "my-settings", reached through a single lazily created instance from getInstance. Most methods
 * are one-line getters and setters over fixed keys, and each setter writes with apply. The login
 * password, master password and user private key go through putSecret and getSecret, which encrypt
 * on write and decrypt on read. The login flag is tied to other state: setIsLoggedIn also sets the
 * dataset-auth flag, and reading the flag while logged out resets the stored user list to an empty
 * list.
 */
package ai.norlafen.android.utils;

import ai.norlafen.android.auth.EncryptionUtils;
import ai.norlafen.android.model.UserCredentialGet;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class MyPreferences {

    private final SharedPreferences mPrefs;
    private static MyPreferences sInstance;
    private static final String TAG = MyPreferences.class.getSimpleName();

    private static final String MINE_TAB_COUNT = "MINE_TAB_COUNT";
    private static final String SHARING_TAB_COUNT = "SHARING_TAB_COUNT";
    private static final String SHARING_TAB_BY_ME_COUNT = "SHARING_TAB_BY_ME_COUNT";
    private static final String SHARING_TAB_WITH_ME_COUNT = "SHARING_TAB_WITH_ME_COUNT";
    private static final String VULNERABLE_TAB_COUNT = "VULNERABLE_TAB_COUNT";
    private static final String VULNERABLE_TAB_WEAK_COUNT = "VULNERABLE_TAB_WEAK_COUNT";
    private static final String VULNERABLE_TAB_COMP_COUNT = "VULNERABLE_TAB_COMP_COUNT";
    private static final String IsLoggedIn = "isLoggedIn";
    private static final String TEMP_USER_CREDENTIALS = "TEMP_USER_CREDENTIALS";
    private static final String USER_ID = "user_id";
    private static final String USER_NAME = "user_name";
    private static final String PASSWORD = "password";
    private static final String RESPONSE_AUTH_KEY = "response_auth";
    private static final String DATASET_AUTH_KEY = "dataset_auth";
    private static final String MASTER_PASSWORD_KEY = "master_password";
    private static final String PASSWORD_LIST_DATA = "PASSWORD_LIST_DATA";
    private static final String SHARING_WITH_ME_DATA = "SHARING_WITH_ME_DATA";
    private static final String LAST_USED_APP_URL = "LAST_USED_APP_URL";
    private static final String LAST_USED_APP_TIME = "LAST_USED_APP_TIME";
    private static final String LOGIN_RESP = "login_resp";
    private static final String TOKEN = "TOKEN";
    private static final String USER_PRIVATE_KEY = "USER_PRIVATE_KEY";
    private static final String USER_PUBLIC_KEY = "USER_PUBLIC_KEY";
    private static final String USER_OBJECT_KEY = "USER_OBJECT_KEY";
    private static final String DATA_KEY = "DATA_KEY";

    /**
     * Creates the instance on the first call and returns that same object afterwards, so the
     * Context passed on later calls is not used.
     */
    public static MyPreferences getInstance(final Context context) {
        if (sInstance == null) {
            sInstance = new MyPreferences(context);
        }
        return sInstance;
    }

    private MyPreferences(final Context context) {
        // Takes the application context rather than the caller's, so the held SharedPreferences
        // does not keep an Activity alive; MODE_PRIVATE limits the file to this app.
        mPrefs = context.getApplicationContext().getSharedPreferences("my-settings", Context.MODE_PRIVATE);
    }

    public boolean isResponseAuth() {
        return mPrefs.getBoolean(RESPONSE_AUTH_KEY, false);
    }

    public void setResponseAuth(boolean a) {
        mPrefs.edit().putBoolean(RESPONSE_AUTH_KEY, a).apply();
    }

    public void saveLoginResp(String value) {
        mPrefs.edit().putString(LOGIN_RESP, value).apply();
    }

    public String getLoginResp() {
        // Returns an empty string, not null, when nothing was saved.
        return mPrefs.getString(LOGIN_RESP, "");
    }

    public void setUserName(String u) {
        mPrefs.edit().putString(USER_NAME, u).apply();
    }

    public String getUserName() {
        // Returns null when unset, unlike getLoginResp.
        return mPrefs.getString(USER_NAME, null);
    }

    public void setPassword(String u) {
        putSecret(PASSWORD, u);
    }

    public String getPassword() {
        // Returns null when no password was stored.
        return getSecret(PASSWORD, null);
    }

    public boolean isDatasetAuth() {
        return mPrefs.getBoolean(DATASET_AUTH_KEY, false);
    }

    public void setDatasetAuth(boolean a) {
        mPrefs.edit().putBoolean(DATASET_AUTH_KEY, a).apply();
    }

    public String getMasterPassword() {
        return getSecret(MASTER_PASSWORD_KEY, null);
    }



    public void setMasterPassword(String u) {
        putSecret(MASTER_PASSWORD_KEY, u);
    }

    /**
     * Removes only the master password key; the login password, private key, token and user data
     * stay in place.
     */
    public void clearCredentials() {
        mPrefs.edit().remove(MASTER_PASSWORD_KEY).apply();
    }

    public void setUserId(String u) {
        mPrefs.edit().putString(USER_ID, u).apply();
    }

    public String getUserId() {
        return mPrefs.getString(USER_ID, null);
    }

    // Tab counts
    public void setMineTabCount(int count) {
        mPrefs.edit().putInt(MINE_TAB_COUNT, count).apply();
    }

    public int getMineTabCount() {
        // Tab counts default to 0 when never set.
        return mPrefs.getInt(MINE_TAB_COUNT, 0);
    }

    public void setSharingTabCount(int count) {
        mPrefs.edit().putInt(SHARING_TAB_COUNT, count).apply();
    }

    public int getSharingTabCount() {
        return mPrefs.getInt(SHARING_TAB_COUNT, 0);
    }

    public void setSharingTabByMeCount(int count) {
        mPrefs.edit().putInt(SHARING_TAB_BY_ME_COUNT, count).apply();
    }

    public int getSharingTabByMeCount() {
        return mPrefs.getInt(SHARING_TAB_BY_ME_COUNT, 0);
    }

    public void setSharingTabWithMeCount(int count) {
        mPrefs.edit().putInt(SHARING_TAB_WITH_ME_COUNT, count).apply();
    }

    public int getSharingTabWithMeCount() {
        return mPrefs.getInt(SHARING_TAB_WITH_ME_COUNT, 0);
    }

    public void setVulnerableTabCount(int count) {
        mPrefs.edit().putInt(VULNERABLE_TAB_COUNT, count).apply();
    }

    public int getVulnerableTabCount() {
        return mPrefs.getInt(VULNERABLE_TAB_COUNT, 0);
    }

    public int getVulnerableTabWeakCount() {
        return mPrefs.getInt(VULNERABLE_TAB_WEAK_COUNT, 0);
    }

    public void setVulnerableTabWeakCount(int count) {
        mPrefs.edit().putInt(VULNERABLE_TAB_WEAK_COUNT, count).apply();
    }

    public int getVulnerableTabCompCount() {
        return mPrefs.getInt(VULNERABLE_TAB_COMP_COUNT, 0);
    }

    public void setVulnerableTabCompCount(int count) {
        mPrefs.edit().putInt(VULNERABLE_TAB_COMP_COUNT, count).apply();
    }

    public void setIsLoggedIn(Boolean value) {
        // Every change of the login flag also overwrites dataset_auth with the same value, so
        // isDatasetAuth follows the last setIsLoggedIn call until setDatasetAuth is called
        // directly.
        setDatasetAuth(value); // Sync dataset_auth
        mPrefs.edit().putBoolean(IsLoggedIn, value).apply();
    }

    public Boolean getIsLoggedIn() {
        Boolean isLoggedIn =  mPrefs.getBoolean(IsLoggedIn, false);
        // When logged out, including when the flag was never set, the cached user list is replaced
        // by an empty list, so getUserObject then returns an empty list rather than earlier data.
        if(!isLoggedIn) {
            ArrayList<UserCredentialGet.Datum> list = new ArrayList<>();
            setUserObject(list);
        }
        // Reads the flag again instead of returning isLoggedIn; the result is the same because
        // nothing above changes that key.
        return mPrefs.getBoolean(IsLoggedIn, false);
    }

    public void setTempUserCredentials(String jsonData) {
        mPrefs.edit().putString(TEMP_USER_CREDENTIALS, jsonData).apply();
    }

    public String getTempUserCredentials() {
        return mPrefs.getString(TEMP_USER_CREDENTIALS, null);
    }

    public String getPasswordListData() {
        return mPrefs.getString(PASSWORD_LIST_DATA, "");
    }

    public void setPasswordListData(String data) {
        mPrefs.edit().putString(PASSWORD_LIST_DATA, data).apply();
    }

    public String getSharingWithMeData() {
        return mPrefs.getString(SHARING_WITH_ME_DATA, "");
    }

    public void setSharingWithMeData(String data) {
        mPrefs.edit().putString(SHARING_WITH_ME_DATA, data).apply();
    }

    public void setLastUsedAppUrl(String url) {
        mPrefs.edit().putString(LAST_USED_APP_URL, url).apply();
    }

    public String getLastUsedAppUrl() {
        return mPrefs.getString(LAST_USED_APP_URL, "");
    }

    public void setLastUsedAppTime(long time) {
        mPrefs.edit().putLong(LAST_USED_APP_TIME, time).apply();
    }

    public long getLastUsedAppTime() {
        // A result of 0 means no time has been saved.
        return mPrefs.getLong(LAST_USED_APP_TIME, 0);
    }

    public void setToken(String token) {
        mPrefs.edit().putString(TOKEN, token).apply();
    }

    public String getToken() {
        // Empty string when no token is stored.
        return mPrefs.getString(TOKEN, "");
    }

    public void setUserPrivateKey(String key) {
        putSecret(USER_PRIVATE_KEY, key);
    }

    public String getUserPrivateKey() {
        // Defaults to an empty string, unlike getPassword and getMasterPassword, which default to
        // null.
        return getSecret(USER_PRIVATE_KEY, "");
    }

    // Secrets are kept AES-encrypted (EncryptionUtils); one stored in plain text before still reads.
    private void putSecret(String key, String value) {
        // A null value is written as null, which SharedPreferences treats as removing the key, so
        // a later getSecret falls back to its default.
        mPrefs.edit().putString(key, value == null ? null : EncryptionUtils.encrypt(null, value)).apply();
    }

    private String getSecret(String key, String defValue) {
        String stored = mPrefs.getString(key, defValue);
        // The default value, null included, is passed to decrypt too; when decrypt yields null the
        // raw stored string is returned unchanged, otherwise the decrypted text.
        String plain = EncryptionUtils.decrypt(null, stored);
        return plain != null ? plain : stored;
    }

    public void setUserPublicKey(String key) {
        // Stored as plain text, unlike the private key, which goes through putSecret.
        mPrefs.edit().putString(USER_PUBLIC_KEY, key).apply();
    }

    public String getUserPublicKey() {
        return mPrefs.getString(USER_PUBLIC_KEY, "");
    }

    public void setUserObject(ArrayList<UserCredentialGet.Datum> list) {
        Gson gson = new Gson();
        // A new Gson is built on each call; the list is stored as one JSON array string, and an
        // empty list becomes "[]".
        String json = gson.toJson(list);
        mPrefs.edit().putString(USER_OBJECT_KEY, json).apply();
    }

    public ArrayList<UserCredentialGet.Datum> getUserObject() {
        Gson gson = new Gson();
        String json = mPrefs.getString(USER_OBJECT_KEY, null);
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds Datum
        // objects instead of generic maps.
        Type type = new TypeToken<ArrayList<UserCredentialGet.Datum>>() {}.getType();
        // Returns null when nothing was stored, since Gson gives null for a null string; callers
        // must check for that unless getIsLoggedIn has already stored an empty list.
        return gson.fromJson(json, type);
    }

    public void setStoreUserKey(String key) {
        // Stored as plain text under DATA_KEY; the getter returns an empty string when unset.
        mPrefs.edit().putString(DATA_KEY, key).apply();
    }

    public String getStoreUserKey() {
        return mPrefs.getString(DATA_KEY, "");
    }
}
