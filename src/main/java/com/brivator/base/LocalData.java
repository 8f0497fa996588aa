/*
 * Keeps the session cookie in private SharedPreferences through one process-wide instance bound to
 * the application context. getSessionId returns an empty string when nothing has been saved, which
 * NetWorkUtil treats as no session. clearLocalData removes every key in the preferences, not only
 * the session.
 */
package com.brivator.base;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 类描述：保存在手机上的数据（会话Cookie）
 */
public class LocalData {
    private static final String NAME = "localData";
    private static final String SESSION_ID = "sessionId";
    private static LocalData instance;
    private Context context;
    private SharedPreferences preferences;

    private LocalData(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static synchronized LocalData getInstance(Context context) {
        // Only the application context is kept, so the shared instance never holds on to an
        // activity.
        Context appContext = context.getApplicationContext();
        // 应用重新创建后使用新的上下文
        if (instance == null || instance.context != appContext) {
            instance = new LocalData(appContext);
        }
        return instance;
    }

    // 会话Cookie
    public String getSessionId() {
        return preferences.getString(SESSION_ID, "");
    }

    public void setSessionId(String sessionId) {
        // apply writes to disk in the background, but a getSessionId call right after already sees
        // the new value from memory.
        preferences.edit().putString(SESSION_ID, sessionId).apply();
    }

    // 退出登录时清除
    public void clearLocalData() {
        preferences.edit().clear().apply();
    }
}
