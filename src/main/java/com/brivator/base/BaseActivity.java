/*
 * Base for app screens that host web pages. onCreate registers the screen with AppActivityManager
 * and sets up local storage, an HTTP helper, a loading dialog and the app version for the settings
 * page. onDestroy removes the registration and closes the dialog. The fields hold state that
 * subclasses and web-page bridges share while a page runs, such as the current WebView, photo
 * file, phone number and share action. CookieStr, CookieStrBefore and photoPath are static and so
 * are shared by all screens. Subclasses must call super.onCreate before using any of these
 * helpers.
 */
package com.brivator.base;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;

import com.brivator.http.HttpRequest;
import com.brivator.model.CallPhone;
import com.brivator.util.DialogUtil;
import com.brivator.util.PermissionCheckerUtil;
import com.brivator.util.TakePhotosUtil;
import com.brivator.util.ToolUtil;
import com.umeng.socialize.ShareAction;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 类描述：所有界面的基类，保存界面与网页交互时共用的数据
 */
public class BaseActivity extends AppCompatActivity {
    // 权限申请码
    private static final int PERMISSION_REQUEST_CODE = 100;

    // 本地数据
    public LocalData localData;
    // 网络请求
    public HttpRequest httpRequest;
    // 加载框
    public Dialog loadingDialog;
    // 返回给设置页面的缓存大小和版本
    public Map<String, Object> settingMap = new HashMap<>();
    // 加载网页时附加的请求头
    public Map<String, String> headMap = new HashMap<>();
    // 同步给WebView的Cookie
    public static String CookieStr = "";
    // 切换tab前的Cookie
    public static String CookieStrBefore = "";
    // 启动时申请的权限
    public String[] needPermissions = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CALL_PHONE
    };

    // 当前界面的WebView
    public WebView webView;
    // 拍照或相册图片的路径
    public static String photoPath;
    public File photoFile;
    public TakePhotosUtil takePhotosUtils;
    // 网页接收图片地址的方法名
    public String methodName;
    // 拨打的电话
    public String phoneNum;
    public CallPhone callPhone;
    // 分享
    public ShareAction mShareAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pushed onto the shared stack here and removed again in onDestroy, so the two calls must
        // stay paired.
        AppActivityManager.getInstance().addActivity(this);
        localData = LocalData.getInstance(this);
        httpRequest = new HttpRequest(this);
        // The dialog is only built here; callers show it when needed.
        loadingDialog = DialogUtil.createLoadingDialog(this, "加载中...");
        settingMap.put("version", ToolUtil.getVersion(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppActivityManager.getInstance().removeActivity(this);
        // loadingDialog is non-null after onCreate. Dismissing it here keeps its window from
        // outliving the activity.
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 方法描述:申请未授予的权限
     */
    public void getPermissions(Context context, String[] permissions) {
        // The context must be an Activity or the cast throws ClassCastException;
        // PERMISSION_REQUEST_CODE is passed along as the request code.
        new PermissionCheckerUtil((Activity) context, permissions).checkPermissions((Activity) context, PERMISSION_REQUEST_CODE);
    }

    /**
     * 方法描述:设置当前界面的WebView
     * @param unConnectLayout 网页打不开时的错误页
     */
    public void setWebView(WebView webView, View unConnectLayout) {
        this.webView = webView;
    }

    public WebView getWebView() {
        return webView;
    }

    public void setTakePhotosUtils(TakePhotosUtil takePhotosUtils) {
        this.takePhotosUtils = takePhotosUtils;
    }

    public void setCallPhone(Activity activity) {
        callPhone = new CallPhone(activity);
    }

    /**
     * 方法描述:准备分享内容，由mShareAction.open()打开
     * @param imgUrl 缩略图地址，系统分享不带缩略图
     */
    public void shareAction(String url, String title, String content, String imgUrl) {
        mShareAction = new ShareAction(this, title, content, url);
    }

    /**
     * 方法描述:清除WebView的缓存
     */
    public void clearWebViewCache() {
        // Posted to the UI thread because WebView methods must run on the thread that owns the
        // view, and this may be called from a web-page bridge on another thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webView != null) {
                    webView.clearCache(true);
                }
                // Also deletes the databases with these names; deleteDatabase simply returns false
                // when one does not exist.
                deleteDatabase("webview.db");
                deleteDatabase("webviewCache.db");
            }
        });
    }
}
