// 替身：分享SDK的微信回调界面（分享/登录服务，不重建），只让WXEntryActivity能运行。
// 微信的结果由子类处理，处理完界面自己关闭。
package com.umeng.weixin.callback;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
