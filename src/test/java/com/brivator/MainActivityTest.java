package com.brivator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.brivator.activity.MainActivity;
import com.brivator.base.MApplication;
import com.brivator.constants.URLConstant;
import com.brivator.view.SplashView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    private static boolean hasSplash(MainActivity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof SplashView) {
                return true;
            }
        }
        return false;
    }

    // 首次打开显示闪屏，3秒后加载首页（Cookie、UA），申请权限
    @Test
    public void startShowsSplashThenHomePage() {
        MainActivity activity = TestSupport.startMain(true).get();
        WebView webView = activity.findViewById(R.id.main_web);
        ShadowWebView shadowWebView = shadowOf(webView);
        assertTrue(hasSplash(activity));
        assertNull(shadowWebView.getLastLoadedUrl());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertFalse(hasSplash(activity));
        assertEquals(URLConstant.index, shadowWebView.getLastLoadedUrl());
        assertTrue(CookieManager.getInstance().getCookie(URLConstant.MAIN_URL).contains("systemType=Android"));
        assertEquals(MApplication.appInfoJson, webView.getSettings().getUserAgentString());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
        assertTrue(MApplication.appInfoJson.contains("\"systemType\":\"Android\""));
        assertNotNull(shadowWebView.getJavascriptInterface("app"));
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.CAMERA));
    }
}
