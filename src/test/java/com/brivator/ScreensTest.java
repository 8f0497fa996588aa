/*
 * Robolectric tests that drive MainActivity and WebActivity through their views, WebView clients
 * and the JavaScript bridge, then check what the screens show and which URLs and intents they
 * produce. Robolectric's WebView loads no pages, so callbacks such as onPageFinished,
 * onReceivedError and onProgressChanged are called by hand. ShadowPageWebView records every
 * loadUrl so the tests can tell the current page apart from javascript: calls. setUp runs before
 * each test so that cookies and permissions do not carry over from earlier tests.
 */
package com.brivator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import com.brivator.activity.MainActivity;
import com.brivator.activity.WebActivity;
import com.brivator.constants.Constant;
import com.brivator.constants.URLConstant;
import com.brivator.model.AndroidtoJs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;

/** 主界面与网页界面：tab、刷新、设置与缓存、登录跳转、子页面、加载框、错误页、返回 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Before
    public void setUp() throws Exception {
        // startServer reuses a server that is already running. Cookies are cleared because several
        // checks depend on which JSESSIONID is set, or on none being set.
        TestSupport.startServer();
        TestSupport.grantPermissions();
        CookieManager.getInstance().removeAllCookies(null);
    }

    /**
     * The cast assumes toolbar_title is a TextView in the layouts of both activities.
     */
    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString();
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    // 手指在控件上向下拉
    private static void pullDown(View view) {
        // Down at y=100 and up at y=400 give a 300-pixel drag, well past XRefreshView's 60 dp
        // threshold (60 px at density 1). All three events share the down time t, so they form one
        // gesture.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 400, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 400, 0));
    }

    // 每个tab加载自己的页面；页面加载完成后按地址选中tab、设置标题
    @Test
    public void tabsLoadTheirPagesAndFinishedPageSelectsTab() {
        MainActivity activity = TestSupport.startMain(false).get();
        ShadowPageWebView web = TestSupport.web(activity);
        // The three arrays are parallel: index i pairs a tab with the URL it must load and the
        // title it must show.
        int[] tabs = {R.id.tab_home, R.id.tab_community, R.id.tab_activity, R.id.tab_service, R.id.tab_mine};
        String[] urls = {URLConstant.index, URLConstant.siteDistribute, URLConstant.activitiesList, URLConstant.facilitatorList, URLConstant.mine};
        String[] titles = {"可可星云", "社区", "活动", "服务", "我的"};
        for (int i = 0; i < tabs.length; i++) {
            // A click is expected to call loadUrl with the tab's URL. The page is then marked
            // finished by hand, so the activity picks the selected tab from the URL rather than
            // from the click.
            activity.findViewById(tabs[i]).performClick();
            assertEquals(urls[i], web.getLastLoadedUrl());
            web.getWebViewClient().onPageFinished((WebView) activity.findViewById(R.id.main_web), urls[i]);
            for (int j = 0; j < tabs.length; j++) {
                // Only the tab whose index matches i may be selected; all the others must be
                // cleared.
                assertEquals(i == j, activity.findViewById(tabs[j]).isSelected());
            }
            assertEquals(titles[i], title(activity));
            // The scan button shows only on the home tab, where i == 0.
            assertEquals(i == 0 ? View.VISIBLE : View.GONE, visibility(activity, R.id.toolbar_scan));
        }
    }

    // 下拉刷新重新加载页面，主界面再取一次未读数
    @Test
    public void pullDownReloadsPageAndBadge() throws Exception {
        MainActivity main = TestSupport.startMain(false).get();
        // Waits until the startup count request is done. Without a session cookie the badge must
        // then be settled as hidden, not still pending.
        TestSupport.waitForBackground();
        TextView badge = main.findViewById(R.id.message_count);
        assertEquals(View.GONE, badge.getVisibility());
        // The session is set after startup, so the badge can read 1 only if the pull sends a fresh
        // count request.
        CookieManager.getInstance().setCookie(URLConstant.MAIN_URL, "JSESSIONID=other-session");
        pullDown(main.findViewById(R.id.refresh_view));
        // getReloadInvocations counts reload() calls on Robolectric's WebView shadow, so one pull
        // must cause exactly one reload.
        assertEquals(1, TestSupport.web(main).getReloadInvocations());
        TestSupport.waitFor(() -> "1".equals(badge.getText().toString()) && badge.getVisibility() == View.VISIBLE);

        WebActivity web = TestSupport.startWeb(Constant.scanResult, URLConstant.index);
        pullDown(web.findViewById(R.id.refresh_view));
        assertEquals(1, TestSupport.web(web).getReloadInvocations());
    }

    // 设置页拿到缓存大小和版本；清除缓存后报告新的大小
    @Test
    public void settingsPageGetsCacheAndVersionAndCleaning() throws Exception {
        MainActivity main = TestSupport.startMain(false).get();
        // The settings button starts a new screen instead of loading the page in place. The intent
        // carries the settings URL under scanResult.
        main.findViewById(R.id.toolbar_setting).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(URLConstant.setUp, intent.getStringExtra(Constant.scanResult));

        // The expected "2.00KB" is 2048 / 1024, so this file must be the only content of the cache
        // directory.
        try (FileOutputStream out = new FileOutputStream(new File(main.getCacheDir(), "page.cache"))) {
            out.write(new byte[2048]);
        }
        WebActivity web = TestSupport.startWeb(Constant.scanResult, URLConstant.setUp);
        ShadowPageWebView shadow = TestSupport.web(web);
        assertEquals("设置", title(web));
        assertEquals(URLConstant.setUp, shadow.page());
        // Finishing the settings page makes the activity push the cache size and version into the
        // page through a javascript: URL. That URL is recorded as the last load, but page() keeps
        // the settings URL.
        shadow.getWebViewClient().onPageFinished((WebView) web.findViewById(R.id.main_web), URLConstant.setUp);
        assertEquals("javascript:appCallJs.cacheAndVersion({\"cache\":\"2.00KB\",\"version\":\"1.0.0\"})", shadow.getLastLoadedUrl());

        // The cleaning may finish on another thread, so the test polls until a new report contains
        // 0Byte. It then checks both that the file is deleted and that the WebView cache is
        // cleared.
        TestSupport.bridge(web).cleanCache();
        TestSupport.waitFor(() -> shadow.getLastLoadedUrl().contains("0Byte"));
        assertFalse(new File(web.getCacheDir(), "page.cache").exists());
        assertTrue(shadow.wasClearCacheCalled());
    }

    // 带login的地址打开登录页并结束其他界面；登录页返回回到主界面
    @Test
    public void loginUrlOpensLoginPageAndBackReturnsToMain() {
        MainActivity main = TestSupport.startMain(false).get();
        // Calling shouldOverrideUrlLoading directly acts as if the page had navigated to the login
        // URL.
        TestSupport.web(main).getWebViewClient().shouldOverrideUrlLoading((WebView) main.findViewById(R.id.main_web), URLConstant.login);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(URLConstant.login, intent.getStringExtra(Constant.scanResult));
        // isFinishing shows that MainActivity called finish() after it started the login page.
        assertTrue(main.isFinishing());

        WebActivity login = TestSupport.startWeb(Constant.scanResult, URLConstant.login);
        assertEquals(URLConstant.login, TestSupport.web(login).page());
        // Back on the login page is expected to start MainActivity. The login activity itself is
        // not finished by this click.
        login.findViewById(R.id.toolbar_back).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertFalse(login.isFinishing());
    }

    // loadPage打开子页面（2秒内重复忽略）；我的活动显示扫码；addBtn=1显示添加，返回回到原页面
    @Test
    public void loadPageOpensSubPageWithScanAndAddButtons() {
        MainActivity main = TestSupport.startMain(false).get();
        // Static fields can outlive a single test, so the debounce timestamp is reset to 0.
        // Otherwise the first call could count as a repeat of an earlier click.
        ReflectionHelpers.setStaticField(AndroidtoJs.class, "lastClickTime", 0L);
        String page = "{\"title\":\"我的活动\",\"url\":\"/activities/myActivities.htm?addBtn=1&cId=7\"}";
        // After the reset, the first call is far more than 2 seconds after time 0 and goes
        // through. The second follows milliseconds later and is dropped, so there is one intent
        // and then null.
        TestSupport.bridge(main).loadPage(page);
        TestSupport.bridge(main).loadPage(page);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(page, intent.getStringExtra(Constant.intentWithInfo));
        assertNull(shadowOf(main).getNextStartedActivity());

        WebActivity web = TestSupport.startWeb(Constant.intentWithInfo, page);
        ShadowPageWebView shadow = TestSupport.web(web);
        assertEquals("我的活动", title(web));
        // The relative url from the JSON is expected to be joined to MAIN_URL.
        assertEquals(URLConstant.MAIN_URL + "/activities/myActivities.htm?addBtn=1&cId=7", shadow.page());
        // Scan shows for this page, and add shows because the url carries addBtn=1.
        assertEquals(View.VISIBLE, visibility(web, R.id.toolbar_scan));
        assertEquals(View.VISIBLE, visibility(web, R.id.toolbar_add));

        // Add loads addEmployee with the cId value taken from the page URL (cId=7 gives ?cId=7)
        // and hides itself while that form is open.
        web.findViewById(R.id.toolbar_add).performClick();
        assertEquals(URLConstant.addEmployee + "?cId=7", shadow.getLastLoadedUrl());
        assertEquals(View.GONE, visibility(web, R.id.toolbar_add));
        // Back here reloads the previous page URL and brings add back instead of closing the
        // activity.
        web.findViewById(R.id.toolbar_back).performClick();
        assertEquals(URLConstant.MAIN_URL + "/activities/myActivities.htm?addBtn=1&cId=7", shadow.getLastLoadedUrl());
        assertEquals(View.VISIBLE, visibility(web, R.id.toolbar_add));
        assertFalse(web.isFinishing());
    }

    // 加载中显示加载框，100%时关闭；网页也可以自己显示和关闭
    @Test
    public void loadingDialogFollowsProgressAndPage() throws Exception {
        WebActivity web = TestSupport.startWeb(Constant.scanResult, URLConstant.index);
        WebView view = web.findViewById(R.id.main_web);
        // Progress below 100, here 30, shows loadingDialog. 100 closes it.
        TestSupport.web(web).getWebChromeClient().onProgressChanged(view, 30);
        assertTrue(web.loadingDialog.isShowing());
        TestSupport.web(web).getWebChromeClient().onProgressChanged(view, 100);
        assertFalse(web.loadingDialog.isShowing());

        // 网页在JS线程调用
        MainActivity main = TestSupport.startMain(false).get();
        // The bridge is called from a plain thread, as page scripts would call it. join, then
        // idle, lets any work the activity posted run on the main looper before the dialog is
        // checked.
        Thread show = new Thread(TestSupport.bridge(main)::showLoading);
        show.start();
        show.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.loadingDialog.isShowing());
        TestSupport.bridge(main).dismissLoading();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.loadingDialog.isShowing());
    }

    // 加载出错或标题是错误时，错误页替换WebView
    @Test
    public void loadErrorShowsErrorLayout() {
        // 图片、脚本等加载失败不显示错误页
        WebResourceRequest image = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> false);
        // Each method of this proxy answers false, so isForMainFrame() reports a sub-resource. Any
        // method that does not return a boolean would fail on the returned Boolean.
        MainActivity main = TestSupport.startMain(false).get();
        WebView mainView = main.findViewById(R.id.main_web);
        TestSupport.web(main).getWebViewClient().onReceivedError(mainView, image, null);
        assertEquals(View.VISIBLE, mainView.getVisibility());
        // The four-argument onReceivedError for the page itself swaps in the error layout: the
        // WebView goes GONE and main_activity_layout shows.
        TestSupport.web(main).getWebViewClient().onReceivedError(mainView, -2, "net::ERR_CONNECTION_REFUSED", URLConstant.index);
        assertEquals(View.GONE, mainView.getVisibility());
        assertEquals(View.VISIBLE, visibility(main, R.id.main_activity_layout));

        WebActivity web = TestSupport.startWeb(Constant.scanResult, URLConstant.index);
        WebView webView = web.findViewById(R.id.main_web);
        TestSupport.web(web).getWebViewClient().onReceivedError(webView, image, null);
        assertEquals(View.GONE, visibility(web, R.id.web_activity_layout));
        // This title alone counts as an error and brings up the error layout, with no
        // onReceivedError call.
        TestSupport.web(web).getWebChromeClient().onReceivedTitle(webView, "网页无法打开");
        assertEquals(View.GONE, webView.getVisibility());
        assertEquals(View.VISIBLE, visibility(web, R.id.web_activity_layout));
    }

    // 主界面按两次返回退出；网页界面返回关闭自己
    @Test
    public void backTwiceLeavesMainAndBackClosesWebPage() {
        MainActivity main = TestSupport.startMain(false).get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first press only toasts. Both presses come at once, so the second falls inside
        // whatever time window the activity uses to accept a second press as an exit.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());

        WebActivity web = TestSupport.startWeb(Constant.scanResult, URLConstant.index);
        // A single back press is enough to finish WebActivity.
        web.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(web.isFinishing());
    }
}
