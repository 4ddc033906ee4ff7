/*
 * Stores and reads the signed-in user's identity, token, location, first-run flags, display mode
 * and SMS values in the application's default SharedPreferences. Every getter supplies its own
 * default when the key is absent, and every setter writes synchronously with commit, so the value
 * is on disk before the setter returns. Login state is derived from the token alone, and clearing
 * the user removes the token together with the user info and uid.
 */
package com.renvovan.rainbowchat.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.renvovan.rainbowchat.MyApplication;

public class SharePreferenceUtils {

    /**
     * Public key names, exposed so other code can refer to the same preference entries.
     */
    public static final String SHARED_SAFEETY_KEY_APP = "__Safety__";
    public static final String SHARED_FIRST_SAFEETY_KEY_APP = "__first__";
    public static final String SHARED_FIRST_WHITELIST_KEY_APP = "__first_whitelist__";

    private static final String USERS_INFO = "user_info";
    private static final String USERS_UID = "uid";
    private static final String ZFRY_UID = "zfry_uid";
    private static final String KEY_TOKEN = "key_token";
    private static final String LOCATION_LONGITUDE = "location_longitude";
    private static final String LOCATION_CITY = "location_city";
    private static final String LOCATION_PROVINCEW = "location_province";
    private static final String isClick = "Click";
    /**
     * Allowed values for the system mode entry; getSystemMode falls back to SYSTEM_MODE_ALL.
     */
    public static final String SYSTEM_MODE_SIMPLE = "system_simple";
    public static final String SYSTEM_MODE_ALL = "system_all";
    private static final String SYSTEM_MODE = "system_mode";
    /**
     * Returned by getSMS and getSMSCODE as defaults when nothing has been saved.
     */
    public static final String SYSID_DATAL = "smsid";
    private static final String SMSID = "sms";
    public static final String SYSID_CODE_DATAL = "smscode";
    private static final String SMSCODE = "smsc";
    /**
     * Resolved on each call from the application instance, so the application must exist before
     * any accessor runs.
     */
    public static SharedPreferences getSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance2());
    }

    /**
     * True when a non-empty token is stored; the getter's empty default makes an unsaved token
     * count as logged out.
     */
    public static boolean isLogin() {
        if (!getUserToken().equals("")) {
            return true;
        }
            return false;

    }

    /**
     * Three separate commits remove the user info, uid and token; the ZFRY_UID entry and all other
     * entries are kept.
     */
    public static void clearUser() {
        getSharedPreferences().edit().remove(USERS_INFO).commit();
        getSharedPreferences().edit().remove(USERS_UID).commit();
        getSharedPreferences().edit().remove(KEY_TOKEN).commit();
    }


    /**
     * The key name is declared locally here and in getNumber, so both must keep the same text;
     * reading defaults to 0.
     */
    public static void setNumber(int number) {
        final String SAFEETY_NUMBER = "number";
        getSharedPreferences().edit().putInt(SAFEETY_NUMBER, number).commit();
    }

    public static int getNumber() {
        final String SAFEETY_NUMBER = "number";
        return getSharedPreferences().getInt(SAFEETY_NUMBER, 0);
    }

    public static void setSafeetyOpen(String key) {
        getSharedPreferences().edit().putString(SHARED_SAFEETY_KEY_APP, key).commit();
    }

    /**
     * Returns "0" when nothing was saved, as does getFirstWHITELISTOpen.
     */
    public static String getSafeetyOpen() {
        return getSharedPreferences().getString(SHARED_SAFEETY_KEY_APP, "0");
    }
    public static void setFirstWHITELISTOpen(String key) {
        getSharedPreferences().edit().putString(SHARED_FIRST_WHITELIST_KEY_APP, key).commit();
    }

    public static String getFirstWHITELISTOpen() {
        return getSharedPreferences().getString(SHARED_FIRST_WHITELIST_KEY_APP, "0");
    }
    public static void setFirstSafeetyOpen(String key) {
        getSharedPreferences().edit().putString(SHARED_FIRST_SAFEETY_KEY_APP, key).commit();
    }

    /**
     * Unlike the other two open flags, this one defaults to an empty string.
     */
    public static String getFirstSafeetyOpen() {
        return getSharedPreferences().getString(SHARED_FIRST_SAFEETY_KEY_APP, "");
    }

    public static void setLocationLongitude(String key) {
        getSharedPreferences().edit().putString(LOCATION_LONGITUDE, key).commit();
    }

    public static String getLocationLongitude() {
        return getSharedPreferences().getString(LOCATION_LONGITUDE, "");
    }

    /**
     * isClick is the key constant here, not a field holding state; reading defaults to false.
     */
    public static void setIsClick(boolean key) {
        getSharedPreferences().edit().putBoolean(isClick, key).commit();
    }

    public static boolean getIsClick() {
        return getSharedPreferences().getBoolean(isClick, false);
    }

    public static void setUserToken(String key) {
        getSharedPreferences().edit().putString(KEY_TOKEN, key).commit();
    }

    public static String getUserToken() {
        return getSharedPreferences().getString(KEY_TOKEN, "");
    }

    public static void setUserID(String key) {
        getSharedPreferences().edit().putString(USERS_UID, key).commit();
    }

    public static String getUserID() {
        return getSharedPreferences().getString(USERS_UID, "");
    }

    public static void setZFRYID(String key) {
        getSharedPreferences().edit().putString(ZFRY_UID, key).commit();
    }

    public static String getZFRYID() {
        return getSharedPreferences().getString(ZFRY_UID, "");
    }

    /**
     * True until setFirstOpenToFalse has committed false; the key literal is repeated in both
     * methods and must match.
     */
    public static boolean getFirstOpen() {
        final String KEY_FIRST_OPEN = "first_open";
        return getSharedPreferences().getBoolean(KEY_FIRST_OPEN, true);
    }

    public static void setFirstOpenToFalse() {
        final String KEY_FIRST_OPEN = "first_open";
        getSharedPreferences().edit().putBoolean(KEY_FIRST_OPEN, false).commit();
    }

    public static void setSystemMode(String key) {
        getSharedPreferences().edit().putString(SYSTEM_MODE, key).commit();
    }

    public static String getSystemMode() {
        return getSharedPreferences().getString(SYSTEM_MODE, SYSTEM_MODE_ALL);
    }

    public static void setSMS(String key) {
        getSharedPreferences().edit().putString(SMSID, key).commit();
    }

    /**
     * Falls back to the text of SYSID_DATAL rather than an empty string, so callers detect an
     * unsaved value by comparing against that constant.
     */
    public static String getSMS() {
        return getSharedPreferences().getString(SMSID, SYSID_DATAL);
    }
    public static void setSMSCODE(String key) {
        getSharedPreferences().edit().putString(SMSCODE, key).commit();
    }

    /**
     * Likewise falls back to SYSID_CODE_DATAL.
     */
    public static String getSMSCODE() {
        return getSharedPreferences().getString(SMSCODE, SYSID_CODE_DATAL);
    }

}
