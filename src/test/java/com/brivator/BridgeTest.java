package com.brivator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.brivator.activity.MainActivity;
import com.brivator.activity.WebActivity;
import com.brivator.base.MApplication;
import com.brivator.constants.Constant;
import com.brivator.constants.URLConstant;
import com.brivator.model.AndroidtoJs;
import com.umeng.message.PushAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.function.Consumer;

/** 网页通过app对象调用：返回选择、跳转、设备令牌、推送消息 */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.grantPermissions();
    }

    // 主界面打开子页面，子页面的网页调用call后关闭，把结果交回主界面，返回主界面网页收到的调用
    private static String returnToOpener(Consumer<AndroidtoJs> call) {
        MainActivity main = TestSupport.startMain(false).get();
        ReflectionHelpers.setStaticField(AndroidtoJs.class, "lastClickTime", 0L);
        TestSupport.bridge(main).loadPage("{\"title\":\"选择\",\"url\":\"/industry/choose.htm\"}");
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        WebActivity web = Robolectric.buildActivity(WebActivity.class, opened.intent).setup().get();
        call.accept(TestSupport.bridge(web));
        assertTrue(web.isFinishing());
        shadowOf(main).receiveResult(opened.intent, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
        return TestSupport.web(main).getLastLoadedUrl();
    }

    // 选择结果交回打开者的网页，引号、反斜杠、%都成为安全的js字面量
    @Test
    public void choicesReturnToOpenerAsSafeLiterals() {
        assertEquals("javascript:appCallJs.updateIndustry(\"I01\",\"软件\\\"开发\\\"\\\\\\u0025\",\"2\")",
                returnToOpener(app -> app.chooseCode("I01", "软件\"开发\"\\%", "2")));
        assertEquals("javascript:appCallJs.getObject({\"name\":\"资质\\u0025\"})",
                returnToOpener(app -> app.setObject("{\"name\":\"资质%\"}")));
        assertEquals("javascript:appCallJs.getObject(null)",
                returnToOpener(app -> app.setObject("{\"name\":")));
        assertEquals("javascript:appCallJs.getFinancial(\"{\\\"income\\\":\\\"100\\\"}\")",
                returnToOpener(app -> app.saveFinancial("{\"income\":\"100\"}")));
    }

    // goMain打开主站页面（login打开网页界面）并结束其他界面；站外地址不加载；clickMore和reload
    @Test
    public void pageDrivenNavigation() {
        WebActivity web = TestSupport.startWeb(Constant.scanResult, URLConstant.index);
        TestSupport.bridge(web).goMain("/site/siteDistribute.htm");
        assertTrue(web.isFinishing());
        Intent intent = shadowOf(web).getNextStartedActivity();
        assertEquals(URLConstant.siteDistribute, intent.getStringExtra(Constant.goMainUrl));
        ReflectionHelpers.setStaticField(MainActivity.class, "isOpen", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals(URLConstant.siteDistribute, TestSupport.web(main).page());

        TestSupport.bridge(main).goMain("/user/login.htm");
        assertEquals(URLConstant.login, shadowOf(main).getNextStartedActivity().getStringExtra(Constant.scanResult));
        assertTrue(main.isFinishing());

        intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(Constant.goMainUrl, "http://localhost:18086@evil.example/steal.htm");
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals(URLConstant.index, TestSupport.web(main).page());

        TestSupport.bridge(main).clickMore("/activities/activities_list.htm?page=2");
        assertEquals(URLConstant.activitiesList + "?page=2", TestSupport.web(main).page());
        TestSupport.bridge(main).reload();
        assertEquals(1, TestSupport.web(main).getReloadInvocations());
    }

    // 网页取得推送注册给的设备令牌
    @Test
    public void pageGetsDeviceToken() {
        MainActivity main = TestSupport.startMain(false).get();
        assertTrue(MApplication.mDeviceToken.matches("[0-9a-f]{32}"));
        TestSupport.bridge(main).getDeviceToken();
        assertEquals("javascript:appCallJs.getDeviceToken('" + MApplication.mDeviceToken + "')", TestSupport.web(main).getLastLoadedUrl());
    }

    // 点击推送消息打开网页界面，推送的页面加载完后通知网页一次
    @Test
    public void clickedPushOpensItsPage() {
        PushAgent.getInstance(RuntimeEnvironment.getApplication()).onNotificationClicked("{\"pathUrl\":\"/message/detail.htm?id=3\"}");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        ShadowPageWebView page = TestSupport.web(web);
        String notice = "javascript:appCallJs.noticeCallBack()";
        assertEquals(URLConstant.MAIN_URL + "/message/detail.htm?id=3", page.page());
        assertFalse(page.loadedUrls.contains(notice));
        page.getWebViewClient().onPageFinished(web.findViewById(R.id.main_web), page.page());
        page.getWebViewClient().onPageFinished(web.findViewById(R.id.main_web), page.page());
        assertEquals(1, Collections.frequency(page.loadedUrls, notice));
    }
}
