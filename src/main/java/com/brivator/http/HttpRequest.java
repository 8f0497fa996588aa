/*
 * Checks the server for a newer app version and shows an update dialog, and separately fetches a
 * message count for a callback. isNeedToDownload runs a network task. Its callback parses the
 * reply into AppVersion and compares the local version with the minimum and latest versions. It
 * then shows the forced dialog, the optional dialog, or an up-to-date toast. Both dialogs clear
 * the shared canShow flag when shown. The update button and the optional dialog's skip button set
 * it again, so later checks show no new dialog meanwhile.
 */
package com.brivator.http;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.brivator.Interface.CallBack;
import com.brivator.Interface.OneParamCallBack;
import com.brivator.constants.URLConstant;
import com.brivator.model.AppVersion;
import com.brivator.util.DataCleanManager;
import com.brivator.util.DialogUtil;
import com.brivator.util.NetWork.GetNetWorkTask;
import com.brivator.util.NetWork.NetWorkTask;
import com.brivator.util.NetWork.model.JsonResult;
import com.brivator.util.ObjectUtil;
import com.brivator.util.PosLog;
import com.brivator.util.ToolUtil;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;
import java.util.Map;

public class HttpRequest {
    private Activity activity;
    /**
     * Cache used by getInstance; it is replaced whenever a different Activity asks for it.
     */
    public static HttpRequest instance;
    private CallBack downLoadCallBack;

    public HttpRequest(Activity activity){
        this.activity=activity;
    }

    public HttpRequest(Activity activity, CallBack callBack){
        this.activity=activity;
        this.downLoadCallBack=callBack;
    }

    /**
     * Returns the cached instance only when it was built for the same Activity (compared by
     * reference); otherwise it builds a new one bound to mActivity and caches that, so dialogs
     * attach to the caller's Activity.
     */
    public static HttpRequest getInstance(Activity mActivity){
        if (instance==null||instance.activity!=mActivity) {
            instance=new HttpRequest(mActivity);
        }
        return instance;
    }


    /**
     * 请求后，如果有最新版本显示更新提示对话框
     */
    public void isNeedToDownload(String url, final boolean isManual, final Context context){
        NetWorkTask netWorkTask=new NetWorkTask(false, activity,null, new NetWorkTask.SuccessCallBack(){
            @Override
            public void isSuccess(boolean success, Object object) {
                // Only a successful, non-null reply is examined; any parsing or comparison error
                // is caught below and printed, so a bad reply shows the user nothing.
                if(success&&!ObjectUtil.isNullObject(object)){
                    try{
                        AppVersion appVersion=JSON.parseObject(((JsonResult)object).getData(),AppVersion.class);
                        String localVersion=ToolUtil.getVersion(activity);
                        String minVersion=appVersion.getMustUpdatedVer();//最低兼容版本
                        String newVersion=appVersion.getLastVer();//最新版本
                        String loadURL=appVersion.getUrl();//下载地址
                        // E.g. local 1.0 with minimum 1.2 takes this branch and shows the
                        // four-argument dialog, which cannot be cancelled and whose negative
                        // button finishes the Activity.
                        if(ToolUtil.compareVersion(localVersion, minVersion)==-1){//当前版本低于最低兼容版本
                            if(canShow)
                                showDialog(minVersion,newVersion, loadURL,appVersion.getUpdateContent());
                        }else {
                            // Reached only when local is at or above the minimum; e.g. local 1.2,
                            // minimum 1.2, latest 1.5 shows the three-argument dialog, whose skip
                            // button just closes it.
                            if(ToolUtil.compareVersion(localVersion, newVersion)<0){//当前版本低于最新版本
                                if(canShow)
                                    showDialog(newVersion, loadURL, appVersion.getUpdateContent());
                            }else{
                                // A local version newer than the latest gets no feedback; the
                                // toast appears only on an exact match during a manual check, so
                                // background checks stay silent.
                                if(ToolUtil.compareVersion(localVersion, newVersion)==0&&isManual)//最新版本
                                    PosLog.makeTextToast(context, "当前已经是最新版本", Toast.LENGTH_LONG);
                            }
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }
        },false);
        netWorkTask.execute(url);
    }



    //避免短时间显示多个弹框
    private boolean canShow=true;

    /**
     * Optional-update dialog; setCancelable(false) means the user must press update or skip, and
     * both of those paths set canShow back to true.
     */
    protected void showDialog(String newVersion,final String url,String content) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("更新提示");
        //替换换行
        String mcontent=content.replace("\\n", "\n");
        // The replace above turns the two-character sequence backslash-n sent by the server into
        // real line breaks.
        builder.setMessage(mcontent);
        builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog,
                                int which) {
                // Runs before the browser check, so the data under the external files directory is
                // cleared even when no browser is found.
                DataCleanManager.cleanApplicationData(activity, activity.getExternalFilesDir(null).getPath());
                try{
                    if(ToolUtil.hasBrowser(activity)){
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(url + "");
                        intent.setData(content_url);
                        // The dialog is closed and canShow reset before the URL is handed to the
                        // browser, and then this Activity finishes.
                        dialog.dismiss();
                        canShow=true;
                        activity.startActivity(intent);
                        activity.finish();
                    }else{
                        DialogUtil.promptDialog(activity, "系统没有可用的浏览器，请安装浏览器");
                    }
                }catch(Exception e){
                    // A failure to open the browser is reported to Bugly instead of crashing the
                    // app.
                    CrashReport.postCatchedException(e);
                }
            }
        });
        builder.setNegativeButton("跳过", new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog,
                                int which) {
                dialog.dismiss();
                canShow=true;
            }
        });
        builder.create();
        builder.setCancelable(false);
        builder.show();
        // Set after show, so the flag blocks further dialogs until a button handler sets it back.
        canShow=false;
    }

    /**
     * Forced-update dialog; its negative button finishes the Activity instead of resetting
     * canShow, so the user cannot continue past it.
     */
    protected void showDialog(String minVersion,String newVersion,final String url,String content) {
        String versioninfo="新版本:"+newVersion+" "+"最低更新版本:"+minVersion;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("发现新版本("+newVersion+")");
        //替换换行
        String mcontent=content.replace("\\n", "\n");
        builder.setMessage(mcontent);
        builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog,
                                int which) {
                //清除所有的版本下载信息
                DataCleanManager.cleanApplicationData(activity, activity.getExternalFilesDir(null).getPath());
                try{
                    if(ToolUtil.hasBrowser(activity)){
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(url + "");
                        intent.setData(content_url);
                        dialog.dismiss();
                        canShow=true;
                        activity.startActivity(intent);
                        activity.finish();
                    }else{
                        DialogUtil.promptDialog(activity, "系统没有可用的浏览器，请安装浏览器");
                    }
                }catch(Exception e){
                    // Unlike the optional dialog, errors here are only printed.
                    e.printStackTrace();
                }
            }
        });
        builder.setNegativeButton("", new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog,
                                int which) {
                dialog.dismiss();
                activity.finish();
            }
        });
        builder.create();
        builder.setCancelable(false);
        builder.show();
        canShow=false;
    }

    /**
     * Sends a GET with an empty parameter map to the message-count URL. The reply's data reaches
     * callBack only when the request succeeded, the result reports ok and callBack is non-null.
     * Otherwise nothing is called, so callers get no failure signal.
     */
    public void getMessageCount(final OneParamCallBack callBack){
        Map<String, String> map = new HashMap<>();
        GetNetWorkTask netWorkTask=new GetNetWorkTask(false,activity,map,new GetNetWorkTask.SuccessCallBack() {
            @Override
            public void isSuccess(boolean success, Object object) {
                if(success&&!ObjectUtil.isNullObject(object)){
                    try{
                        JsonResult jsonResult=(JsonResult) object;
                        if(jsonResult.isOk()){
                            if(!ObjectUtil.isNullObject(callBack)){
                                callBack.callBack(jsonResult.getData());
                            }
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }
        },false);
        netWorkTask.execute(URLConstant.messageAmount);
    }

}
