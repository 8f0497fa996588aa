/*
 * Robolectric tests of the app's own HTTP calls to the local server: the unread badge, the version
 * check and its dialogs, the request task classes, and how the session travels. The server answers
 * by JSESSIONID: demo-session has 3 unread messages, and a session it does not know gets 0. So
 * setUp clears cookies before each test and starts the server if it is not running. Most tests
 * start MainActivity and then use TestSupport.waitFor or waitForBackground until AsyncTask results
 * reach the main looper.
 */
package com.brivator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.TextView;

import com.brivator.activity.MainActivity;
import com.brivator.base.LocalData;
import com.brivator.constants.URLConstant;
import com.brivator.model.AndroidtoJs;
import com.brivator.util.NetWork.GetNetWorkTask;
import com.brivator.util.NetWork.JsonResultControl;
import com.brivator.util.NetWork.NetWorkTask;
import com.brivator.util.StringUtil;
import com.brivator.util.ToolUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** 原生请求服务器：未读消息角标、检测升级、会话Cookie */
@RunWith(RobolectricTestRunner.class)
public class ServerCallsTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        CookieManager.getInstance().removeAllCookies(null);
    }

    /**
     * Changes the versionName that the package manager reports for this app, so the startup check
     * compares the server's versions with it. Without this call the version is 1.0.0, as the
     * settings page report in ScreensTest shows.
     */
    private static void setAppVersion(String version) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = version;
    }

    // 角标显示服务器上该会话的未读数，0时隐藏
    @Test
    public void badgeShowsUnreadCountOfSession() throws Exception {
        CookieManager.getInstance().setCookie(URLConstant.MAIN_URL, "JSESSIONID=demo-session");
        ActivityController<MainActivity> controller = TestSupport.startMain(false);
        TextView badge = controller.get().findViewById(R.id.message_count);
        TestSupport.waitFor(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("3", badge.getText().toString());

        CookieManager.getInstance().setCookie(URLConstant.MAIN_URL, "JSESSIONID=nobody");
        // pause and resume make the activity ask for the count again, now for a session with none,
        // so the badge hides.
        controller.pause().resume();
        TestSupport.waitFor(() -> badge.getVisibility() == View.GONE);
    }

    // 低于最低版本时强制升级，没有跳过按钮
    @Test
    public void belowMinimumVersionForcesUpdate() throws Exception {
        // 0.9.0 is expected to fall under the server's minimum, so the forced dialog names 1.1.0
        // and hides the negative button.
        setAppVersion("0.9.0");
        TestSupport.startMain(false);
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("发现新版本(1.1.0)", shadowOf(dialog).getTitle().toString());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    }

    // 低于最新版本时可跳过，再检测时又提示；"立即更新"用浏览器打开下载地址
    @Test
    public void belowNewestVersionOffersUpdateInBrowser() throws Exception {
        // The granted permissions let startup run without asking for them. The fake browser lets
        // the ACTION_VIEW download intent resolve.
        TestSupport.grantPermissions();
        TestSupport.installBrowser();
        MainActivity activity = TestSupport.startMain(false).get();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("更新提示", shadowOf(dialog).getTitle().toString());
        assertEquals("跳过", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals("1.修复已知问题\n2.优化体验", shadowOf(dialog).getMessage().toString());

        // The wait compares dialog objects, not titles, because a repeat prompt has the same
        // title. A new dialog shows that skipping was not remembered.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.bridge(activity).checkVersion();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != dialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the posted work so the started intent and finish() can be seen.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://localhost:18086/download/brivator.apk", intent.getDataString());
        assertTrue(activity.isFinishing());
    }

    // 手动检测且已是最新版本时提示
    @Test
    public void manualCheckOnNewestVersionSaysSo() throws Exception {
        // 1.1.0 equals the newest version, so the automatic check stays silent and only the manual
        // check toasts.
        setAppVersion("1.1.0");
        MainActivity activity = TestSupport.startMain(false).get();
        TestSupport.waitForBackground();
        assertNull(ShadowToast.getTextOfLatestToast());

        TestSupport.bridge(activity).checkVersion();
        TestSupport.waitFor(() -> "当前已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(ShadowDialog.getLatestDialog());
    }

    // 版本号按数字逐段比较，缺的段按0；保留两位小数与系统语言无关
    @Test
    public void versionsCompareByNumberPerPart() {
        // Parts compare as numbers: in 1.10.0 against 1.9.2, 10 > 9 gives 1, where string order
        // would put "10" first. 1.0 is padded to 1.0.0, so it is below 1.0.1 and gives -1.
        assertEquals(1, ToolUtil.compareVersion("1.10.0", "1.9.2"));
        assertEquals(-1, ToolUtil.compareVersion("1.0", "1.0.1"));
        assertEquals(0, ToolUtil.compareVersion("2.0", "2.0.0"));
        // A German-locale number format writes 3,14, so the rounding must not depend on the
        // default locale to still return exactly 3.14.
        Locale.setDefault(Locale.GERMANY);
        assertEquals(3.14, StringUtil.double22double(3.14159), 0);
    }

    // 请求任务：服务器的失败结果报失败，不是JSON时不崩溃；移动网络也算有网，没网时回调；GET带上参数
    @Test
    public void tasksReportServerFailuresAndNetwork() throws Exception {
        MainActivity activity = TestSupport.startMain(false).get();
        List<Object> results = new ArrayList<>();
        Map<String, String> map = Collections.singletonMap("id", "7");
        // Both task classes must report ok=false for /none.htm, and the result is added to the
        // same list.
        new GetNetWorkTask(true, activity, map, (ok, result) -> results.add(ok), false).execute(URLConstant.MAIN_URL + "/none.htm");
        new NetWorkTask(true, activity, map, (ok, result) -> results.add(ok), false).execute(URLConstant.MAIN_URL + "/none.htm");
        TestSupport.waitFor(() -> results.size() == 2);
        assertEquals(Arrays.asList(false, false), results);
        // The GET task logs the URL with the map as a query: {id=7} gives /none.htm?id=7 followed
        // by a space.
        assertTrue(ShadowLog.getLogsForTag("NetWorkUtil").stream().anyMatch(log -> log.msg.contains("/none.htm?id=7 ")));
        // A body that is not JSON, such as a gateway error page, gives null instead of throwing.
        assertNull(JsonResultControl.getJsonResult("<html>502 Bad Gateway</html>"));

        // With no active network, only the no-network callback runs, so the third entry is the
        // string rather than a Boolean.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        GetNetWorkTask offline = new GetNetWorkTask(true, activity, null, (ok, result) -> results.add(ok), false);
        offline.setNoNetCallBack(() -> results.add("无网络"));
        offline.execute(URLConstant.messageAmount);
        TestSupport.waitFor(() -> results.size() == 3);
        assertEquals("无网络", results.get(2));
    }

    // 登录后会话保存在本地，之后的原生请求带上它；退出登录清除
    @Test
    public void loginKeepsSessionForNativeCallsAndLogoutClearsIt() throws Exception {
        MainActivity activity = TestSupport.startMain(false).get();
        AndroidtoJs app = TestSupport.bridge(activity);
        CookieManager.getInstance().setCookie(URLConstant.MAIN_URL, "JSESSIONID=demo-session");
        app.login();
        // contains is used because the stored value may hold more than this one cookie.
        assertTrue(LocalData.getInstance(activity).getSessionId().contains("JSESSIONID=demo-session"));

        // With cookies gone, a count of 3 can only come from the session stored in LocalData.
        CookieManager.getInstance().removeAllCookies(null);
        List<Object> counts = new ArrayList<>();
        activity.httpRequest.getMessageCount(counts::add);
        TestSupport.waitFor(() -> counts.size() == 1);
        assertEquals("3", counts.get(0));

        app.logout();
        // After logout the stored session is an empty string and the same request gets "0".
        assertEquals("", LocalData.getInstance(activity).getSessionId());
        activity.httpRequest.getMessageCount(counts::add);
        TestSupport.waitFor(() -> counts.size() == 2);
        assertEquals("0", counts.get(1));
    }

    // 服务器不可用时请求结束，不崩溃也不回调
    @Test
    public void serverDownEndsCallsQuietly() throws Exception {
        TestSupport.stopServer();
        try {
            MainActivity activity = TestSupport.startMain(false).get();
            List<Object> counts = new ArrayList<>();
            activity.httpRequest.getMessageCount(counts::add);
            // Lets the failed request finish. The callback is never called, so counts stays empty.
            TestSupport.waitForBackground();
            assertTrue(counts.isEmpty());
            assertNull(ShadowDialog.getLatestDialog());
            assertFalse(activity.isFinishing());
        } finally {
            // Restarts the server so that later tests, which share the static server, find it
            // running.
            TestSupport.startServer();
        }
    }
}
