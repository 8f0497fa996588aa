package com.brivator.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.andview.refreshview.XRefreshView;
import com.brivator.Interface.OneParamCallBack;
import com.brivator.R;
import com.brivator.base.AppActivityManager;
import com.brivator.base.MApplication;
import com.brivator.constants.Constant;
import com.brivator.constants.URLConstant;
import com.brivator.model.AndroidtoJs;
import com.brivator.util.CleanMessageUtil;
import com.brivator.util.NetWork.HttpUtil;
import com.brivator.util.NetWork.NetUtils;
import com.brivator.util.ObjectUtil;
import com.brivator.util.PosLog;
import com.brivator.util.StringUtil;
import com.brivator.util.ToolUtil;
import com.brivator.view.SplashView;
import com.github.dfqin.grantor.PermissionListener;
import com.github.dfqin.grantor.PermissionsUtil;
import com.tencent.bugly.crashreport.CrashReport;

import java.net.URLEncoder;

public class MainActivity extends BaseWebActivity {

    private LinearLayout fragmentTab;

    private RelativeLayout tabHome;

    private RelativeLayout tabCommunity;

    private RelativeLayout tabActivity;

    private RelativeLayout tabService;

    private RelativeLayout tabMine;

    private ProgressBar progressBar;


    // 首页
    private String homeUrl;
    // 社区
    private String communityUrl;
    // 活动
    private String activityUrl;
    // 服务
    private String serviceUrl;
    // 我的
    private String mineUrl;


    private boolean loadOver = false;


    private RelativeLayout mainToolbar;

    private ImageView toolbarScan;

    private ImageView toolbarSetting;

    private ImageView toolbarImgTitle;


    private TextView toolbarTitle;


    private RelativeLayout viewMain;

    private static boolean isOpen = false;

    private static boolean isFirstGetCookie = true;

    private TextView messageCount;

    private XRefreshView xRefreshView;

    private boolean isfreshIng;

    // 登录url
    private String loginUrl;

    // 微信code
    public String WXCODE = "";

    // 快速返回
    private long exitTime = 0;


    private View unConnectLayout;


    private Context mContext;

    private WebView mWebView;


    private ImageView imageView;


    private String goMainUrl;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mContext = this;
        initView();
        if (!isOpen) {
            // 第一次打开app或App被销毁之后 设置闪屏页
            setSplashView();
            isOpen = true;
        } else {
            // 进入MainActivity
            init();
        }
        if (!ObjectUtil.isNullObject(loadingDialog) && !loadingDialog.isShowing()) {
            // 检测升级
            httpRequest.isNeedToDownload(URLConstant.checkUpdate, false, mContext);
        }
    }


    /**
     * 初始化view
     */
    private void initView() {
        viewMain = findViewById(R.id.view_main);
        mainToolbar = findViewById(R.id.main_toolbar);
        toolbarScan = findViewById(R.id.toolbar_scan);
        toolbarSetting = findViewById(R.id.toolbar_setting);

        fragmentTab = findViewById(R.id.fragment_tab);
        tabHome = findViewById(R.id.tab_home);
        tabCommunity = findViewById(R.id.tab_community);
        tabActivity = findViewById(R.id.tab_activity);
        tabService = findViewById(R.id.tab_service);
        tabMine = findViewById(R.id.tab_mine);
        mWebView = findViewById(R.id.main_web);
        mWebView.requestFocus();

        mWebView.setHorizontalScrollBarEnabled(false);//水平滚动条不显示
        mWebView.setVerticalScrollBarEnabled(false); //垂直滚动条不显示

        progressBar = findViewById(R.id.progressbar);

        unConnectLayout = findViewById(R.id.main_activity_layout);

        toolbarImgTitle = findViewById(R.id.toolbar_img_title);
        toolbarTitle = findViewById(R.id.toolbar_title);

        xRefreshView = findViewById(R.id.refresh_view);
        messageCount = findViewById(R.id.message_count);
        // 设置刷新
        setRefreshView();
        // 设置WebView
        webViewSetting(mWebView);
    }


    /**
     * 进入MainAvtivity
     */
    private void init() {
        tabHome.setSelected(true);
        progressBar.setProgress(10);

        goMainUrl = getIntent().getStringExtra(Constant.goMainUrl);

        homeUrl = URLConstant.index;
        communityUrl = URLConstant.siteDistribute;

        activityUrl = URLConstant.activitiesList;
        serviceUrl = URLConstant.facilitatorList;
        mineUrl = URLConstant.mine;
        // tab切换默认登录url
        loginUrl = URLConstant.login;
        /**
         * 设置Cookie
         */
        cookieManager.setCookie(URLConstant.MAIN_URL, "systemType=Android");
        mWebView.loadUrl(homeUrl, headMap);
        showTitle(true, true, "可可星云");
        WXCODE = getIntent().getStringExtra(Constant.wxCode);
        if (!StringUtil.isNullString(WXCODE)) {
            WXCODE = URLEncoder.encode(WXCODE);
            loginUrl = URLConstant.wxLogin + "?tokenResult=" + WXCODE + "&deviceToken=" + MApplication.mDeviceToken;
            mWebView.loadUrl(loginUrl, headMap);
        }
        if (!StringUtil.isNullString(goMainUrl) && isMainSiteUrl(goMainUrl)) {
            mWebView.loadUrl(goMainUrl, headMap);
        }
        mWebView.addJavascriptInterface(new AndroidtoJs(this), "app");
        mWebView.setWebChromeClient(new MyWebChromeClient());
        setListener();
        getPermissions(mContext, needPermissions);
    }


    /**
     * 判断url是否属于主站点
     */
    private boolean isMainSiteUrl(String url) {
        Uri target = Uri.parse(url);
        String mainHost = Uri.parse(URLConstant.MAIN_URL).getHost();
        String scheme = target.getScheme();
        return mainHost != null && mainHost.equalsIgnoreCase(target.getHost())
                && ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme));
    }


    /**
     * 部分监听
     */
    private void setListener() {
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });

        toolbarScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PermissionsUtil.hasPermission(mContext, Manifest.permission.CAMERA)) {
                    if (ToolUtil.isFastClick()) {
                        startActivity(new Intent(MainActivity.this, ScanActivity.class));
                    }
                } else {
                    PermissionsUtil.requestPermission(mContext, new PermissionListener() {
                        @Override
                        public void permissionGranted(@NonNull String[] permissions) {
                            //用户授予了访问摄像头的权限
                            Log.d("MainActivity", "用户授予了访问摄像头的权限");
                        }

                        @Override
                        public void permissionDenied(@NonNull String[] permissions) {
                            //用户拒绝了访问摄像头的申请
                            Log.d("MainActivity", "用户拒绝了访问摄像头的申请");
                        }
                    }, Manifest.permission.CAMERA);
                }
            }
        });

        toolbarSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, WebActivity.class).putExtra(Constant.scanResult, URLConstant.setUp).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
        });

        tabHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CookieStrBefore = cookieManager.getCookie(URLConstant.MAIN_URL);
                setSelect(true, false, false, false, false);
                showTitle(true, true, "可可星云");
                mWebView.loadUrl("");
                mWebView.loadUrl(homeUrl, headMap);


            }
        });
        tabCommunity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CookieStrBefore = cookieManager.getCookie(URLConstant.MAIN_URL);
                setSelect(false, true, false, false, false);
                showTitle(false, true, "社区");
                mWebView.loadUrl("");
                mWebView.loadUrl(communityUrl, headMap);

            }
        });
        tabActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CookieStrBefore = cookieManager.getCookie(URLConstant.MAIN_URL);
                setSelect(false, false, true, false, false);
                showTitle(false, true, "活动");
                mWebView.loadUrl("");
                mWebView.loadUrl(activityUrl, headMap);

            }
        });
        tabService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CookieStrBefore = cookieManager.getCookie(URLConstant.MAIN_URL);
                setSelect(false, false, false, true, false);
                showTitle(false, true, "服务");
                mWebView.loadUrl("");
                mWebView.loadUrl(serviceUrl, headMap);
            }
        });
        tabMine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CookieStrBefore = cookieManager.getCookie(URLConstant.MAIN_URL);
                mWebView.loadUrl("");
                mWebView.loadUrl(mineUrl, headMap);

            }
        });


        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                isfreshIng = true;
                xRefreshView.stopRefresh();
                mWebView.reload();
                httpRequest.getMessageCount(new OneParamCallBack() {
                    @Override
                    public void callBack(Object object) {
                        String count = (String) object;
                        isFirstGetCookie=false;
                        if (StringUtil.isNullString(count) || count.equals("0")) {
                            messageCount.setVisibility(View.GONE);
                        } else {
                            messageCount.setText(count);
                            messageCount.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                xRefreshView.stopLoadMore(true);
            }
        });
    }


    /**
     * 刷新设置
     */
    public void setRefreshView() {
        xRefreshView.setAutoRefresh(false);
        // 设置是否可以下拉刷新
        xRefreshView.setPullRefreshEnable(true);
        // 设置是否可以上拉加载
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


    //广告图片自动关闭时自动跳转到主应用界面
    private void setSplashView() {
        SplashView.showSplashView(this, 3, R.mipmap.pic_splash, new SplashView.OnSplashViewActionListener() {

            @Override
            public void onSplashImageClick(String actionUrl) {

            }

            @Override
            public void onSplashViewDismiss(boolean initiativeDismiss) {
                init();
            }

        });

    }


    private void showTitle(boolean imgTitle, boolean textTitle, String content) {

        if (imgTitle) {

            toolbarScan.setVisibility(View.VISIBLE);
        } else {

            toolbarScan.setVisibility(View.GONE);
        }


        if (textTitle) {
            toolbarTitle.setVisibility(View.VISIBLE);
            toolbarTitle.setText(content);
        } else {
            toolbarTitle.setVisibility(View.GONE);
        }
    }


    /**
     * 设置当前选中的tab项
     *
     * @param tab1
     * @param tab2
     * @param tab3
     * @param tab4
     * @param tab5
     */
    private void setSelect(boolean tab1, boolean tab2, boolean tab3, boolean tab4, boolean tab5) {
        tabHome.setSelected(tab1);
        tabCommunity.setSelected(tab2);
        tabActivity.setSelected(tab3);
        tabService.setSelected(tab4);
        tabMine.setSelected(tab5);

    }


    /**
     * webview设置
     *
     * @param mWebView
     */
    private void webViewSetting(WebView mWebView) {

        WebSettings webSettings = mWebView.getSettings();
        // 支持js
        webSettings.setJavaScriptEnabled(true);
        // 支持DOM存储
        webSettings.setDomStorageEnabled(true);
        // 支持viewport
        webSettings.setUseWideViewPort(true);
        // 内容缩放至屏幕宽度
        webSettings.setLoadWithOverviewMode(true);
        // 设置可以支持缩放
        webSettings.setSupportZoom(true);
        // 启用内置缩放装置
        webSettings.setBuiltInZoomControls(true);
        // 不显示webView缩放按钮
        webSettings.setDisplayZoomControls(false);
        if (NetUtils.isNetworkAvailable(this)) {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        // 设置允许访问文件数据
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 支持自定加载图片
        webSettings.setLoadsImagesAutomatically(true);
        // 设置编码格式
        webSettings.setDefaultTextEncodingName("utf-8");
        // 设置UA
        webSettings.setUserAgentString(MApplication.appInfoJson);

        // 缓存路径
        String cacheDirPath = getFilesDir().getAbsolutePath() + "/data/webCache";
        // 设置缓存路径
        webSettings.setAppCachePath(cacheDirPath);
        // 开启缓存
        webSettings.setAppCacheEnabled(true);


        // 获取DisplayMetrics
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int mDensity = metrics.densityDpi;
        if (mDensity == DisplayMetrics.DENSITY_HIGH) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (mDensity == DisplayMetrics.DENSITY_MEDIUM) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else if (mDensity == DisplayMetrics.DENSITY_LOW) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        } else if (mDensity == DisplayMetrics.DENSITY_XHIGH) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (mDensity == DisplayMetrics.DENSITY_TV) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        }

        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        webSettings.setTextZoom(100);

        setWebView(mWebView, unConnectLayout);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWebView.onResume();
        isFirstGetCookie=true;
        httpRequest.getMessageCount(new OneParamCallBack() {
            @Override
            public void callBack(Object object) {
                String count = (String) object;
                isFirstGetCookie=false;
                if (StringUtil.isNullString(count) || count.equals("0")) {
                    messageCount.setVisibility(View.GONE);
                } else {
                    messageCount.setText(count);
                    messageCount.setVisibility(View.VISIBLE);
                }
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                CookieStr = "";
                if (!isfreshIng) {
                    loadingDialog.show();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (isfreshIng) {
                    isfreshIng = !isfreshIng;
                }
                setNativeView(url, false);

                PosLog.makeTextLogI("MainActivity", url + "        ------11   ");

                if (!StringUtil.isNullString(localData.getSessionId())) {
                    CookieStr = localData.getSessionId();
                } else {
                    CookieStr = cookieManager.getCookie(url);
                }
                PosLog.makeTextLogE("MainActivity---Cookies", "Cookies = " + CookieStr);
                if (isFirstGetCookie) {
                    HttpUtil.syncCookie(URLConstant.MAIN_URL, getBaseContext(), CookieStr);
                    httpRequest.getMessageCount(new OneParamCallBack() {
                        @Override
                        public void callBack(Object object) {
                            String count = (String) object;
                            isFirstGetCookie=false;
                            if (StringUtil.isNullString(count) || count.equals("0")) {
                                messageCount.setVisibility(View.GONE);
                            } else {
                                messageCount.setText(count);
                                messageCount.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
                try {
                    loadingDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //判断url后调用本地Android方法
                if (loadOver && url.startsWith(URLConstant.MAIN_URL)) {
                    //设置返回缓存
                    if (url.contains("/user/setUp.htm")) {
                        try {
                            settingMap.put("cache", CleanMessageUtil.getTotalCacheSize(getBaseContext()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mWebView.loadUrl("javascript:appCallJs.cacheAndVersion(" + ToolUtil.object2Json(settingMap) + ")");
                    }

                    if (url.contains("login")) {
                        startActivity(new Intent(MainActivity.this, WebActivity.class).putExtra(Constant.scanResult, url));
                        AppActivityManager.getInstance().finishAllActivity();
                    }

                }
                if (toolbarTitle.getText().toString().contains("找不到")) {
                    ToolUtil.showErrorLayout(mWebView, unConnectLayout);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                PosLog.makeTextLogE("MainActivity", url + "        ------ 1   ");
                if (url.contains("login")) {
                    mWebView.loadUrl(homeUrl, headMap);
                    startActivity(new Intent(MainActivity.this, WebActivity.class).putExtra(Constant.scanResult, url));
                    AppActivityManager.getInstance().finishAllActivity();
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                ToolUtil.showErrorLayout(mWebView, unConnectLayout);
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // 只有页面本身加载失败才显示错误页，图片、脚本等失败不算
                if (request.isForMainFrame()) {
                    ToolUtil.showErrorLayout(mWebView, unConnectLayout);
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                HttpUtil.syncCookie(URLConstant.MAIN_URL, getBaseContext(), CookieStr);
                return super.shouldInterceptRequest(view, request);
            }

        });
    }


    private void setNativeView(String url, boolean scan) {
        if (url.contains("index")) {
            setSelect(true, false, false, false, false);
            showTitle(true, true, "可可星云");
        }
        if (url.contains("site")) {
            setSelect(false, true, false, false, false);
            showTitle(false, true, "社区");
        }
        if (url.contains("activities_list")) {
            setSelect(false, false, true, false, false);
            showTitle(false, true, "活动");
        }
        if (url.contains("facilitator_list")) {
            setSelect(false, false, false, true, false);
            showTitle(false, true, "服务");
        }
        if(url.contains("my")) {
            setSelect(false, false, false, false, true);
            showTitle(false, true, "我的");
        }

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 提示退出app
     */
    public void exit() {
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(MainActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            AppActivityManager.getInstance().appExit();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mWebView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 销毁webView
        ViewParent parent=mWebView.getParent();
        if (parent != null){
            ((ViewGroup) parent).removeView(mWebView);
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
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }


    /**
     * 设置自定义的WebChromeClient
     */
    public class MyWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // 开启js异常监控
            CrashReport.setJavascriptMonitor(view, true);
            Log.d("MyWebChromeClient", "newProgress:" + newProgress);
            if (newProgress == 100) {
                // 加载完成
                isfreshIng = false;
                loadOver = true;
                try {
                    loadingDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                try {
                    // 开始加载
                    if (!isfreshIng) {
                        loadingDialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                loadOver = false;
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            AlertDialog.Builder b2 = new AlertDialog.Builder(MainActivity.this)
                    .setTitle("提示")
                    .setMessage(message)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    });
            b2.setCancelable(false);
            b2.create();
            b2.show();
            return true;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            System.out.println("onJsPrompt:defaultValue:" + defaultValue + "|" + url + "," + message);
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        /**
         * 网页标题，无法打开时显示错误页
         *
         * @param view
         * @param title
         */
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (title.contains("网页无法打开")) {
                ToolUtil.showErrorLayout(mWebView, unConnectLayout);
            }

        }
    }

}
