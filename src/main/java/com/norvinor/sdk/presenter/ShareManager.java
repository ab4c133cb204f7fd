/*
 * Reads and writes login-related values in one private SharedPreferences file through static
 * methods that reopen it with the caller's context on every access. String getters return "" for a
 * key that was never written, so callers test for empty rather than null. Every write goes through
 * apply, which updates the in-memory copy at once and saves to disk in the background.
 */
package com.norvinor.sdk.presenter;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 登录状态等本地保存的数据
 */
public class ShareManager {
    private static final String PREFS_NAME = "aiwu_sdk";
    private static final String USER_ID = "UserId";
    private static final String TOKEN_TEMP = "TokenTemp";
    private static final String NEED_REMEMBER = "NeedRemember";
    private static final String USER_NAME = "UserName";
    private static final String NOTICE_IS_REAL_NAME = "NoticeIsRealName";
    private static final String CHILD_ACCOUNT_ID = "ChildAccountId";
    private static final String CHILD_ACCOUNT_NAME = "ChildAccountName";

    /**
     * Within one process, getSharedPreferences returns the same cached instance for a given name,
     * so the repeated lookup is cheap and every caller sees the same values.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * apply returns without waiting for the disk write, and a read right after it already sees the
     * new value.
     */
    private static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getUserId(Context context) {
        return prefs(context).getString(USER_ID, "");
    }

    /**
     * Putting null removes the key, after which getUserId returns "" again.
     */
    public static void setUserId(Context context, String userId) {
        putString(context, USER_ID, userId);
    }

    public static String getTokenTemp(Context context) {
        return prefs(context).getString(TOKEN_TEMP, "");
    }

    public static void setTokenTemp(Context context, String tokenTemp) {
        putString(context, TOKEN_TEMP, tokenTemp);
    }

    /**
     * Stored with its own apply, separate from the string writes, so it is committed apart from
     * them.
     */
    public static void setNeedRemeber(Context context, boolean needRemember) {
        prefs(context).edit().putBoolean(NEED_REMEMBER, needRemember).apply();
    }

    public static void setUserName(Context context, String userName) {
        putString(context, USER_NAME, userName);
    }

    public static void setNoticeIsRealName(Context context, boolean isRealName) {
        prefs(context).edit().putBoolean(NOTICE_IS_REAL_NAME, isRealName).apply();
    }

    public static String getUserChildAccountId(Context context) {
        return prefs(context).getString(CHILD_ACCOUNT_ID, "");
    }

    public static void setUserChildAccountId(Context context, String accountId) {
        // Same rule as the other string keys: null removes the entry and the getter then returns
        // "".
        putString(context, CHILD_ACCOUNT_ID, accountId);
    }

    public static String getUserChildAccountName(Context context) {
        return prefs(context).getString(CHILD_ACCOUNT_NAME, "");
    }

    public static void setUserChildAccountName(Context context, String accountName) {
        putString(context, CHILD_ACCOUNT_NAME, accountName);
    }
}
