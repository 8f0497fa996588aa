/*
 * Runs process-wide setup before any screen opens. It records the application instance, enables
 * crash reporting only when Constant.flag names ONLINE, registers the app with WeChat and builds a
 * JSON description of the app and device for use as the WebView user agent. It then registers for
 * push notifications. The static fields are filled here or in callbacks and read elsewhere, so
 * they are only valid after onCreate, and mDeviceToken stays null until push registration
 * succeeds. Tapping a push notification opens WebActivity with the notification's custom text.
 */
package com.brivator.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.brivator.activity.WebActivity;
import com.brivator.constants.Constant;
import com.brivator.model.EnvironmentType;
import com.brivator.util.PosLog;
import com.brivator.util.ToolUtil;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.message.PushAgent;

import java.util.LinkedHashMap;
import java.util.Map;

public class MApplication extends Application {
    // 微信AppID，与AppRegister中的相同
    public static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
    // Bugly的AppID
    private static final String BUGLY_APP_ID = "YOUR_BUGLY_APP_ID";

    /**
     * Set first in onCreate; NetWorkUtil uses it as the context for LocalData.
     */
    public static MApplication instance;
    // 微信接口
    public static IWXAPI mWxApi;
    // 是否安装了微信
    public static boolean installWeixin;
    // 微信登录后是否跳转主界面，1：跳转
    public static int intentTo;
    // 推送的设备令牌
    public static String mDeviceToken;
    // 作为WebView UserAgent的app信息
    public static String appInfoJson;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // 只在正式环境上报崩溃
        if (EnvironmentType.ONLINE.equal(Constant.flag)) {
            CrashReport.initCrashReport(getApplicationContext(), BUGLY_APP_ID, false);
        }
        registerToWX();
        // LinkedHashMap keeps insertion order, so the keys are iterated as systemType, appVersion,
        // systemVersion, model.
        Map<String, String> appInfo = new LinkedHashMap<>();
        appInfo.put("systemType", "Android");
        appInfo.put("appVersion", ToolUtil.getVersion(this));
        appInfo.put("systemVersion", Build.VERSION.RELEASE);
        appInfo.put("model", Build.MODEL);
        appInfoJson = ToolUtil.object2Json(appInfo);
        initPush();
    }

    // 注册到微信
    private void registerToWX() {
        mWxApi = WXAPIFactory.createWXAPI(this, WX_APP_ID, false);
        mWxApi.registerApp(WX_APP_ID);
        // Checked once at startup, so installing or removing WeChat later is not seen until the
        // process restarts.
        installWeixin = mWxApi.isWXAppInstalled();
    }

    // 注册推送，点击通知打开推送的页面
    private void initPush() {
        PushAgent pushAgent = PushAgent.getInstance(this);
        pushAgent.register(new PushAgent.RegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                mDeviceToken = deviceToken;
                PosLog.makeTextLogI("MApplication", "deviceToken:" + deviceToken);
            }

            @Override
            public void onFailure(String message) {
                PosLog.makeTextLogE("MApplication", "推送注册失败:" + message);
            }
        });
        pushAgent.setNotificationClickHandler(new PushAgent.NotificationClickHandler() {
            @Override
            public void dealWithCustomAction(Context context, String custom) {
                // NEW_TASK is required because the handler's context need not be an activity, and
                // starting an activity from a non-activity context needs this flag.
                context.startActivity(new Intent(context, WebActivity.class)
                        .putExtra(Constant.customMsg, custom)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });
    }

    /**
     * 方法描述:微信授权登录，结果回到WXEntryActivity
     */
    public static void umengWeixin(Activity activity) {
        // Set before the request goes out so the code that later handles the login reply sees it.
        intentTo = 1;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = activity.getPackageName();
        mWxApi.sendReq(req);
    }
}
