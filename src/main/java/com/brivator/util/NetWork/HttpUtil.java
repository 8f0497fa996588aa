/*
 * Copies a cookie string into the WebView cookie store for a URL so that pages loaded later send
 * it.
 */
package com.brivator.util.NetWork;

import android.content.Context;
import android.webkit.CookieManager;

import com.brivator.util.StringUtil;

/**
 * 类描述：WebView的Cookie同步
 */
public class HttpUtil {

    /**
     * 方法描述:把Cookie写入WebView的CookieManager
     * @param url 地址
     * @param context 上下文
     * @param cookie 形如"a=1; b=2"的Cookie
     */
    public static void syncCookie(String url, Context context, String cookie) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Cookie acceptance is switched on even when there is nothing to write.
        if (StringUtil.isNullString(cookie)) {
            return;
        }
        // 每次只能写入一个键值对
        for (String pair : cookie.split(";")) {
            if (!StringUtil.isNullString(pair)) {
                // Splitting "a=1; b=2" gives "a=1" and " b=2", which are trimmed before each
                // setCookie; flush then writes the store to disk.
                cookieManager.setCookie(url, pair.trim());
            }
        }
        cookieManager.flush();
    }
}
