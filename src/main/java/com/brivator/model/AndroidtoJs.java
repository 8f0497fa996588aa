/*
 * Bridge object whose @JavascriptInterface methods let the page in a WebView drive the hosting
 * Activity: sharing, session capture, opening pages, returning picked values, calling, map
 * navigation, cache clearing and version checks. Each method that casts needs the Activity to be a
 * BaseActivity and reads or writes its fields. WebView calls these methods off the main thread, so
 * UI work is posted with runOnUiThread. Results go back to the page through javascript:appCallJs
 * URLs, or to the opener by setting a result code and finishing.
 */
package com.brivator.model;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.alibaba.fastjson.TypeReference;
import com.brivator.Interface.CatchCamer;
import com.brivator.activity.MainActivity;
import com.brivator.activity.WebActivity;
import com.brivator.base.AppActivityManager;
import com.brivator.base.BaseActivity;
import com.brivator.base.LocalData;
import com.brivator.base.MApplication;
import com.brivator.constants.Constant;
import com.brivator.constants.URLConstant;
import com.brivator.presenter.ForMap;
import com.brivator.util.CleanMessageUtil;
import com.brivator.util.PosLog;
import com.brivator.util.TakePhotosUtil;
import com.brivator.util.ToolUtil;

public class AndroidtoJs{
    //webview上下文
    private Activity activity;

    private LocalData localData;
    /**
     * wxLogin and login read the cookie stored for MAIN_URL through this process-wide
     * CookieManager.
     */
    public CookieManager cookieManager;

    public AndroidtoJs(Activity activity){
        this.activity = activity;
        localData = LocalData.getInstance(activity);
        cookieManager=CookieManager.getInstance();
    }

    // 点击分享的时候回调
    @JavascriptInterface
    public void shared(String result) {
        Log.d("AndroidtoJs",result);
        ShareBean shareBean = ToolUtil.json2Object(result, new TypeReference<ShareBean>() {});
        String shareUrl = shareBean.getUrl();
        // A URL without "http" is treated as relative; e.g. "/share/7" becomes MAIN_URL +
        // "/share/7", while an absolute https link is kept as is.
        if(!shareUrl.contains("http")){
            shareUrl = URLConstant.MAIN_URL + shareUrl;
        }
        ((BaseActivity)activity).shareAction(shareUrl, shareBean.getTitle(),
                shareBean.getContent(), "https://gss0.baidu.com/-vo3dSag_xI4khGko9WTAnF6hhy/zhidao/pic/item/8d5494eef01f3a29882710bd9825bc315d607cd2.jpg");
        // The share panel opens only when MApplication.installWeixin is true; otherwise the user
        // only gets a toast.
        if(MApplication.installWeixin){
            ((BaseActivity)activity).mShareAction.open();
        }else{
            PosLog.makeTextToast(activity,"您尚未安装微信，请下载安装");
        }
    }

    @JavascriptInterface
    public void wxLogin(){
        // Copies the page's session cookie into LocalData before handing over to
        // MApplication.umengWeixin.
        String cookie = cookieManager.getCookie(URLConstant.MAIN_URL);
        Log.d("AndroidtoJs","wxLogin======login"+cookie);
        localData.setSessionId(cookie);
        MApplication.umengWeixin(activity);
    }

    // 点击请求的时候回调，2秒内重复点击忽略
    @JavascriptInterface
    public void loadPage(String result) {
        Log.d("AndroidtoJs",result);
        boolean flag=false;
        long curClickTime = System.currentTimeMillis();
        // lastClickTime is static, so the 2000 ms window is shared by every instance, and it is
        // updated on every call, blocked or not. E.g. with calls at 10000, 11000 and 12500 ms, the
        // first opens WebActivity, while the second (1000 ms later) and third (1500 ms after the
        // second) are ignored.
        if (curClickTime - lastClickTime >= 2000) {
            flag = true;
            fastClick2 = flag;
        }
        lastClickTime = curClickTime;
        if(flag&&fastClick2){
            fastClick2 =  false;
            // Request code 888 lets the opener recognise the result when the new Activity
            // finishes.
            activity.startActivityForResult(new Intent(activity.getApplicationContext(),WebActivity.class)
                    .putExtra(Constant.intentWithInfo, result), 888);
        }
    }

    private static long lastClickTime;
    private boolean fastClick2 = false;
    @JavascriptInterface
    public void cleanCache(){
        // The cache is cleared on the calling JavaScript thread; only the size update and the call
        // back into the page are posted to the UI thread.
        CleanMessageUtil.clearAllCache(activity.getBaseContext());
        ((BaseActivity)activity).clearWebViewCache();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // If the size cannot be computed, the previous "cache" entry stays in settingMap
                // and the page is still sent the map as JSON.
                try{
                    ((BaseActivity)activity).settingMap.put("cache", CleanMessageUtil.getTotalCacheSize(activity.getBaseContext()));
                }catch(Exception e){
                    e.printStackTrace();
                }
                ((BaseActivity)activity).getWebView().loadUrl("javascript:appCallJs.cacheAndVersion(" + ToolUtil.object2Json(((BaseActivity)activity).settingMap) + ")");
            }
        });
    }

    @JavascriptInterface
    public void checkVersion(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((BaseActivity)activity).httpRequest.isNeedToDownload(URLConstant.checkUpdate, true, activity.getBaseContext());
            }
        });
    }

    @JavascriptInterface
    public void choosePicture(String methodName) {
        ((BaseActivity)activity).methodName = methodName;
        TakePhotosUtil takePhotosUtils=new TakePhotosUtil(activity);
        ((BaseActivity)activity).setTakePhotosUtils(takePhotosUtils);
        takePhotosUtils.showPicturePicker(new CatchCamer(){
            @Override
            public void success(String pathUrl) {
                BaseActivity.photoPath = pathUrl;
            }
            @Override
            public void failure(String message) {
                PosLog.makeTextToast(activity, message, Toast.LENGTH_SHORT);
            }
        });
    }

    @JavascriptInterface
    public void chooseCode(String codeValueCode, String codeValueName, String type){
        // Result code 889 carries the chosen code, name and type back to the opener before this
        // Activity closes.
        activity.setResult(889, new Intent()
                .putExtra("codeValueCode", codeValueCode)
                .putExtra("codeValueName", codeValueName)
                .putExtra("type", type)
        );
        activity.finish();
    }

    @JavascriptInterface
    public void setObject(String resultObject){
        // Result code 890 returns the raw string unparsed.
        activity.setResult(890,new Intent().putExtra("resultObject", resultObject));
        activity.finish();
    }

    // 点击拨打电话
    @JavascriptInterface
    public void callPhone(String tel){
        // Nothing happens without a SIM card; the CallPhone helper is created on first use and
        // then reused.
        if(ToolUtil.hasSimCard(activity)){
            ((BaseActivity) activity).phoneNum = tel;//设置电话号码
            if(((BaseActivity) activity).callPhone == null){
                ((BaseActivity) activity).setCallPhone(activity);
            }
            ((BaseActivity) activity).callPhone.call(tel);
        }
    }

    // 保存理财信息
    @JavascriptInterface
    public void saveFinancial(String result) {
        // Result code 102 returns the string under Constant.intentWithInfo.
        activity.setResult(102, new Intent().putExtra(Constant.intentWithInfo, result));
        activity.finish();
    }

    //去主界面
    @JavascriptInterface
    public void goMain(String url) {
        Log.d("AndroidtoJs", url);
        // A url containing "login" opens WebActivity with the full address as scanResult; any
        // other opens MainActivity with it as goMainUrl. The new Activity is started before
        // finishAllActivity closes the existing ones.
        if (url.contains("login")) {
            activity.startActivity(new Intent(activity,WebActivity.class).putExtra(Constant.scanResult,URLConstant.MAIN_URL+url));
        } else {
            activity.startActivity(new Intent(activity,MainActivity.class).putExtra(Constant.goMainUrl,URLConstant.MAIN_URL + url));
        }
        AppActivityManager.getInstance().finishAllActivity();
    }

    // 网页在JS线程调用，加载框在主线程显示和关闭
    @JavascriptInterface
    public void showLoading(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((BaseActivity)activity).loadingDialog.show();
            }
        });
    }

    @JavascriptInterface
    public void dismissLoading(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((BaseActivity)activity).loadingDialog.dismiss();
            }
        });
    }

    //刷新
    @JavascriptInterface
    public void reload(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((BaseActivity)activity).getWebView().reload();
            }
        });
    }

    //把设备令牌传给网页
    @JavascriptInterface
    public void getDeviceToken(){
        Log.d("AndroidtoJs","getDeviceToken  === "+MApplication.mDeviceToken);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((BaseActivity)activity).getWebView().loadUrl("javascript:appCallJs.getDeviceToken('"+MApplication.mDeviceToken+"')" );
            }
        });
    }

    //地图导航
    @JavascriptInterface
    public void forMap(String from,String to,String gotoLatitude,String gotoLongitude){
        new ForMap(activity).showMapDialog(to,gotoLatitude,gotoLongitude);
    }

    //加载更多
    @JavascriptInterface
    public void clickMore(final String result){
        Log.d("AndroidtoJs--clickMore",result);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((BaseActivity)activity).getWebView().loadUrl("");
                ((BaseActivity)activity).getWebView().loadUrl(URLConstant.MAIN_URL +result);
            }
        });
    }

    @JavascriptInterface
    public void login(){
        // Stores the current cookie for MAIN_URL as the session id; logout clears all LocalData
        // instead.
        String cookie = cookieManager.getCookie(URLConstant.MAIN_URL);
        Log.d("AndroidtoJs","login"+cookie);
        localData.setSessionId(cookie);
    }

    @JavascriptInterface
    public void logout(){
        Log.d("AndroidtoJs","logout");
        localData.clearLocalData();
    }
}
