package com.brivator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.CookieManager;

import com.brivator.activity.MainActivity;
import com.brivator.activity.WebActivity;
import com.brivator.base.LocalData;
import com.brivator.base.MApplication;
import com.brivator.constants.Constant;
import com.brivator.constants.URLConstant;
import com.brivator.other.AppRegister;
import com.brivator.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** 打电话、地图导航、分享、微信登录与注册 */
@RunWith(RobolectricTestRunner.class)
public class PhoneMapShareWxTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    // 没有权限先申请，授权后在同一界面确认并拨打同一个号码；没有SIM卡时不做任何事
    @Test
    public void callPhoneAsksPermissionThenCallsSameNumber() {
        WebActivity web = TestSupport.startWeb(Constant.scanResult, URLConstant.index);
        TestSupport.bridge(web).callPhone("10086");
        assertEquals(668, shadowOf(web).getLastRequestedPermission().requestCode);

        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        web.onRequestPermissionsResult(668, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent call = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:10086", call.getDataString());

        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        WebActivity noSim = TestSupport.startWeb(Constant.scanResult, URLConstant.index);
        TestSupport.bridge(noSim).callPhone("10010");
        assertNull(shadowOf(noSim).getLastRequestedPermission());
    }

    // 只显示已安装的地图，点击打开它的导航；都没有安装时提示
    @Test
    public void mapDialogOffersInstalledMapApps() {
        WebActivity web = TestSupport.startWeb(Constant.scanResult, URLConstant.index);
        TestSupport.bridge(web).forMap("公司", "北京站", "39.9", "116.4");
        assertEquals("未安装地图应用", ShadowToast.getTextOfLatestToast());

        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        shadowOf(app.getPackageManager()).installPackage(amap);
        TestSupport.bridge(web).forMap("公司", "北京站", "39.9", "116.4");
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.map_choose_view_bai_btn).getVisibility());
        View gao = dialog.findViewById(R.id.map_choose_view_gao_btn);
        assertEquals(View.VISIBLE, gao.getVisibility());
        gao.performClick();
        Intent navigate = shadowOf(web).getNextStartedActivity();
        assertEquals("com.autonavi.minimap", navigate.getPackage());
        assertEquals("androidamap://keywordNavi?sourceApplication=softname&keyword=%E5%8C%97%E4%BA%AC%E7%AB%99 &style=2", navigate.getDataString());
    }

    // 相对地址补全后交给分享；没有微信时提示
    @Test
    public void shareCompletesUrlAndNeedsWeixin() {
        WebActivity web = TestSupport.startWeb(Constant.scanResult, URLConstant.index);
        String share = "{\"url\":\"/activities/detail.htm?id=5\",\"title\":\"活动\",\"content\":\"一起来\"}";
        TestSupport.bridge(web).shared(share);
        assertEquals("您尚未安装微信，请下载安装", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(web).getNextStartedActivity());

        MApplication.installWeixin = true;
        TestSupport.bridge(web).shared(share);
        Intent send = shadowOf(web).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("一起来\n" + URLConstant.MAIN_URL + "/activities/detail.htm?id=5", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    // 微信登录保存会话并请求授权；成功的code让主界面加载微信登录地址，其他结果记录日志
    @Test
    public void wxLoginCodeLoadsLoginUrlInMain() {
        MainActivity main = TestSupport.startMain(false).get();
        CookieManager.getInstance().setCookie(URLConstant.MAIN_URL, "JSESSIONID=wx-session");
        MApplication.intentTo = 0;
        TestSupport.bridge(main).wxLogin();
        assertTrue(LocalData.getInstance(main).getSessionId().contains("JSESSIONID=wx-session"));
        assertEquals(1, MApplication.intentTo);

        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "c0de+1 2";
        entry.onResp(resp);
        Intent intent = shadowOf(entry).getNextStartedActivity();
        ReflectionHelpers.setStaticField(MainActivity.class, "isOpen", true);
        MainActivity loggedIn = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals(URLConstant.wxLogin + "?tokenResult=c0de%2B1+2&deviceToken=" + MApplication.mDeviceToken,
                TestSupport.web(loggedIn).page());

        resp.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        entry.onResp(resp);
        assertEquals("授权被拒绝", ShadowLog.getLogsForTag("微信登录结果").get(ShadowLog.getLogsForTag("微信登录结果").size() - 1).msg);

        // 分享成功的回复没有code，只记日志
        shadowOf(entry).clearNextStartedActivities();
        entry.onResp(new SendMessageToWX.Resp());
        assertNull(shadowOf(entry).getNextStartedActivity());
    }

    // 微信的广播由清单中的AppRegister接收，向微信注册app（本机没有微信，SDK的签名检查不通过）
    @Test
    public void weixinBroadcastRegistersApp() {
        Intent refresh = new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
        assertTrue(shadowOf(app).getReceiversForIntent(refresh).get(0) instanceof AppRegister);
        ShadowLog.clear();
        app.sendBroadcast(refresh);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream()
                .anyMatch(log -> log.msg.equals("register app failed for wechat app signature check failed")));
    }
}
