// 替身：推送SDK（Maven上的版本在本机无法运行，且会连外部服务器）。
// 注册时给出本次安装唯一、重启后不变的设备令牌；推送服务把被点击通知的自定义内容交给点击回调。
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushAgent {
    private static final String PREFS = "push_agent";
    private static final String TOKEN = "deviceToken";
    private Context context;
    // 点击回调由应用设置一次，推送服务收到点击时调用
    private static NotificationClickHandler clickHandler;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Builds a new object on every call, where the SDK hands back one shared instance. The click
     * handler is static, so it is kept across instances.
     */
    public static PushAgent getInstance(Context context) {
        return new PushAgent(context);
    }

    // 注册推送，回调设备令牌
    public void register(RegisterCallback callback) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = preferences.getString(TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            if (!preferences.edit().putString(TOKEN, token).commit()) {
                callback.onFailure("无法保存设备令牌");
                return;
            }
        }
        callback.onSuccess(token);
    }

    public void setNotificationClickHandler(NotificationClickHandler handler) {
        clickHandler = handler;
    }

    // 推送服务：用户点击了通知，custom为消息的自定义内容
    public void onNotificationClicked(String custom) {
        if (clickHandler != null) {
            clickHandler.dealWithCustomAction(context, custom);
        }
    }

    public interface RegisterCallback {
        void onSuccess(String deviceToken);

        void onFailure(String message);
    }

    public interface NotificationClickHandler {
        void dealWithCustomAction(Context context, String custom);
    }
}
