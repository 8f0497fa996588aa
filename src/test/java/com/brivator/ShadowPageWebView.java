/*
 * Robolectric WebView shadow that records every URL passed to loadUrl. It tracks the current page
 * apart from that list: javascript: calls appear in loadedUrls and getLastLoadedUrl, while
 * getUrl() and page() keep the last real page.
 */
package com.brivator;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** 记录加载过的每个地址；像真的WebView一样，javascript:调用不改变当前页面地址 */
@Implements(WebView.class)
public class ShadowPageWebView extends ShadowWebView {
    public final List<String> loadedUrls = new ArrayList<>();
    private String pageUrl;

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> headers) {
        loadedUrls.add(url);
        if (!url.startsWith("javascript:")) {
            pageUrl = url;
        }
        super.loadUrl(url, headers);
    }

    @Implementation
    @Override
    protected String getUrl() {
        return pageUrl;
    }

    /** 最后加载的页面（不算javascript:调用） */
    public String page() {
        return pageUrl;
    }
}
