/*
 * Runs one HTTP GET off the UI thread and hands the outcome to a SuccessCallBack on the UI thread.
 * onPreExecute may show a loading dialog. doInBackground calls NetWorkUtil's synchronous GET with
 * the first execute argument and the map. onPostExecute dismisses the dialog, applies the
 * no-network rule, then parses the body as a JsonResult to decide what the callback receives. The
 * callback must be set, through a constructor or setCallBack, before the task finishes, since
 * onPostExecute calls it whenever the result is not dropped.
 */
package com.brivator.util.NetWork;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;

import com.brivator.Interface.CallBack;
import com.brivator.util.DialogUtil;
import com.brivator.util.NetWork.model.JsonResult;
import com.brivator.util.ObjectUtil;

import java.util.Map;

public class GetNetWorkTask extends AsyncTask<String, Void, String> {
    private String result;
    private Activity context;
    private SuccessCallBack callBack;
    private boolean showDialog = true;
    private Dialog dialog;
    private Map<String,String> map;
    private CallBack noNetCallBack;//无网络回调
    private boolean checkInternet=false;//是否需要检测网络


    /**
     * Leaves map and callBack null, so setMap and setCallBack are meant to be called before
     * execute; the dialog is still shown by default.
     */
    public GetNetWorkTask(Activity context) {
       this.context=context;
    }

    /**
     * 带参数构造方法
     * @param context 上下文
     * @param map 网络请求参数
     * @param callBack  回调接口
     */
    public GetNetWorkTask(boolean b,Activity context, Map<String,String> map, SuccessCallBack callBack) {
        // b turns on the network check in onPostExecute; showDialog keeps its default of true.
        this.context=context;
        this.map=map;
        this.callBack=callBack;
        this.checkInternet=b;
    }

    /**
     * 带参数构造方法
     * @param context 上下文
     * @param map 网络请求参数
     * @param callBack  回调接口
     * @param showDialog  是否显示进度条 true：显示，false：不显示
     */
    public GetNetWorkTask(boolean b,Activity context, Map<String,String> map, SuccessCallBack callBack, boolean showDialog) {
        this.context=context;
        this.map=map;
        this.callBack=callBack;
        this.showDialog=showDialog;
        this.checkInternet=b;
    }
    public void setMap(Map<String, String> map) {
        this.map = map;
    }
    public void setCallBack(SuccessCallBack callBack) {
        this.callBack = callBack;
    }

    public void setNoNetCallBack(CallBack noNetCallBack) {
        this.noNetCallBack = noNetCallBack;
    }

    @Override
    protected void onPreExecute() {
        if(showDialog){
            dialog = DialogUtil.createLoadingDialog(context, null);
            // The dialog is skipped when the activity is already finishing, and a failure in show
            // is only printed, so the request runs either way.
            if(!dialog.isShowing()&&!context.isFinishing()) {
                try {
                    dialog.show();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected String doInBackground(String... params) {
        // Blocks this background thread until the GET returns; calling execute with no arguments
        // fails here on params[0].
        result = NetWorkUtil.getInstance().performSynGetHttpRequest(params[0],map);
        return result;
    }
    @Override
    protected void onProgressUpdate(Void... values) {}
    @Override
    protected void onPostExecute(String result) {
        if(showDialog){
            if (!ObjectUtil.isNullObject(dialog)) {
                try {
                    dialog.dismiss();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        // The network check runs after the request has finished. With no network, noNetCallBack
        // runs when it is set and the response is dropped; without checkInternet this happens only
        // when noNetCallBack is set. Any connection counts, WIFI or mobile data.
        if(!NetUtils.isNetworkAvailable(context)&&checkInternet){
            if(!ObjectUtil.isNullObject(noNetCallBack)) {
                noNetCallBack.callBack();
            }
            result = "NO-WIFI";
        }else if(!checkInternet){
            if(!ObjectUtil.isNullObject(noNetCallBack)&&!NetUtils.isNetworkAvailable(context)) {
                noNetCallBack.callBack();
                result = "NO-WIFI";
            }
        }
        if(!"NO-WIFI".equals(result)){
            //-----------------------------判断返回的json数据格式------------------------------------
            JsonResult jr = JsonResultControl.getJsonResult(result);
            // A body that is not JsonResult JSON, or that has no state code, is passed on as the
            // raw string with success true; for example, a plain-text reply hello gives
            // isSuccess(true, "hello").
            if (ObjectUtil.isNullObject(jr) || ObjectUtil.isNullObject(jr.getStateCode())) {
                this.callBack.isSuccess(true, result);
            }else {
                boolean bl = JsonResultControl.isValiResult(jr, context);        //------------返回json成功------------
                // isValiResult is true when the JsonResult reports isOk, and then the parsed
                // object is passed instead of the string, so receivers must check the type of
                // result.
                if (bl){
                    this.callBack.isSuccess(true, jr);
                }else {//-------------------------返回json失败------------
                    if (ObjectUtil.isNullObject(jr)) {
                        this.callBack.isSuccess(false, null);
                    }else{
                        this.callBack.isSuccess(false, jr);
                    }
                }
            }
        }

    }

    /**
     * b is the success flag; result is either the raw response String or the parsed JsonResult,
     * depending on the branch taken in onPostExecute.
     */
    public interface SuccessCallBack {
        void isSuccess(boolean b, Object result);
    }
}
