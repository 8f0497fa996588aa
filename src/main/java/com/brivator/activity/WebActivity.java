/*
 * Shows pages of the main site in a WebView under a custom toolbar and picks the first page from
 * the launching intent. onCreate loads the page path from a push-notice JSON, then the page path
 * from a LoadPageBean JSON, then a scanned string. That string is loaded in place when it points
 * at the main site, handed to a browser when it is another http(s) link, or shown as text
 * otherwise. onResume installs the clients whose callbacks drive the loading dialog, the error
 * layout, pull-to-refresh and calls into the page's appCallJs functions. backLoadUrl is shared by
 * the add button, the toolbar back button and the hardware back key, so leaving the add page
 * returns to the page that opened it.
 */
package com.brivator.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.andview.refreshview.XRefreshView;
import com.brivator.R;
import com.brivator.base.AppActivityManager;
import com.brivator.base.MApplication;
import com.brivator.constants.Constant;
import com.brivator.constants.URLConstant;
import com.brivator.model.AndroidtoJs;
import com.brivator.model.CallPhone;
import com.brivator.model.LoadPageBean;
import com.brivator.model.PushMessage;
import com.brivator.util.CleanMessageUtil;
import com.brivator.util.DialogUtil;
import com.brivator.util.NetWork.HttpUtil;
import com.brivator.util.NetWork.NetUtils;
import com.brivator.util.ObjectUtil;
import com.brivator.util.PosLog;
import com.brivator.util.StringUtil;
import com.brivator.util.ToolUtil;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.Map;

public class WebActivity extends BaseWebActivity {

    private WebView mWebView;
    private ProgressBar progressBar;
    private ImageView toolbarBack;
    private TextView scanResult;
    /**
     * Starts as "" but is replaced by getStringExtra, which can give null; every later use goes
     * through StringUtil.isNullString first.
     */
    private String getResult = "";
    private View unConnectLayout;
    private TextView toolbarTitle;
    private XRefreshView xRefreshView;
    private ImageView toolbarScan;
    private Context mContext;
    /**
     * Set true when load progress reaches 100 and false on every other progress value.
     */
    private boolean loadOver = false;
    private String getIntentInfo;
    private LoadPageBean loadPageBean;
    /**
     * Read from the opening page's URL and appended as "?cId=" to the add-employee page URL when
     * the add button is pressed.
     */
    private String cId = "";
    private ImageView toolbarAdd;
    /**
     * Only the value "1" shows the add button and lets its click load the add-employee page.
     */
    private String addBtn = "";
    /**
     * Non-empty only while the add-employee page opened from the add button is showing; it holds
     * the previous relative path, and back reloads it instead of leaving the activity.
     */
    private String backLoadUrl = "";
    /**
     * Cleared in onPageFinished right after the page is told about the notice, so noticeCallBack
     * fires once per launch even if later pages finish loading.
     */
    private String pushMsg = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        mContext = this;
        toolbarBack = findViewById(R.id.toolbar_back);
        mWebView = findViewById(R.id.main_web);
        mWebView.requestFocus();//获取web焦点
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);
        progressBar = findViewById(R.id.progressbar);
        scanResult = findViewById(R.id.scan_result);
        unConnectLayout = findViewById(R.id.web_activity_layout);
        toolbarTitle = findViewById(R.id.toolbar_title);
        toolbarScan = findViewById(R.id.toolbar_scan);
        toolbarAdd = findViewById(R.id.toolbar_add);
        toolbarTitle.setHorizontallyScrolling(true);
        xRefreshView = findViewById(R.id.refresh_view);
        setRefreshView();
        webViewSetting();
        setWebView(mWebView, unConnectLayout);
        getResult = getIntent().getStringExtra(Constant.scanResult);
        getIntentInfo = getIntent().getStringExtra(Constant.intentWithInfo);
        PosLog.makeTextLogE("MainActivity---222 Cookies", "Cookies = " + (StringUtil.isNullString(CookieStr) ? "empty" : "***"));
        // The cookie is synced for MAIN_URL before any loadUrl below, so the first request of
        // whichever page is chosen can carry it.
        HttpUtil.syncCookie(URLConstant.MAIN_URL, mContext, CookieStr);
        pushMsg = getIntent().getStringExtra(Constant.customMsg);
        if (!StringUtil.isNullString(pushMsg)) {
            PushMessage pushMessage = ToolUtil.json2Object(pushMsg, new TypeReference<PushMessage>() {
            });
            // The page is told about the notice once the notice's own path has loaded (onPageFinished).
            if (!StringUtil.isNullString(pushMsg)) {
                mWebView.loadUrl(URLConstant.MAIN_URL + pushMessage.getPathUrl());
            }
        }
        if (!StringUtil.isNullString(getIntentInfo)) {
            loadPageBean = ToolUtil.json2Object(getIntentInfo, new TypeReference<LoadPageBean>() {
            });
            toolbarTitle.setText(loadPageBean.getTitle());
            mWebView.loadUrl(URLConstant.MAIN_URL + loadPageBean.getUrl(), headMap);
            if (loadPageBean.getTitle().equals("我的活动")) {//扫二维码
                toolbarScan.setVisibility(View.VISIBLE);
            }
            // The map's "addBtn" and "cId" entries come from the bean's relative URL; a missing
            // key leaves the field null, which the isNullString check below covers.
            Map<String, String> urlSplit = ToolUtil.urlSplit(loadPageBean.getUrl());
            addBtn = urlSplit.get("addBtn");
            cId = urlSplit.get("cId");
            if (!StringUtil.isNullString(addBtn) && addBtn.equals("1")) {
                toolbarAdd.setVisibility(View.VISIBLE);
            }
        }
        if (!StringUtil.isNullString(getResult)) {
            if (isMainSiteUrl(getResult)) {//扫描opt二维码,如果包含该页面直接加载二维码中的内容
                mWebView.loadUrl(getResult, headMap);
                if (getResult.contains("setUp")) {
                    toolbarTitle.setText("设置");
                }
            } else if ((getResult.contains("http://") || getResult.contains("https://")) && ToolUtil.hasBrowser(mContext)) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(getResult);
                intent.setData(content_url);
                startActivity(intent);
                // finish() runs right after the browser is started, so this screen is not left
                // open behind the browser.
                finish();
            } else {
                scanResult.setVisibility(View.VISIBLE);
                scanResult.setText(getResources().getString(R.string.scan_result) + "\n\n" + getResult);
            }
        }
        setListener();
    }

    private static boolean isMainSiteUrl(String url) {
        if (!url.startsWith(URLConstant.MAIN_URL)) {
            return false;
        }
        Uri target = Uri.parse(url);
        Uri base = Uri.parse(URLConstant.MAIN_URL);
        return target.getHost() != null && target.getHost().equalsIgnoreCase(base.getHost())
                && target.getPort() == base.getPort();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 668 is the code passed to requestPermission; on denial the same code is requested again,
        // so this branch runs again. callPhone and phoneNum are the ones AndroidtoJs set.
        if (requestCode == 668) {
            if (callPhone.verifyPermissions(grantResults)) {
                // The dialog shows the number, and only its confirm button starts ACTION_CALL with
                // a "tel:" URI, which needs the CALL_PHONE permission just granted.
                DialogUtil.promptDialog(WebActivity.this, phoneNum, null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.CALL");
                        Uri data = Uri.parse("tel:" + phoneNum);
                        intent.setData(data);
                        startActivity(intent);
                    }
                }).show();
            } else {
                callPhone.requestPermission(668, "android.permission.CALL_PHONE");
            }
        }
    }

    private void setListener() {
        // Mirrors the hardware back key in onKeyDown: leave the add page first, and on a login
        // page open MainActivity without finishing this screen. Unlike the key path, this start
        // adds no FLAG_ACTIVITY_NEW_TASK.
        toolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!StringUtil.isNullString(backLoadUrl)) {
                    mWebView.loadUrl(URLConstant.MAIN_URL + backLoadUrl);
                    toolbarAdd.setVisibility(View.VISIBLE);
                    backLoadUrl = "";
                } else {
                    if (!ObjectUtil.isNullObject(mWebView) && !StringUtil.isNullString(mWebView.getUrl()) && mWebView.getUrl().contains("login")) {
                        startActivity(new Intent(WebActivity.this, MainActivity.class));
                    } else {
                        finish();
                    }
                }
            }
        });
        // Returning true consumes the long press, so the WebView's own long-press handling never
        // runs.
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {//禁止长按事件
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                // The pull indicator is closed at once; the reload's progress then shows through
                // the loading dialog in onProgressChanged.
                xRefreshView.stopRefresh();
                mWebView.reload();
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                // Pull-up loading is disabled in setRefreshView, so this only ends a load-more
                // state at once if one starts.
                xRefreshView.stopLoadMore(true);
            }
        });
        toolbarScan.setOnClickListener(new View.OnClickListener() {//scan
            @Override
            public void onClick(View v) {
                // The scan screen opens only when isFastClick returns true, so quick repeated taps
                // do not open it several times.
                if (ToolUtil.isFastClick()) {
                    startActivity(new Intent(WebActivity.this, ScanActivity.class));
                }
            }
        });
        toolbarAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addBtn.equals("1")) {
                    if (!ObjectUtil.isNullObject(loadPageBean)) {
                        // Stores the relative path of the page opened from the intent so back can
                        // return to it; without a loadPageBean it stays "" and back leaves the
                        // activity instead.
                        backLoadUrl = loadPageBean.getUrl();
                    }
                    toolbarAdd.setVisibility(View.GONE);
                    mWebView.loadUrl(URLConstant.addEmployee + "?cId=" + cId);
                }
            }
        });
    }

    /**
     * Leaves only pull-down refresh enabled; automatic refresh and every form of load-more are
     * off, and onPageFinished later turns the whole view on or off per page.
     */
    public void setRefreshView() {
        xRefreshView.setAutoRefresh(false);
        xRefreshView.setPullRefreshEnable(true);
        xRefreshView.setPullLoadEnable(false);
        xRefreshView.setMoveFootWhenDisablePullLoadMore(false);
        xRefreshView.setSilenceLoadMore(false);
        xRefreshView.setPinnedTime(1000);
        xRefreshView.setMoveForHorizontal(true);
        xRefreshView.setAutoLoadMore(false);
        xRefreshView.enableReleaseToLoadMore(false);
        xRefreshView.enableRecyclerViewPullUp(true);
        xRefreshView.enablePullUpWhenLoadCompleted(true);
    }

    private void webViewSetting() {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);//将图片调整到适合webView的大小
        webSettings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        webSettings.setSupportZoom(true);//设置可以支持缩放
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        // The cache mode is chosen once, when the activity is created: online pages load normally,
        // offline ones prefer cached copies and use the network only when nothing is cached.
        if (NetUtils.isNetworkAvailable(this)) {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);//设置使用缓存
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        webSettings.setAllowFileAccess(true);//设置可以访问文件
        // Pages reach the AndroidtoJs methods as the JavaScript object "app"; phone calls that
        // need the permission result above start there.
        mWebView.addJavascriptInterface(new AndroidtoJs(this), "app");//注入名为app的JS接口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//允许js自动打开窗口
        webSettings.setLoadsImagesAutomatically(true);//图片自动加载
        webSettings.setDefaultTextEncodingName("utf-8");
        // The whole user-agent string is replaced by MApplication.appInfoJson instead of being
        // appended to.
        webSettings.setUserAgentString(MApplication.appInfoJson);//设置UserAgent
        // Fixing text zoom at 100 keeps page text from scaling with the system font size.
        webSettings.setTextZoom(100);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWebView.onResume();
        ToolUtil.hideSystemKeyBoard(mContext, mWebView);//隐藏软键盘
        // Runs the page's retreatCallBack every time the activity comes back to the foreground,
        // including after returning from another screen.
        mWebView.loadUrl("javascript:appCallJs.retreatCallBack()");
        // Both clients are created anew on each onResume and replace the previous ones.
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // A title still holding "http" is taken to be a URL shown before the real title
                // arrives, so the toolbar is blanked instead of showing it.
                if (!view.getTitle().contains("http")) {//加载网页url 判断title
                    toolbarTitle.setText(view.getTitle());
                } else {
                    toolbarTitle.setText("");
                }
                // A title containing that fixed error text swaps the WebView for the error layout.
                if (title.contains("网页无法打开")) {
                    ToolUtil.showErrorLayout(mWebView, unConnectLayout);
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                //启用腾讯的无痕监控
                CrashReport.setJavascriptMonitor(view, true);
                Log.d("MyWebChromeClient", "newProgress:" + newProgress);
                //进度到100时关闭加载框,否则显示加载框
                if (newProgress == 100) {
                    loadOver = true;
                    try {
                        loadingDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    loadOver = false;
                    try {
                        loadingDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                try {
                    // The dialog is dismissed here too, in case the progress callback never
                    // reports 100 for this load.
                    loadingDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                PosLog.makeTextLogI("MainActivity", url + "        ------12   ");
                // These pages turn pull-to-refresh off; any other page turns it back on.
                if (url.contains(URLConstant.siteAppo) || url.contains(URLConstant.bpView)
                        || url.contains(URLConstant.activitiesSignUp) || url.contains(URLConstant.myCompany)
                        || url.contains(URLConstant.myFinancial) || url.contains(URLConstant.setUp)
                        || url.contains(URLConstant.updatePassword) || url.contains(URLConstant.updateMobilephone)
                        || url.contains(URLConstant.aboutUs) || url.contains(URLConstant.opinionFeedback)
                        || url.contains(URLConstant.repairInfo) || url.contains(URLConstant.newPassword)
                        || url.contains(URLConstant.newMobilephone) || url.contains(URLConstant.login) || url.contains(URLConstant.userInfo)
                        || url.contains(URLConstant.serviceTo)) {
                    xRefreshView.setEnabled(false);
                } else {
                    xRefreshView.setEnabled(true);
                }
                // 推送打开的页面加载完后通知网页，只通知一次
                if (!StringUtil.isNullString(pushMsg)) {
                    mWebView.loadUrl("javascript:appCallJs.noticeCallBack()");
                    pushMsg = "";
                }
                // On the settings page the current cache size is put into settingMap, and the
                // whole map is sent as JSON to appCallJs.cacheAndVersion. If the size lookup
                // throws, the map is still sent without the new size.
                if (url.contains("/user/setUp.htm")) {//设置页面 获取缓存容量和app版本返回给前端
                    try {
                        settingMap.put("cache", CleanMessageUtil.getTotalCacheSize(mContext));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mWebView.loadUrl("javascript:appCallJs.cacheAndVersion(" + ToolUtil.object2Json(settingMap) + ")");
                }
                // Login pages keep an empty toolbar title; this also keeps the error check below
                // from matching a stale title.
                if (url.contains("login")) {
                    toolbarTitle.setText("");
                }
                //页面打不开
                if (toolbarTitle.getText().toString().contains("网页") || toolbarTitle.getText().toString().contains("打不开")) {
                    ToolUtil.showErrorLayout(mWebView, unConnectLayout);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                //断网或者网络连接超时
                ToolUtil.showErrorLayout(mWebView, unConnectLayout);
            }

            @Override
            @TargetApi(Build.VERSION_CODES.M)
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Unlike the older overload, this one also fires for failed subresources, so only a
                // failure of the page itself shows the error layout.
                super.onReceivedError(view, request, error);
                if (request.isForMainFrame()) {
                    ToolUtil.showErrorLayout(mWebView, unConnectLayout);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The load is always cancelled and never continued, so a page whose certificate
                // fails validation is not shown.
                handler.cancel();//证书校验失败时终止加载
            }
        });
        Log.d("WebActivity", "AndroidtoJs--" + AppActivityManager.getActivityStack());
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // Back is handled entirely here: super is not called, so the WebView's own history is not
        // walked, and the method returns false for this key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!StringUtil.isNullString(backLoadUrl)) {
                mWebView.loadUrl(URLConstant.MAIN_URL + backLoadUrl);
                toolbarAdd.setVisibility(View.VISIBLE);
                backLoadUrl = "";
            } else {
                if (!ObjectUtil.isNullObject(mWebView) && !StringUtil.isNullString(mWebView.getUrl()) && mWebView.getUrl().contains("login")) {
                    // On a login page MainActivity is started with FLAG_ACTIVITY_NEW_TASK and this
                    // activity is not finished.
                    startActivity(new Intent(WebActivity.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } else {
                    finish();
                }
            }
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mWebView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ToolUtil.hideSystemKeyBoard(mContext, mWebView);
        // The WebView is detached from its parent and stopped before destroy(), and JavaScript is
        // switched off first. The field is then nulled, so nothing may use mWebView after
        // onDestroy.
        final ViewParent pt = mWebView.getParent();
        if (pt != null) {
            ((ViewGroup) pt).removeView(mWebView);
        }
        mWebView.stopLoading();
        mWebView.getSettings().setJavaScriptEnabled(false);
        mWebView.clearHistory();
        mWebView.clearView();
        mWebView.removeAllViews();
        mWebView.destroy();
        mWebView = null;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The loading dialog is closed when the activity stops, so it is not left showing while
        // the screen is stopped.
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
