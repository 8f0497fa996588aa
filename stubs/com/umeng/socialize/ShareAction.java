// 替身：分享SDK的分享动作（分享服务，不重建）：open()把标题、内容和地址交给系统分享。
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;

public class ShareAction {
    private Activity activity;
    private String title;
    private String text;
    private String url;

    public ShareAction(Activity activity, String title, String text, String url) {
        this.activity = activity;
        this.title = title;
        this.text = text;
        this.url = url;
    }

    // 打开分享面板
    public void open() {
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, text + "\n" + url);
        activity.startActivity(Intent.createChooser(send, title));
    }
}
