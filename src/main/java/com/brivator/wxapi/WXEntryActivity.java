/*
 * Receives WeChat SDK callbacks on top of Umeng's WXCallbackActivity. Each incoming intent is
 * passed to MApplication.mWxApi, which calls back onReq or onResp on this activity. onResp maps
 * the response error code to a message resource and logs it. When MApplication.intentTo is 1, a
 * successful login also opens MainActivity with the authorization code under Constant.wxCode.
 */
package com.brivator.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.brivator.R;
import com.brivator.activity.MainActivity;
import com.brivator.base.MApplication;
import com.brivator.constants.Constant;
import com.brivator.util.PosLog;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.umeng.weixin.callback.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A failure while handling the launch intent is printed rather than thrown; the same
            // call in onNewIntent is not wrapped.
            MApplication.mWxApi.handleIntent(getIntent(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this newer intent from now on.
        setIntent(intent);
        MApplication.mWxApi.handleIntent(intent, this);

    }

    @Override
    public void onReq(BaseReq req) {
        switch (req.getType()) {
            default:
                break;
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        // Holds a string resource id; every branch below assigns one, so getString never sees the
        // initial 0.
        int result = 0;

        switch (resp.errCode) {
            //用户拒绝授权
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = R.string.errcode_deny;
                break;
            //用户取消
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = R.string.errcode_cancel;
                break;
            //不支持该功能
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                result = R.string.errcode_unsupported;
                break;
            //成功
            case BaseResp.ErrCode.ERR_OK:
                result = R.string.errcode_success;
                // Only a login reply carries a code, and MainActivity gets it only when intentTo is 1.
                // Other successful responses (a share, say) are only logged.
                if (resp instanceof SendAuth.Resp && MApplication.intentTo == 1) {
                    String code = ((SendAuth.Resp) resp).code;
                    startActivity(new Intent(this, MainActivity.class).putExtra(Constant.wxCode, code));
                }
                break;
            default:
                result = R.string.errcode_unknown;
                break;
        }

        // The message is logged for every response, including the success case that starts
        // MainActivity.
        PosLog.makeTextLogI("微信登录结果", getResources().getString(result));
    }

}
