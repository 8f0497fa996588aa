package com.brivator;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brivator.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.util.concurrent.Callable;

import server.StubServer;

/** 测试共用：服务器替身、等待异步结果、启动主界面 */
public class TestSupport {

    /** 启动服务器替身；同一JVM里已在运行时沿用 */
    public static void startServer() throws IOException {
        try {
            StubServer.start(new File("stubs/server/server-data.properties"));
        } catch (BindException e) {
            // 另一个测试已启动
        }
    }

    /** 运行主线程消息，直到条件成立（最多10秒） */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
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
        ReflectionHelpers.setStaticField(MainActivity.class, "isOpen", !splash);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }
}
