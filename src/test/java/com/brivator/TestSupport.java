/*
 * Helpers shared by the Robolectric tests. They keep one static test server, launch the two
 * activities the way the system would, and reach each screen's WebView shadow and its JavaScript
 * bridge. They also wait for AsyncTask work by polling while running main-looper messages. The
 * server field is the only shared state, and stopServer expects startServer to have set it.
 */
package com.brivator;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.webkit.WebView;

import com.brivator.activity.MainActivity;
import com.brivator.activity.WebActivity;
import com.brivator.model.AndroidtoJs;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import server.StubServer;

/** 测试共用：服务器替身、等待异步结果、启动主界面 */
public class TestSupport {

    private static StubServer server;

    /** 启动服务器替身；已在运行时沿用 */
    public static void startServer() throws IOException {
        // After a BindException the field stays null, so the next call tries to start again.
        if (server == null) {
            try {
                server = StubServer.start(new File("stubs/server/server-data.properties"));
            } catch (BindException e) {
                // 另一个沙箱已启动
            }
        }
    }

    /** 停止服务器替身（服务器不可用的测试） */
    public static void stopServer() {
        server.stop();
        // Clearing the field lets the next startServer create a fresh server.
        server = null;
    }

    /** 等后台请求都结束，再运行主线程消息 */
    public static void waitForBackground() throws Exception {
        // The pool counts as idle only when no task runs and none is queued. The final idle() then
        // runs the results that finished tasks posted.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 带一个参数启动WebActivity */
    public static WebActivity startWeb(String key, String value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra(key, value);
        // setup() takes the activity through create, start, resume and visible, so the views and
        // the WebView exist when get() returns.
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    /** 界面的WebView */
    public static ShadowPageWebView web(Activity activity) {
        // Shadow.extract gives whichever shadow is active for the WebView, so the return type
        // holds only while ShadowPageWebView is the shadow in use.
        return Shadow.extract(activity.findViewById(R.id.main_web));
    }

    /** 授予启动时申请的权限，界面启动的只有被测的页面 */
    public static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CALL_PHONE);
    }

    /** 手机上装有浏览器 */
    public static void installBrowser() {
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://")), browser);
    }

    /** 网页注册的app对象 */
    public static AndroidtoJs bridge(Activity activity) {
        // "app" is the name the screens register their AndroidtoJs bridge under.
        return (AndroidtoJs) web(activity).getJavascriptInterface("app");
    }

    /** 运行主线程消息，直到条件成立（最多10秒） */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Each pass runs the main looper and then checks. Passes sleep 20 ms so background threads
        // can progress, and the wait fails after 10 s.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** 像系统一样启动MainActivity；splash为false时按已打开过app处理，不显示闪屏 */
    public static ActivityController<MainActivity> startMain(boolean splash) {
        // isOpen is static, so it is set on every launch; true (splash false) makes startup act as
        // a reopen.
        ReflectionHelpers.setStaticField(MainActivity.class, "isOpen", !splash);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }
}
